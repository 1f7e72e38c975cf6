package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps Android API (play-services-maps): the real one is a renderer that
 * needs the Play services app and cannot draw here.
 * It keeps what is put on it (markers, polylines, camera position, map type, traffic flag,
 * listeners) so that they can be read back; its view (MapFragment's) shows that state as text.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2.0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled = false;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private TextView view;
    private final Runnable changed = new Runnable() {
        @Override
        public void run() {
            show(view);
        }
    };

    GoogleMap() {
    }

    /** Writes the map's state into its view: map type, camera, polylines, and each visible marker (an untitled one by its icon). */
    void show(TextView view) {
        this.view = view;
        if (view == null) {
            return;
        }
        String[] types = {"No", "Road", "Satellite", "Terrain", "Hybrid"};
        StringBuilder text = new StringBuilder(types[mapType] + " map, camera at " + point(cameraPosition.target)
                + " zoom " + cameraPosition.zoom + ", " + polylines.size() + " polylines");
        for (Marker marker : markers) {
            if (marker.isVisible()) {
                String untitled = marker.getIcon() == null ? "marker" : view.getResources().getResourceEntryName(marker.getIcon().getResourceId());
                text.append('\n').append(marker.getTitle() == null ? "(" + untitled + ")" : marker.getTitle())
                        .append(" at ").append(point(marker.getPosition()));
            }
        }
        view.setText(text);
    }

    private static String point(LatLng latLng) {
        return latLng.latitude + "," + latLng.longitude;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, changed);
        markers.add(marker);
        changed.run();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines, changed);
        polylines.add(polyline);
        changed.run();
        return polyline;
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target, update.zoom != null ? update.zoom : cameraPosition.zoom);
        changed.run();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        changed.run();
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /** The markers on the map, in the order they were added (removed ones left out). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** The polylines on the map, in the order they were added (removed ones left out). */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public OnMapLongClickListener getOnMapLongClickListener() {
        return onMapLongClickListener;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }
}
