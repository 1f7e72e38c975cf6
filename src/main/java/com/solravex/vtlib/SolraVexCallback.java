package com.solravex.vtlib;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Receives the arrival report loadReport reads: per Calendar.DAY_OF_WEEK (1..7) an object
 * {"<si>": {"ent": ms, "ext": ms}}, or onFailed with the error's message.
 */
public interface SolraVexCallback {
    void onReportLoaded(String id, String type, HashMap<Integer, JSONObject> dayStops);

    void onFailed(String message);
}
