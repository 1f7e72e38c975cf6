package com.solravex.util.time;

import java.util.Calendar;

/**
 * Checks of event times sent by the vehicles.
 */
public class TimeCheck {

    /**
     * An event time (epoch milliseconds) is usable when it is not in the future and falls on
     * today's date in the device's time zone.
     */
    public static boolean isValid(long timeMillis) {
        Calendar now = Calendar.getInstance();
        if (timeMillis > now.getTimeInMillis())
            return false;
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeMillis);
        return time.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && time.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }
}
