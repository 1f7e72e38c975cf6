package com.solravex.connector;

import java.util.ArrayList;

/**
 * Receives the points fetchRoute reads from Data/Routes/<routeId>/<p|d>, or onFetchError when the
 * route is absent.
 */
public interface OnRouteFetchListener {
    void onRouteFetched(String routeId, int direction, ArrayList points);

    void onFetchError(String error);
}
