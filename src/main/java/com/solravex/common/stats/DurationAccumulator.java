package com.solravex.common.stats;

/**
 * Running mean of durations (or any whole numbers): a sum and a count.
 */
public class DurationAccumulator {
    private long sum;
    private int count;

    public void reset() {
        sum = 0;
        count = 0;
    }

    public void add(long value) {
        sum += value;
        count++;
    }

    public int getCount() {
        return count;
    }

    /**
     * The mean of the values added since the last reset, or 0 when there are none.
     */
    public long getAverage() {
        return count == 0 ? 0 : sum / count;
    }
}
