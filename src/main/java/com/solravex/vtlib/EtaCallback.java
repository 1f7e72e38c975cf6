package com.solravex.vtlib;

/**
 * Receives RouteEta's estimate: the vehicle, the stop it was last seen at and the epoch time in
 * milliseconds at which it should reach the selected stop.
 */
public interface EtaCallback {
    void onEta(String vehicleId, String stopId, long etaMillis);
}
