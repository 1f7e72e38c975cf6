package com.solravex.vtlib;

/**
 * One arrival event of a vehicle (DAex): the stop, the epoch time in milliseconds and the event
 * type (1 entered the stop, 2 left it).
 */
public class ArrivalInfo {
    public final String stopId;
    public final long time;
    public final int eventType;

    public ArrivalInfo(String stopId, long time, int eventType) {
        this.stopId = stopId;
        this.time = time;
        this.eventType = eventType;
    }
}
