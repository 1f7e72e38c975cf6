/*
 * Receives the Data/Vehicles map that fetchVehicles reads, or null.
 */
package com.solravex.connector;

import java.util.HashMap;

public interface VehicleCallback {
    void onVehicles(HashMap<String, Object> vehicles);
}
