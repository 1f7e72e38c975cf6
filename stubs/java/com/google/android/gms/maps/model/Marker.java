package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for the Google Maps Android API (play-services-maps): the real one is a renderer that
 * needs the Play services app and cannot draw here.
 * A marker keeps its state so that it can be read back, and tells its map when what the map
 * shows of it (title, position, visibility, presence) changes.
 */
public final class Marker {
    private final List<Marker> onMap;
    private final Runnable changed;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private float rotation;
    private boolean visible = true;
    private float zIndex;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, List<Marker> onMap, Runnable changed) {
        this.onMap = onMap;
        this.changed = changed;
        position = options.position;
        title = options.title;
        icon = options.icon;
        rotation = options.rotation;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed.run();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        changed.run();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed.run();
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        onMap.remove(this);
        changed.run();
    }
}
