package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Google Maps Android API (play-services-maps): the real one is a renderer that
 * needs the Play services app and cannot draw here.
 * A camera move: a new target, and a zoom level (null keeps the current one).
 */
public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
