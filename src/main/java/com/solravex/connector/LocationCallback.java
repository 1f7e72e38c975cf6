package com.solravex.connector;

import org.json.JSONObject;

/**
 * Receives the DLoc JSON from connect (after subscribeLocations), or onError with an empty message.
 */
public interface LocationCallback {
    void onLocations(JSONObject response);

    void onError(String error);
}
