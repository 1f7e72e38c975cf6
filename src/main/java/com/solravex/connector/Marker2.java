package com.solravex.connector;

/**
 * Declares no methods; FirebaseConnector only stores an instance through setMarker.
 */
public interface Marker2 {
}
