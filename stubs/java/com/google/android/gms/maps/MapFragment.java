package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the Google Maps Android API (play-services-maps): the real one is a renderer that
 * needs the Play services app and cannot draw here.
 * A platform fragment (usable from a layout's &lt;fragment android:name=...&gt;) whose view shows
 * its map's state as text; a long press on it is a long press on the map (at the camera's
 * target). getMapAsync hands its GoogleMap to the callback later on the main thread.
 */
public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setContentDescription("Map");
        view.setBackgroundColor(0xFFE4EEDC);
        view.setTextColor(0xFF202020);
        view.setGravity(Gravity.CENTER_VERTICAL); // below the screen's controls at the top
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (map.getOnMapLongClickListener() != null) {
                    map.getOnMapLongClickListener().onMapLongClick(map.getCameraPosition().target);
                }
                return true;
            }
        });
        map.show(view);
        return view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
