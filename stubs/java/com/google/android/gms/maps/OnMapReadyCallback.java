package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps Android API (play-services-maps): the real one is a renderer that
 * needs the Play services app and cannot draw here.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
