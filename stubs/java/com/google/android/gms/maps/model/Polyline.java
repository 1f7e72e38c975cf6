package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps Android API (play-services-maps): the real one is a renderer that
 * needs the Play services app and cannot draw here.
 * A polyline keeps its state so that it can be read back, and tells its map when it is removed.
 */
public final class Polyline {
    private final List<Polyline> onMap;
    private final Runnable changed;
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private boolean clickable;
    private float zIndex;

    public Polyline(PolylineOptions options, List<Polyline> onMap, Runnable changed) {
        this.onMap = onMap;
        this.changed = changed;
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void remove() {
        onMap.remove(this);
        changed.run();
    }
}
