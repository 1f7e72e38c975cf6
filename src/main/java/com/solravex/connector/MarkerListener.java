package com.solravex.connector;

/**
 * Declares no methods; SolraVexConnector only stores an instance through setMarkerListener.
 */
public interface MarkerListener {
}
