package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for the Google Maps Android API (play-services-maps): the real one is a renderer that
 * needs the Play services app and cannot draw here.
 * A marker keeps its state so that it can be read back.
 */
public final class Marker {
    private final List<Marker> onMap;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private float rotation;
    private boolean visible = true;
    private float zIndex;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, List<Marker> onMap) {
        this.onMap = onMap;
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
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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
    }
}
