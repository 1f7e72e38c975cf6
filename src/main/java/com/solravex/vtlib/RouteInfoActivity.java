package com.solravex.vtlib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The selected bus's details (its entry from Data/Vehicles: route, driver and the other fields)
 * and the pickup and drop stops VehicleTrackerActivity passes as JSON arrays of {id, tag}.
 */
public class RouteInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_info);

        TextView routeText = (TextView) findViewById(R.id.txtRoute);
        TextView detailText = (TextView) findViewById(R.id.txtPersonDetail);
        TextView pickupText = (TextView) findViewById(R.id.txtPickupStops);
        TextView dropText = (TextView) findViewById(R.id.txtDropStops);

        try {
            JSONObject person = new JSONObject(getIntent().getStringExtra("ExtraPersonDetail"));
            routeText.setText(person.optString("route"));
            // Every field but the id and the route, one "key: value" line each.
            StringBuilder details = new StringBuilder();
            Iterator<String> keys = person.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (key.equals("id") || key.equals("route"))
                    continue;
                if (details.length() > 0)
                    details.append('\n');
                details.append(key).append(": ").append(person.getString(key));
            }
            detailText.setText(details.toString());
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        pickupText.setText(stopList(getIntent().getStringExtra("ExtraPickupStops")));
        dropText.setText(stopList(getIntent().getStringExtra("ExtraDropStops")));
    }

    /**
     * "1. Depot", "2. MIDC Gate", ... one line per stop; empty without stops.
     */
    private String stopList(String stopsJson) {
        StringBuilder lines = new StringBuilder();
        if (stopsJson == null)
            return "";
        try {
            JSONArray stops = new JSONArray(stopsJson);
            for (int i = 0; i < stops.length(); i++) {
                if (i > 0)
                    lines.append('\n');
                lines.append(i + 1).append(". ").append(stops.getJSONObject(i).getString("tag"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lines.toString();
    }
}
