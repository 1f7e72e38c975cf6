package com.solravex.connector;

/**
 * Receives one yes/no outcome; checkRouteAccess reports through it, false on cancellation.
 */
public interface ResultCallback {
    void onResult(boolean result);
}
