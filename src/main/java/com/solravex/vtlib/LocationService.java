/*
 * Connects a screen to the platform's location providers and forwards each fix to a Play services
 * LocationListener. The constructor posts connect to the main looper, so onConnected or
 * onConnectionFailed runs on the main thread only after the constructor has returned; the caller
 * is expected to call start, stop or requestLocation from there. start and requestLocation check
 * permission first and do nothing without it. The started flag is shared between start, stop and
 * requestLocation: while updates run, requestLocation only reports the newest cached fix instead
 * of also asking each provider for a single update.
 */
package com.solravex.vtlib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;

/**
 * The device's location for a screen, read from the platform's LocationManager. It connects by
 * itself, as GoogleApiClient.connect does: the connection callbacks it is given are called later
 * on the main thread. Fixes go to the LocationListener set with setLocationListener.
 */
public class LocationService implements android.location.LocationListener {
    /**
     * Minimum time between updates passed to requestLocationUpdates; the minimum distance is 0, so
     * movement alone never triggers an extra update.
     */
    private static final long UPDATE_INTERVAL_MILLIS = 10000;

    /**
     * Application context, used only for the permission checks.
     */
    private Context context;
    private LocationManager locationManager;
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks;
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener;
    private LocationListener locationListener;
    /**
     * True from a permitted start until stop.
     */
    private boolean started = false;

    public LocationService(Activity activity, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        this.context = activity.getApplicationContext();
        this.connectionCallbacks = connectionCallbacks;
        this.connectionFailedListener = connectionFailedListener;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        });
    }

    /**
     * Without a LocationManager it reports API_UNAVAILABLE; otherwise it reports success with an
     * empty Bundle, since there is no real connection to wait for.
     */
    private void connect() {
        if (locationManager == null) {
            connectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.API_UNAVAILABLE));
            return;
        }
        connectionCallbacks.onConnected(new Bundle());
    }

    public void setLocationListener(LocationListener locationListener) {
        this.locationListener = locationListener;
    }

    /**
     * Location updates from every enabled provider until stop. Needs a location permission.
     */
    public void start() {
        // Without permission it returns without setting started, so a later requestLocation still
        // asks for single updates.
        if (!hasPermission())
            return;
        // Only providers enabled at this moment are registered; a provider enabled later is not
        // picked up until start is called again.
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_MILLIS, 0, this, Looper.getMainLooper());
        }
        started = true;
    }

    public void stop() {
        if (locationManager != null)
            locationManager.removeUpdates(this);
        // Clearing the flag makes the next requestLocation ask each provider for a single update
        // again.
        started = false;
    }

    /**
     * Delivers the newest fix the providers know, if any; while no updates run it also asks each
     * provider for one new fix.
     */
    public void requestLocation() {
        if (!hasPermission())
            return;
        Location latest = null;
        // Keeps the fix with the largest getTime; for example, a GPS fix at 1000 ms and a network
        // fix at 1500 ms yield the network fix.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (latest == null || location.getTime() > latest.getTime()))
                latest = location;
            if (!started)
                locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
        }
        // The cached fix is delivered at once, before any single update that was just requested
        // arrives.
        if (latest != null)
            onLocationChanged(latest);
    }

    private boolean hasPermission() {
        // Either fine or coarse permission is enough; a missing LocationManager counts as no
        // permission.
        return locationManager != null
                && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes that arrive before setLocationListener is called are dropped.
        if (locationListener != null)
            locationListener.onLocationChanged(location);
    }

    /**
     * Provider status and enable/disable changes are ignored.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
