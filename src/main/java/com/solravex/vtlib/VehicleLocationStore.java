package com.solravex.vtlib;

import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The buses on the tracker's map: one marker per bus, moved by each fix. The highlighted bus's
 * speed and fix time are shown in the two bound text views. A fix may arrive before the map; the
 * marker is then added once setMap is called.
 */
public class VehicleLocationStore {
    private GoogleMap map;
    private TextView speedText;
    private TextView timeText;
    private JSONObject vehicles = new JSONObject();
    private HashMap<String, Marker> markers = new HashMap<>();
    private HashMap<String, Fix> fixes = new HashMap<>();
    private HashMap<String, Boolean> activeStates = new HashMap<>();
    private String highlightedVehicleId;

    /**
     * A bus's latest fix in the short keys: a latitude, o longitude, d heading, s speed in m/s,
     * t epoch milliseconds.
     */
    private static class Fix {
        LatLng position;
        double heading;
        Double speed;
        Long time;
        String routeName;
    }

    public void bindTextViews(TextView speedText, TextView timeText) {
        this.speedText = speedText;
        this.timeText = timeText;
    }

    public void setMap(GoogleMap map) {
        this.map = map;
        for (String vehicleId : fixes.keySet()) {
            placeMarker(vehicleId);
        }
    }

    /**
     * The bus entries by vehicle id; a bus's "route" is its marker's title.
     */
    public void loadVehicles(JSONObject busesById) {
        vehicles = busesById;
    }

    /**
     * A raw fix from the database, in short (a, o, d, s, t) or long (lat, lng, dir, spd, tim) keys.
     * A fix without a position is ignored.
     */
    public void updateLocation(String vehicleId, Map fix) {
        if (fix == null)
            return;
        Number lat = number(fix, "a", "lat");
        Number lng = number(fix, "o", "lng");
        if (lat == null || lng == null)
            return;
        Fix location = new Fix();
        location.position = new LatLng(lat.doubleValue(), lng.doubleValue());
        Number heading = number(fix, "d", "dir");
        location.heading = heading != null ? heading.doubleValue() : 0;
        Number speed = number(fix, "s", "spd");
        location.speed = speed != null ? speed.doubleValue() : null;
        Number time = number(fix, "t", "tim");
        location.time = time != null ? time.longValue() : null;
        location.routeName = routeName(vehicleId);
        apply(vehicleId, location);
    }

    /**
     * A fix already in the short keys, with the bus's route name.
     */
    public void updateRouteLocation(String vehicleId, String routeName, HashMap<String, Object> location) {
        updateLocation(vehicleId, location);
        Fix fix = fixes.get(vehicleId);
        if (fix != null && routeName != null && routeName.length() > 0) {
            fix.routeName = routeName;
            Marker marker = markers.get(vehicleId);
            if (marker != null)
                marker.setTitle(routeName);
        }
    }

    /**
     * An inactive bus (not in the shown list, or its driver logged out) keeps its marker hidden.
     */
    public void setVehicleActive(String vehicleId, boolean active) {
        activeStates.put(vehicleId, active);
        Marker marker = markers.get(vehicleId);
        if (marker != null)
            marker.setVisible(active);
    }

    /**
     * The bus a marker stands for, or null for any other marker.
     */
    public String vehicleIdForMarker(Marker marker) {
        for (Map.Entry<String, Marker> entry : markers.entrySet()) {
            if (entry.getValue().equals(marker))
                return entry.getKey();
        }
        return null;
    }

    /**
     * Centres the map on the bus's latest position, if it has one.
     */
    public void focusVehicle(String vehicleId) {
        Fix fix = fixes.get(vehicleId);
        if (map == null || fix == null)
            return;
        map.animateCamera(CameraUpdateFactory.newLatLng(fix.position));
    }

    /**
     * Brings the bus's marker to the front with its info window, and shows its speed and time.
     */
    public void highlightVehicle(String vehicleId) {
        Marker previous = markers.get(highlightedVehicleId);
        if (previous != null)
            previous.setZIndex(0);
        highlightedVehicleId = vehicleId;
        Marker marker = markers.get(vehicleId);
        if (marker != null) {
            marker.setZIndex(1);
            marker.showInfoWindow();
        }
        showFix(fixes.get(vehicleId));
    }

    private void apply(String vehicleId, Fix fix) {
        fixes.put(vehicleId, fix);
        placeMarker(vehicleId);
        if (vehicleId.equals(highlightedVehicleId))
            showFix(fix);
    }

    private void placeMarker(String vehicleId) {
        if (map == null)
            return;
        Fix fix = fixes.get(vehicleId);
        Marker marker = markers.get(vehicleId);
        if (marker == null) {
            marker = map.addMarker(new MarkerOptions()
                    .position(fix.position)
                    .anchor(0.5f, 0.5f)
                    .rotation((float) fix.heading)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_green_32))
                    .title(fix.routeName));
            markers.put(vehicleId, marker);
            Boolean active = activeStates.get(vehicleId);
            marker.setVisible(active == null || active);
            if (vehicleId.equals(highlightedVehicleId)) {
                marker.setZIndex(1);
                marker.showInfoWindow();
            }
        } else {
            marker.setPosition(fix.position);
            marker.setRotation((float) fix.heading);
        }
    }

    /**
     * Speed in km/h and the fix's local clock time, e.g. "26 km/h" and "07:45 AM"; a value the
     * fix lacks is cleared.
     */
    private void showFix(Fix fix) {
        if (speedText != null)
            speedText.setText(fix != null && fix.speed != null ? String.format("%.0f km/h", fix.speed * 3.6) : "");
        if (timeText != null) {
            DateFormat formatter = new SimpleDateFormat("hh:mm a");
            timeText.setText(fix != null && fix.time != null ? formatter.format(new Date(fix.time)) : "");
        }
    }

    private String routeName(String vehicleId) {
        Fix previous = fixes.get(vehicleId);
        if (previous != null && previous.routeName != null)
            return previous.routeName;
        try {
            return vehicles.has(vehicleId) ? vehicles.getJSONObject(vehicleId).getString("route") : null;
        } catch (JSONException e) {
            return null;
        }
    }

    private static Number number(Map fix, String shortKey, String longKey) {
        Object value = fix.containsKey(shortKey) ? fix.get(shortKey) : fix.get(longKey);
        return value instanceof Number ? (Number) value : null;
    }
}
