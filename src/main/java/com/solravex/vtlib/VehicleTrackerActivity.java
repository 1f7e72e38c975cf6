/*
 * Shows buses on a Google Map and tracks the one the user picks, with its pickup and drop routes
 * and an arrival estimate for the user's own stop. onCreate authenticates through the connector
 * returned by VTLib; on access it fetches the vehicles (vehiclesListener, then loadBuses),
 * subscribes to their locations (locationsListener), rebuilds the selectable list and watches each
 * listed bus through Firebase listeners for locations and arrival events. Picking a vehicle from
 * the spinner, the single route button, a map marker or a zoom broadcast ends in selectVehicleAt,
 * which loads the user's stops from preferences, asks for route access and draws each fetched
 * route through routeListener before estimating the ETA. The listeners share busesById, vehicles,
 * activeIds, markerIds and routeIndex, and drawing needs the map that onMapReady stores.
 */
package com.solravex.vtlib;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import com.solravex.util.time.TimeCheck;
import com.solravex.util.dialog.DialogUtil;
import com.solravex.util.activity.ActivityHelper;
import com.solravex.connector.AccessCallback;
import com.solravex.connector.LocationCallback;
import com.solravex.connector.LoginStateListener;
import com.solravex.connector.MarkerListener;
import com.solravex.connector.OnRouteFetchListener;
import com.solravex.connector.ResultCallback;
import com.solravex.connector.VehicleCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the map fragment's ready callback in onCreate, so every map-dependent step waits
 * for onMapReady to fill map.
 */
public class VehicleTrackerActivity extends Activity implements OnMapReadyCallback {

    /**
     * The device position from the last location update, null until the first fix arrives; the
     * locate-me button and the profile listener both read it.
     */
    LatLng currentLocation;

    private GoogleMap map;
    private Marker myLocationMarker;
    private TextView timeText, speedText, etaText;
    private TextView connectingText;
    private ProgressBar connectingProgress;

    private Button driverDetailButton, routeNameButton, locateMeButton;
    /**
     * Shown, not cancellable, from the start of authentication until the connector answers either
     * way.
     */
    private ProgressDialog authProgressDialog;
    private AppPrefs prefs;

    /**
     * Read per selected vehicle by loadPickupDropPoints; each is overwritten only when the stored
     * JSON has its key, so a vehicle with no stored points keeps the ids of the vehicle selected
     * before it.
     */
    private String pickupPointId;
    private String dropPointId;

    /**
     * Route type 0 is the pickup route and 1 the drop route; clearRoute removes these drawings
     * from the map without nulling the fields.
     */
    private Polyline pickupRoute;
    private List<Marker> pickupMarkers;
    private Polyline dropRoute;
    private List<Marker> dropMarkers;
    /**
     * Created once in onCreate; createMarkers picks one of them from each route point's type.
     */
    private BitmapDescriptor busStartIcon;
    private BitmapDescriptor pickupDropIcon;
    private BitmapDescriptor myPickupDropIcon;
    private BitmapDescriptor busDestIcon;
    private BitmapDescriptor turnIcon;

    /**
     * Device location source; it is started only once its client connects and fine location
     * permission is held.
     */
    LocationService locationClient;
    private PermissionHelper permissionHelper;
    private Spinner vehicleSpinner;
    /**
     * The list the spinner shows, rebuilt by rebuildVehicleList from busesById; a spinner position
     * is an index into this array.
     */
    JSONArray vehicles = new JSONArray();
    /**
     * Every bus from the last fetch, keyed by its "id"; it is replaced whole by loadBuses and
     * iterated to subscribe, unsubscribe and rebuild the list.
     */
    private JSONObject busesById = new JSONObject();
    /**
     * May be set in onCreate from the ZOOMTO extra or the stored last selection before any vehicle
     * is loaded; locationsListener then selects it by id.
     */
    private String selectedVehicleId;
    private VehicleAdapter vehicleAdapter = null;

    /**
     * Holds an entry for each vehicle whose login state last came in as logged in;
     * updateVehicleSelector checks it for the single-vehicle button.
     */
    private JSONObject trackedVehicles = new JSONObject();

    /**
     * Maps each drawn route marker to its index in the fetched point list; createMarkers replaces
     * it on every call.
     */
    HashMap<Marker, Integer> markerIndex = new HashMap<>();

    /**
     * Id and tag pairs of the tagged stops built by buildStops and handed to RouteInfoActivity;
     * fetchRoutes nulls both so a newly selected vehicle never shows the earlier vehicle's stops.
     */
    JSONArray pickupStops = null;
    JSONArray dropStops = null;
    private JSONObject selectedVehicle = null;

    /**
     * Kept so the error dialog in locationsListener has an owner; onBackPressed sets it to null.
     */
    private Activity activity = this;

    // Ordered so that index + 1 is the GoogleMap map type constant.
    private static final CharSequence[] mapTypes =
            {"Road Map", "Satellite", "Terrain", "Hybrid"};

    /**
     * -1 until a route access check succeeds; each successful check writes 0 or 1 here, so when
     * both routes are allowed the check answering last decides which route watchEta and updateEta
     * use.
     */
    private int routeIndex = -1;
    /**
     * Stop ids in drawing order, cleared by each createMarkers call, so after both routes are
     * drawn it holds only the route drawn last; the arrival tracker receives this list as the
     * route.
     */
    private ArrayList<String> markerIds = new ArrayList<>();
    /**
     * Part of every per-app preference key below; taken from the GAPN extra or from VTLib.
     */
    private String gapn = "";
    private String userId = "";
    /**
     * Ids from the SHOWONLY extra; null means every fetched bus is listed.
     */
    private JSONArray showOnlyIds = null;

    private boolean permissionGranted = false;
    private ValueEventListener profileListener;

    /**
     * Watches one bus's location chain: the snapshot key is the vehicle id and the value a map of
     * fixes under keys "l1", "l2" and so on.
     */
    ValueEventListener locationListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            String vehicleId = snapshot.getKey();
            Map<String, Object> hmLocChain = snapshot.getValue(HashMap.class);
            Log.v("VehicleTrackerActivity", "mFirebaseVehiclesLocationChainListener onChildChanged " + vehicleId + "hmLocChain " + hmLocChain);

            if (hmLocChain == null) {
                return;
            }

            // Reads keys "l1" up to "l" plus the map's size in ascending order, so later fixes
            // reach the store last. For {l1, l2, l3} all three are applied; for {l1, l3} the size
            // is 2, so only l1 is read and l3 is never reached.
            int i = 0;
            String key;
            while (i < hmLocChain.size()) {
                i++;
                key = "l" + i;
                if (hmLocChain.containsKey(key) == false) {
                    continue;
                }
                Map fix = (Map) hmLocChain.get(key);
                locationStore.updateLocation(vehicleId, fix);
            }
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {
        }
    };

    /**
     * Watches one bus's arrival and exit events; the value carries the event time "ti", stop id
     * "si", route type "rt" and event type "tt".
     */
    ValueEventListener arrivalListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // Hides the selected vehicle's ETA before parsing its event, so a null payload or an
            // invalid time leaves no earlier ETA on screen. Another vehicle's event leaves it.
            if (snapshot.getKey().equals(selectedVehicleId)) {
                etaText.setVisibility(View.GONE);
            }

            String stopId;
            String routeType;
            int eventType;

            String vehicleId = snapshot.getKey();

            Map<String, Object> eobj = snapshot.getValue(HashMap.class);

            Log.v("VehicleTrackerActivity", "mArivalExitListener onChildChanged " + vehicleId + "hmArivalExitData " + eobj);

            if (eobj == null) {
                return;
            }

            // The four fields are cast straight to the types ArrivalInfo and setRoute take, so
            // each must be present with that type.
            long eventTime = (Long) eobj.get("ti");
            stopId = (String) eobj.get("si");
            routeType = (String) eobj.get("rt");
            eventType = (Integer) eobj.get("tt");

            // An event whose time fails TimeCheck.isValid is dropped before it can reach the
            // tracker.
            if (TimeCheck.isValid(eventTime) == false) {
                return;
            }

            // The tracker is pointed at this bus and its route type with the current markerIds
            // before the event is timed against them.
            arrivalTracker.setRoute(vehicleId, routeType, markerIds);
            arrivalTracker.estimateWithTiming(new ArrivalInfo(stopId, eventTime, eventType), new EtaCallback() {
                @Override
                public void onEta(String vehicleId, String stopId, long etaMillis) {

                    // Events from every watched bus feed the tracker, but only the selected
                    // vehicle's estimate reaches the screen.
                    if (selectedVehicleId == null) {
                        return;
                    }

                    if (vehicleId.compareTo(selectedVehicleId) != 0) {
                        return;
                    }

                    updateEta(stopId, etaMillis);
                }
            });
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {
        }
    };

    private RouteEta arrivalTracker = new RouteEta();

    /**
     * Registered from locationsListener; it reacts only to ids in activeIds, so login changes of
     * buses outside the shown list are ignored.
     */
    private LoginStateListener presenceListener = new LoginStateListener() {
        @Override
        public void onLoginStateChanged(String vehicleId, boolean loggedin) {

            if (activeIds.containsKey(vehicleId) == false) {
                return;
            }

            // The store's active flag and trackedVehicles follow the login state; the spinner and
            // selector are then redrawn from them.
            locationStore.setVehicleActive(vehicleId, loggedin);

            if (loggedin) {
                try {
                    trackedVehicles.put(vehicleId, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                trackedVehicles.remove(vehicleId);
            }

            vehicleAdapter.notifyDataSetChanged();

            updateVehicleSelector();
        }
    };

    /**
     * Receives the result of fetchVehicles; with null data it only hides the loading text.
     */
    private VehicleCallback vehiclesListener = new VehicleCallback() {
        @Override
        public void onVehicles(HashMap<String, Object> driversData) {
            hideLoading();
            if (driversData != null) {
                // busesById must be rebuilt first because the store loads its vehicles from it on
                // the next line.
                loadBuses(new JSONObject(driversData));
                locationStore.loadVehicles(busesById);

                showLoading(R.string.Locating);
                // The locations subscription is made before connect so the first location answer
                // is not missed by this listener.
                VTLib.getSolraVex().subscribeLocations(locationsListener);
                VTLib.getSolraVex().connect();
                VTLib.getSolraVex().setMarkerListener(new MarkerListener() {
                });
            }
        }
    };

    /**
     * Handles the location answer: each bus in the answer that is also in busesById gets its
     * newest fix; unknown ids are skipped, and a bad entry is logged without stopping the loop.
     */
    private LocationCallback locationsListener = new LocationCallback() {
        @Override
        public void onLocations(JSONObject jobjRoot) {
            JSONObject jobjOld;
            JSONObject jobjNew;
            String vehicleId;
            Iterator<String> iter = jobjRoot.keys();
            while (iter.hasNext()) {
                vehicleId = iter.next();
                try {
                    jobjNew = jobjRoot.getJSONObject(vehicleId);
                    if (busesById.has(vehicleId)) {
                        jobjOld = busesById.getJSONObject(vehicleId);
                        updateVehicleLocation(vehicleId, jobjOld, jobjNew);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The list must be rebuilt before the selector, the spinner and subscribeVehicles read
            // vehicles and activeIds.
            rebuildVehicleList();
            updateVehicleSelector();
            vehicleAdapter.notifyDataSetChanged();

            hideLoading();

            VTLib.getSolraVex().addLoginStateListener(presenceListener);

            // With no preselected id the first listed vehicle is chosen; otherwise the preselected
            // id is applied now that the list exists.
            if (selectedVehicleId == null) {
                selectFirstVehicle();
            } else {
                selectVehicleById(selectedVehicleId);
            }

            subscribeVehicles();
        }

        @Override
        public void onError(String error) {
            DialogUtil.showDialog(activity, getString(R.string.NetworkError), getString(R.string.FailedToLocateVehicle), 0, null);
            hideLoading();
        }
    };

    private HashMap<String, Boolean> activeIds = new HashMap<>();

    /**
     * Receives each route fetched by fetchRoutes: routeType 0 is pickup and 1 is drop, and
     * routePoints holds maps with "lat", "lng" and optional "type", "tag" and "id".
     */
    OnRouteFetchListener routeListener = new OnRouteFetchListener() {
        @Override
        public void onRouteFetched(String vehicleId, int routeType, ArrayList routePoints) {
            // An empty or null route draws nothing and leaves the ETA as it is.
            if (routePoints == null || routePoints.size() <= 0) {
                return;
            }

            // A route fetched again (the vehicle selected again before its routes came) replaces its
            // earlier drawing, which would otherwise stay on the map.
            clearRoute(routeType);
            // Stops are collected before drawing so RouteInfoActivity gets the same tagged points
            // that become markers.
            buildStops(routePoints, routeType);

            if (routeType == 1) {
                dropRoute = createPolyline(routePoints, 12, Color.BLUE);
                dropMarkers = createMarkers(routePoints);
            }

            if (routeType == 0) {
                pickupRoute = createPolyline(routePoints, 12, Color.BLUE);
                pickupMarkers = createMarkers(routePoints);
            }

            // The route is known and its stops drawn: the ETA to my stop can be estimated now.
            watchEta();
        }

        @Override
        public void onFetchError(String error) {
            Log.v("VehicleTrackerActivity", "fetchRoute Error: " + error);
        }
    };

    /**
     * Builds one clickable polyline of the given width and color from point maps with "lat" and
     * "lng"; a point missing either is logged and left out, and an empty or null list gives null
     * without touching the map. Needs map to be ready.
     */
    private Polyline createPolyline(List pointsList, float weight, int fillColor) {
        PolylineOptions polylineOptions = new PolylineOptions();
        if ((pointsList == null) || (pointsList.size() == 0)) {
            return null;
        }

        ArrayList<LatLng> points = new ArrayList<LatLng>();
        Map point;
        JSONObject jobjPoint;
        for (int i = 0; i < pointsList.size(); i++) {
            point = (Map) pointsList.get(i);
            jobjPoint = new JSONObject(point);

            try {
                double lat = jobjPoint.getDouble("lat");
                double lng = jobjPoint.getDouble("lng");
                LatLng ll = new LatLng(lat, lng);
                points.add(ll);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        polylineOptions.addAll(points);

        polylineOptions.width(weight);

        polylineOptions.color(fillColor);

        Polyline polyLine = map.addPolyline(polylineOptions);
        polyLine.setClickable(true);
        // A z-index of 100 draws the route above overlays left at the default index of zero.
        polyLine.setZIndex(100);
        return polyLine;
    }

    /**
     * Adds a marker for each tagged point of type 1 (start icon, anchored at its bottom centre), 3
     * or 4 (pickup/drop icon, the user's own stop highlighted) and 5 (destination icon); type 2
     * gets an untitled turn icon only in admin mode, and other types get none.
     */
    private List<Marker> createMarkers(List<Map> pointsList) {
        List<Marker> markers = new ArrayList<>();

        if ((pointsList == null) || (pointsList.size() == 0)) {
            return markers;
        }

        Map point;

        // Both shared collections are reset here, so they describe only the route most recently
        // drawn.
        markerIds.clear();
        markerIndex = new HashMap<>();
        // Titles are numbered over tagged points only. For points [type 1 tag "Gate", type 2
        // untagged, type 3 tag "Park"] the titles are "1. Gate" and "2. Park", and markerIndex
        // maps their markers to indexes 0 and 2.
        int tagNumber = 1;

        for (int i = 0; i < pointsList.size(); i++) {
            point = pointsList.get(i);
            JSONObject jobjPoint = new JSONObject(point);
            try {
                double lat = jobjPoint.getDouble("lat");
                double lng = jobjPoint.getDouble("lng");
                int type = jobjPoint.has("type") ? jobjPoint.getInt("type") : 0;

                LatLng position = new LatLng(lat, lng);

                String title = null;

                if (jobjPoint.has("tag")) {
                    title = tagNumber + ". " + jobjPoint.getString("tag");
                    tagNumber++;
                }

                String id;
                MarkerOptions markerOptions;
                Marker m = null;

                switch (type) {
                    case 1:
                        markerOptions = new MarkerOptions();
                        if (title != null) {
                            id = jobjPoint.getString("id");
                            markerOptions.position(position).anchor(0.5f, 1.0f).icon(busStartIcon).title(title);
                            m = map.addMarker(markerOptions);
                            markerIds.add(id);
                        }
                        break;
                    case 3:
                    case 4:
                        markerOptions = new MarkerOptions();
                        if (title != null) {
                            id = jobjPoint.getString("id");

                            // A stop is highlighted when its id matches either the stored pickup
                            // or drop id, whichever route it belongs to.
                            if ((dropPointId != null && dropPointId.compareTo(id) == 0) ||
                                    (pickupPointId != null && pickupPointId.compareTo(id) == 0)) {

                                markerOptions.position(position).anchor(0.5f, 0.5f).icon(myPickupDropIcon).title(title);
                            } else {
                                markerOptions.position(position).anchor(0.5f, 0.5f).icon(pickupDropIcon).title(title);
                            }
                            m = map.addMarker(markerOptions);
                            markerIds.add(id);
                        }
                        break;
                    case 5:
                        markerOptions = new MarkerOptions();
                        if (title != null) {
                            id = jobjPoint.getString("id");
                            markerOptions.position(position).anchor(0.5f, 0.5f).icon(busDestIcon).title(title);
                            m = map.addMarker(markerOptions);
                            markerIds.add(id);
                        }
                        break;
                    case 2:
                        if (VTLib.mblnAdminMode == true) {
                            markerOptions = new MarkerOptions();
                            markerOptions.position(position).anchor(0.5f, 0.5f).icon(turnIcon);
                            m = map.addMarker(markerOptions);
                        }
                        break;
                }
                if (m != null) {
                    markerIndex.put(m, i);
                    markers.add(m);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return markers;
    }

    /**
     * Once the location client connects, updates start if fine location is already granted;
     * otherwise both location permissions are requested with code 200, which
     * onRequestPermissionsResult handles.
     */
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            if (permissionHelper.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                locationClient.start();
            } else {
                permissionHelper.requestPermissions(new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,}, 200);
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
        }
    };

    private void dismissProgress() {
        if (authProgressDialog != null) {
            authProgressDialog.dismiss();
        }
    }

    /**
     * Takes a route off the map, polyline and markers, for type 0 or 1; any other value does
     * nothing.
     */
    private void clearRoute(int routeType) {
        if (routeType == 1) {
            if (dropRoute != null) {
                dropRoute.remove();
            }

            if (dropMarkers != null) {
                for (int i = 0; i < dropMarkers.size(); i++) {
                    dropMarkers.get(i).remove();
                }
            }
        } else if (routeType == 0) {
            if (pickupRoute != null) {
                pickupRoute.remove();
            }

            if (pickupMarkers != null) {
                for (int i = 0; i < pickupMarkers.size(); i++) {
                    pickupMarkers.get(i).remove();
                }
            }
        }
    }

    /**
     * Reads the outer vehicles array directly, so it must be told of changes with
     * notifyDataSetChanged after each rebuild; positions are array indexes.
     */
    private class VehicleAdapter extends BaseAdapter {
        private Context context;

        VehicleAdapter(Context ctx) {
            context = ctx;
        }

        @Override
        public int getCount() {
            if (vehicles == null) {
                return 0;
            }
            return vehicles.length();
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row rather than reusing convertView; an entry without "id"
            // or "route" is logged and its row keeps the layout's own text.
            RouteItemView rivRouteItem = new RouteItemView(context, null);

            JSONObject jobjDriverDetail = null;
            try {
                jobjDriverDetail = vehicles.getJSONObject(position);

                rivRouteItem.vehicleId = jobjDriverDetail.getString("id");
                String route = jobjDriverDetail.getString("route");
                rivRouteItem.routeNameText.setText(String.format("   %s", route));
                rivRouteItem.routeNameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.car_green_32, 0, 0, 0);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return rivRouteItem;
        }
    }

    /**
     * With more than one vehicle the choice goes through the spinner, whose item listener runs
     * selectVehicleAt; with exactly one, index 0 is selected whatever the id. Null, empty ids and
     * an empty list are ignored.
     */
    private void selectVehicleById(String vehicleId) {
        if (vehicleId == null || vehicleId.length() <= 0) {
            return;
        }

        if (vehicles.length() == 0) {
            return;
        }

        if (vehicles.length() > 1) {
            selectSpinnerById(vehicleId);
        } else {
            selectVehicleAt(0);
        }
    }

    /**
     * Shows an estimate only for a stop on the current route: routeIndex 1 gives "d", so stop
     * "d17" is shown and "p3" is left alone. The time is formatted in the default zone, e.g. 14:05
     * becomes "02:05 PM"; a non-positive estimate hides the field. The stop id must be non-empty.
     */
    private void updateEta(String stopId, long etaMillis) {
        if (etaMillis > 0) {
            String pd = null;

            if (routeIndex == 0) {
                pd = "p";
            } else if (routeIndex == 1) {
                pd = "d";
            }

            if (pd != null) {
                if (stopId.substring(0, 1).compareTo(pd) == 0) {
                    // update ETA if routeType matches
                    Date date = new Date(etaMillis);
                    DateFormat formatter = new SimpleDateFormat("hh:mm a");
                    formatter.setTimeZone(TimeZone.getDefault());
                    String eta = formatter.format(date);

                    etaText.setVisibility(View.VISIBLE);
                    etaText.setText(String.format("ETA: %s", eta));
                }
            }
        } else {
            etaText.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the newest fix as the entry named "l" plus the entry count, e.g. "l4" when newData
     * holds l1 to l4, and hands it to the store with the bus's route name, which stays empty when
     * the stored bus has none. Nothing happens before the map is ready.
     */
    private void updateVehicleLocation(String vehicleId, JSONObject oldData, JSONObject newData) {
        if (map == null) {
            return;
        }

        if (newData == null) {
            return;
        }

        int size = newData.length();
        String route = "";
        try {
            route = oldData.getString("route");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONObject lastLoc = newData.getJSONObject("l" + size);
            HashMap<String, Object> location = new HashMap<>();
            Double dblVal;
            Long lngVal;
            // Each field is stored under its short key, read from that key or else from its longer
            // alternative; a field with neither is left out of the map.
            if (lastLoc.has("o")) {
                dblVal = lastLoc.getDouble("o");
                location.put("o", dblVal);
            } else if (lastLoc.has("lng")) {
                dblVal = lastLoc.getDouble("lng");
                location.put("o", dblVal);
            }

            if (lastLoc.has("a")) {
                dblVal = lastLoc.getDouble("a");
                location.put("a", dblVal);
            } else if (lastLoc.has("lat")) {
                dblVal = lastLoc.getDouble("lat");
                location.put("a", dblVal);
            }

            if (lastLoc.has("y")) {
                dblVal = lastLoc.getDouble("y");
                location.put("y", dblVal);
            } else if (lastLoc.has("acy")) {
                dblVal = lastLoc.getDouble("acy");
                location.put("y", dblVal);
            }

            if (lastLoc.has("d")) {
                dblVal = lastLoc.getDouble("d");
                location.put("d", dblVal);
            } else if (lastLoc.has("dir")) {
                dblVal = lastLoc.getDouble("dir");
                location.put("d", dblVal);
            }

            if (lastLoc.has("s")) {
                dblVal = lastLoc.getDouble("s");
                location.put("s", dblVal);
            } else if (lastLoc.has("spd")) {
                dblVal = lastLoc.getDouble("spd");
                location.put("s", dblVal);
            }

            if (lastLoc.has("t")) {
                lngVal = lastLoc.getLong("t");
                location.put("t", lngVal);
            } else if (lastLoc.has("tim")) {
                lngVal = lastLoc.getLong("tim");
                location.put("t", lngVal);
            }

            locationStore.updateRouteLocation(vehicleId, route, location);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the stop array of the given route type with the id and tag of each tagged point of
     * type 1, 3, 4 or 5; a point whose type cannot be read counts as type 0 and is skipped. An
     * empty or null list keeps the earlier array.
     */
    private void buildStops(List<Map> pointsList, int routeType) {
        if ((pointsList == null) || (pointsList.size() == 0)) {
            return;
        }

        Map point;

        if (routeType == 0) {
            pickupStops = new JSONArray();
        }

        if (routeType == 1) {
            dropStops = new JSONArray();
        }

        for (int i = 0; i < pointsList.size(); i++) {
            point = pointsList.get(i);
            JSONObject jobjPoint = new JSONObject(point);

            int type = 0;
            try {
                type = jobjPoint.has("type") ? jobjPoint.getInt("type") : 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            switch (type) {
                case 1:
                case 3:
                case 4:
                case 5:
                    try {
                        if (jobjPoint.has("tag")) {
                            String tag = jobjPoint.getString("tag");
                            String id = jobjPoint.getString("id");
                            JSONObject jobjStop = new JSONObject();
                            jobjStop.put("id", id);
                            jobjStop.put("tag", tag);

                            if (routeType == 0) {
                                pickupStops.put(jobjStop);
                            }

                            if (routeType == 1) {
                                dropStops.put(jobjStop);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * One spinner row: the inflated route item layout with its name text turned white.
     */
    private class RouteItemView extends LinearLayout {
        String vehicleId;

        TextView routeNameText = null;

        public RouteItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            li.inflate(R.layout.list_item_route, this);
            routeNameText = (TextView) findViewById(R.id.txtRouteName);
            routeNameText.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onBackPressed() {
        // Every known bus is unwatched on both listeners and the connector disconnected before the
        // screen closes.
        Iterator<String> iter = busesById.keys();
        String vehicleId;
        while (iter.hasNext()) {
            vehicleId = iter.next();
            VTLib.getSolraVex().unwatchLocations(vehicleId, locationListener);
            VTLib.getSolraVex().unwatchArrivals(vehicleId, arrivalListener);
        }
        VTLib.getSolraVex().disconnect();

        activity = null;

        super.onBackPressed();
    }

    /**
     * Sets up views, icons and click handlers, reads the launch extras into fields and
     * preferences, creates the location store and client, then starts authentication; everything
     * after access happens in the callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vehicle_tracker);

        MapsInitializer.initialize(getApplicationContext());

        MapFragment fragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);

        ActivityHelper.configure(this);

        permissionHelper = new PermissionHelper(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        prefs = new AppPrefs(this.getApplicationContext());

        fragment.getMapAsync(this);

        timeText = (TextView) findViewById(R.id.txtTime);

        speedText = (TextView) findViewById(R.id.txtSpeed);
        etaText = (TextView) findViewById(R.id.txtETA);

        driverDetailButton = (Button) findViewById(R.id.btnDriverDetail);

        connectingText = (TextView) findViewById(R.id.txtConnecting);
        connectingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        vehicleSpinner = (Spinner) findViewById(R.id.spnVehicles);
        routeNameButton = (Button) findViewById(R.id.btnRouteName);
        locateMeButton = (Button) findViewById(R.id.btnLocateMe);
        connectingProgress = (ProgressBar) findViewById(R.id.progressConnecting);
        routeNameButton.setBackgroundColor(Color.TRANSPARENT);
        busStartIcon = BitmapDescriptorFactory.fromResource(R.drawable.bus_start);
        pickupDropIcon = BitmapDescriptorFactory.fromResource(R.drawable.pickup_drop_pin);
        myPickupDropIcon = BitmapDescriptorFactory.fromResource(R.drawable.my_pickup_drop_pin);
        busDestIcon = BitmapDescriptorFactory.fromResource(R.drawable.bus_dest);
        turnIcon = BitmapDescriptorFactory.fromResource(R.drawable.turn_pin);

        driverDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedVehicle == null) {
                    return;
                }

                Intent intent = new Intent(VehicleTrackerActivity.this, RouteInfoActivity.class);
                intent.putExtra("ExtraPersonDetail", selectedVehicle.toString());

                if (pickupStops != null) {
                    intent.putExtra("ExtraPickupStops", pickupStops.toString());
                }
                if (dropStops != null) {
                    intent.putExtra("ExtraDropStops", dropStops.toString());
                }

                intent.putExtra("ExtraDriverId", selectedVehicleId);

                startActivity(intent);
            }
        });

        locateMeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentLocation != null) {
                    if (myLocationMarker == null) {
                        myLocationMarker = map.addMarker(new MarkerOptions()
                                .position(currentLocation)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ride_seeker))
                                .title(VehicleTrackerActivity.this.getString(R.string.YouAreHere)));
                    } else {
                        myLocationMarker.setPosition(currentLocation);
                    }

                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 15.0f));
                } else {
                    locationClient.requestLocation();
                }
            }
        });

        setTitle("");

        Intent intent = getIntent();
        // Each launch extra falls back to the value VTLib holds.
        if (intent.hasExtra("GAPN")) {
            gapn = intent.getStringExtra("GAPN");
        } else {
            gapn = VTLib.getGAPN();
        }

        if (intent.hasExtra("USERID")) {
            userId = intent.getStringExtra("USERID");
        } else {
            userId = VTLib.getUserId();
        }

        showOnlyIds = null;

        if (intent.hasExtra("SHOWONLY")) {
            String showOnly = intent.getStringExtra("SHOWONLY");
            try {
                showOnlyIds = new JSONArray(showOnly);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The extra maps vehicle ids to {"p": pickup id, "d": drop id}. {"v1":{"p":"p3","d":"d7"}}
        // is stored under "pref_pickup_drop_point" + gapn + "v1" as
        // {"pickuppointid":"p3","droppointid":"d7"}; an entry lacking "p" or "d" ends the loop for
        // the remaining ids.
        if (intent.hasExtra("PICKUPDROPPOINTS")) {
            String pickupDrop = intent.getStringExtra("PICKUPDROPPOINTS");

            try {
                JSONObject jobjPickupDropVehicle = new JSONObject(pickupDrop);
                String vehicleId;
                String pickup;
                String drop;
                Iterator<String> iter = jobjPickupDropVehicle.keys();
                while (iter.hasNext()) {
                    vehicleId = iter.next();
                    JSONObject jobjPointsForVehicle = jobjPickupDropVehicle.getJSONObject(vehicleId);

                    pickup = jobjPointsForVehicle.getString("p");
                    drop = jobjPointsForVehicle.getString("d");
                    JSONObject pickupDropPair = new JSONObject();
                    try {
                        pickupDropPair.put("pickuppointid", pickup);
                        pickupDropPair.put("droppointid", drop);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    prefs.putString("pref_pickup_drop_point" + gapn + vehicleId, pickupDropPair.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // ZOOMTO wins over the stored last selection, which is used only when non-empty.
        if (intent.hasExtra("ZOOMTO")) {
            selectedVehicleId = intent.getStringExtra("ZOOMTO");
        } else {
            String zoomVehicleId = prefs.getString("pref_last_selected_vehicle_id" + gapn, "");
            if (zoomVehicleId.length() > 0) {
                selectedVehicleId = zoomVehicleId;
            }
        }

        MapsInitializer.initialize(getApplicationContext());

        // The store is bound to the speed and time fields now and receives the map later in
        // onMapReady.
        locationStore = new VehicleLocationStore();
        locationStore.bindTextViews(speedText, timeText);

        vehicleAdapter = new VehicleAdapter(this.getApplicationContext());
        locationClient = new LocationService(VehicleTrackerActivity.this, connectionCallbacks, connectionFailedListener);

        // The listener only records the position; the locate-me button and the profile listener
        // act on it.
        locationClient.setLocationListener(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
            }
        });

        vehicleSpinner.setAdapter(vehicleAdapter);

        routeNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // This button is visible only when one vehicle is listed, so it reselects that
                    // vehicle.
                    selectedVehicle = vehicles.getJSONObject(0);
                    String dvid = selectedVehicle.getString("id");

                    selectVehicleById(dvid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        vehicleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                selectVehicleAt(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.v("VehicleTrackerActivity", "onNothingSelected");
            }
        });

        authProgressDialog = ProgressDialog.show(this, getString(R.string.PleaseWait), getString(R.string.Authenticating), true);
        authProgressDialog.setCancelable(false);

        // On access the progress dialog is swapped for the loading text, vehicles are fetched and
        // the user's profile watched; on failure a warning is shown and nothing loads.
        VTLib.getSolraVex().authenticate(gapn, userId, new AccessCallback() {
            @Override
            public void onAccess(boolean success) {
                dismissProgress();

                showLoading(R.string.Loading);
                VTLib.getSolraVex().fetchVehicles(vehiclesListener);

                watchUserLocation();
            }

            @Override
            public void onFailure() {
                DialogUtil.showDialog(VehicleTrackerActivity.this, getString(R.string.Warning), getString(R.string.AuthenticationFailed), 0, null);
                dismissProgress();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Device location updates stop before the listeners are released.
        if (locationClient != null) {
            locationClient.stop();
        }
        // Nothing is watched for a screen that is gone: with no bus shown, subscribeVehicles
        // unwatches every bus.
        activeIds.clear();
        subscribeVehicles();
        // Releases the profile listener stored by watchUserLocation.
        VTLib.getSolraVex().unwatchUserProfile(profileListener);
        super.onDestroy();
    }

    /**
     * Stores the map, applies the traffic preference and hands the map to the store before asking
     * for the device position.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // The traffic key uses the gapn stored under "pref_gapn", not the gapn field read from the
        // launch intent.
        String storedGapn = prefs.getString("pref_gapn", "");

        boolean trafficDisabled = prefs.getBoolean("pref_disable_traffic_on_map" + storedGapn, false);
        map.setTrafficEnabled(!trafficDisabled);

        locationStore.setMap(map);

        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                showMapTypeDialog();
            }
        });

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // A marker tap selects the vehicle the store links to it; returning false keeps
                // the map's default marker handling.
                String dvid = locationStore.vehicleIdForMarker(marker);
                selectVehicleById(dvid);
                return false;
            }
        });

        locationClient.requestLocation();
    }

    /**
     * Lets a long press change the map type; the dialog pre-checks the current type, and choice 0
     * or any unmatched index sets the normal road map.
     */
    private void showMapTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(VehicleTrackerActivity.this);
        builder.setTitle("Select Map Type");
        builder.setSingleChoiceItems(mapTypes, map.getMapType() - 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 1:
                        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        break;
                    case 2:
                        map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        break;
                    case 3:
                        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        break;
                    default:
                        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);

        alert.show();
    }

    /**
     * The zoom receiver is registered in onResume and removed here, so zoom broadcasts are handled
     * only while the screen is in the foreground.
     */
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(VehicleTrackerActivity.this).unregisterReceiver(zoomReceiver);
        super.onPause();
    }

    private VehicleLocationStore locationStore;

    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        }
    };

    /**
     * Only request code 200 is handled, and only its first result, fine location, decides whether
     * updates start.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case 200: {
                permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (permissionGranted) {
                    locationClient.start();
                }
            }
        }
    }

    private void hideLoading() {
        connectingText.setVisibility(View.GONE);
        connectingProgress.setVisibility(View.GONE);
    }

    /**
     * Order matters: the stored stops are loaded before fetchRoutes so the routes drawn later
     * highlight the right stops, and watchEta hides any earlier estimate. A position outside
     * vehicles is logged and changes nothing.
     */
    private void selectVehicleAt(int position) {
        try {
            selectedVehicle = vehicles.getJSONObject(position);
            selectedVehicleId = selectedVehicle.getString("id");
            locationStore.focusVehicle(selectedVehicleId);
            locationStore.highlightVehicle(selectedVehicleId);
            loadPickupDropPoints();
            fetchRoutes();
            watchEta();
            prefs.putString("pref_last_selected_vehicle_id" + gapn, selectedVehicleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the spinner to the first entry with this id; an unknown id leaves the selection
     * unchanged.
     */
    private void selectSpinnerById(String vehicleId) {
        String dvid;
        int index = 0;
        JSONObject obj;
        while (index < vehicles.length()) {
            try {
                obj = vehicles.getJSONObject(index);
                dvid = obj.getString("id");
                if (dvid.compareTo(vehicleId) == 0) {
                    vehicleSpinner.setSelection(index);
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            index++;
        }
    }

    /**
     * Does nothing on an empty list; otherwise selects entry 0 through selectVehicleById.
     */
    private void selectFirstVehicle() {
        if (vehicles.length() >= 1) {
            try {
                selectedVehicle = vehicles.getJSONObject(0);
                selectedVehicleId = selectedVehicle.getString("id");
                selectVehicleById(selectedVehicleId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the loading row with the given string resource.
     */
    private void showLoading(int id) {
        connectingText.setVisibility(View.VISIBLE);
        connectingProgress.setVisibility(View.VISIBLE);
        connectingText.setText(id);
    }

    /**
     * Rebuilds busesById from the "buses" array keyed by each bus's "id", a later duplicate
     * replacing an earlier one; without the array the earlier map is kept.
     */
    private void loadBuses(JSONObject jobjVehicles) {
        JSONArray jaBuses = null;
        try {
            jaBuses = jobjVehicles.getJSONArray("buses");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jaBuses != null) {
            busesById = new JSONObject();
            String driverId;
            JSONObject jobjBus;
            for (int i = 0; i < jaBuses.length(); i++) {
                try {
                    jobjBus = jaBuses.getJSONObject(i);
                    driverId = jobjBus.getString("id");
                    busesById.put(driverId, jobjBus);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Brings every known bus in line with activeIds: listed ones are marked active and watched on
     * both listeners, the rest marked inactive and unwatched.
     */
    private void subscribeVehicles() {
        Iterator<String> iter = busesById.keys();
        String vehicleId;
        while (iter.hasNext()) {
            vehicleId = iter.next();
            if (activeIds.containsKey(vehicleId)) {
                locationStore.setVehicleActive(vehicleId, true);
                VTLib.getSolraVex().watchLocations(vehicleId, locationListener);
                VTLib.getSolraVex().watchArrivals(vehicleId, arrivalListener);
            } else {
                locationStore.setVehicleActive(vehicleId, false);
                VTLib.getSolraVex().unwatchLocations(vehicleId, locationListener);
                VTLib.getSolraVex().unwatchArrivals(vehicleId, arrivalListener);
            }
        }
    }

    /**
     * A vehicle with nothing stored reads as "{}" and leaves both ids as they were.
     */
    private void loadPickupDropPoints() {
        String pickupDropJson = prefs.getString("pref_pickup_drop_point" + gapn + selectedVehicleId, "{}");
        try {
            JSONObject jobjPickupDrop = new JSONObject(pickupDropJson);
            if (jobjPickupDrop.has("pickuppointid")) {
                pickupPointId = jobjPickupDrop.getString("pickuppointid");
            }
            if (jobjPickupDrop.has("droppointid")) {
                dropPointId = jobjPickupDrop.getString("droppointid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears both routes and their stop arrays, resets routeIndex, then asks for access to the
     * pickup (0) and drop (1) routes; each granted check fetches its route into routeListener.
     */
    private void fetchRoutes() {
        pickupStops = null;
        dropStops = null;
        clearRoute(0);
        clearRoute(1);

        routeIndex = -1;

        VTLib.getSolraVex().checkRouteAccess(selectedVehicleId, 0, new ResultCallback() {
            @Override
            public void onResult(boolean shouldFetch) {
                if (shouldFetch) {
                    routeIndex = 0;
                    VTLib.getSolraVex().fetchRoute(selectedVehicleId, routeIndex, routeListener);
                }
            }
        });

        VTLib.getSolraVex().checkRouteAccess(selectedVehicleId, 1, new ResultCallback() {
            @Override
            public void onResult(boolean shouldFetch) {
                if (shouldFetch) {
                    routeIndex = 1;
                    VTLib.getSolraVex().fetchRoute(selectedVehicleId, routeIndex, routeListener);
                }
            }
        });
    }

    /**
     * Starts an estimate toward the user's stop on the current route, "d" for the drop route and
     * "p" otherwise; with no route yet or no stored stop the estimate stays hidden.
     */
    private void watchEta() {
        etaText.setVisibility(View.GONE);
        //routeType => 1: dropRoute, 0: pickupRoute.
        if (routeIndex == -1) {
            return;
        }

        //routeType => 1: dropRoute, 0: pickupRoute.
        String pd = routeIndex == 1 ? "d" : "p";

        String destinationPointId;
        if (routeIndex == 1) {
            destinationPointId = dropPointId;
        } else {
            destinationPointId = pickupPointId;
        }

        if (destinationPointId != null) {
            arrivalTracker.setStopId(destinationPointId);
            arrivalTracker.setRoute(selectedVehicleId, pd, markerIds);
            arrivalTracker.estimate(new EtaCallback() {
                @Override
                public void onEta(String vehicleId, String stopId, long etaMilli) {
                    updateEta(stopId, etaMilli);
                }
            });
        }
    }

    /**
     * Zero vehicles hides the selector and details button, one shows the route name button, more
     * show the spinner; it returns early before the views exist.
     */
    private void updateVehicleSelector() {
        if (routeNameButton == null || vehicleSpinner == null) {
            return;
        }

        if (vehicles == null || vehicles.length() == 0) {
            routeNameButton.setVisibility(View.GONE);
            vehicleSpinner.setVisibility(View.GONE);
            driverDetailButton.setVisibility(View.GONE);
            return;
        }

        if (vehicles.length() == 1) {
            routeNameButton.setVisibility(View.VISIBLE);
            vehicleSpinner.setVisibility(View.GONE);
            driverDetailButton.setVisibility(View.VISIBLE);
            JSONObject vi;
            String dvid;
            try {
                vi = vehicles.getJSONObject(0);
                dvid = vi.getString("id");
                String route = vi.getString("route");
                routeNameButton.setText(String.format("   %s", route));
                if (trackedVehicles.has(dvid)) {
                    routeNameButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.car_green_32, 0, 0, 0);
                } else {
                    routeNameButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.car_green_32, 0, 0, 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            routeNameButton.setVisibility(View.GONE);
            vehicleSpinner.setVisibility(View.VISIBLE);
            driverDetailButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Watches the user's profile: unless the profile turns off "loguserloc", once the user has
     * stored stops for the selected vehicle and a known position, device location updates stop
     * when the connector reports the user near the pickup stop. A null profile skips the flag
     * check.
     */
    private void watchUserLocation() {
        VTLib.getSolraVex().watchUserProfile(profileListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Map<String, Object> person = (Map<String, Object>) dataSnapshot.getValue();
                if (person != null) {
                    boolean logLocationEnabled = (Boolean) person.get("loguserloc");
                    if (!logLocationEnabled) {
                        return;
                    }
                }

                String pickupDropJson = prefs.getString("pref_pickup_drop_point" + gapn + selectedVehicleId, "");
                if (pickupDropJson.isEmpty()) {
                    return;
                }

                if ((currentLocation == null) || (selectedVehicleId == null)) {
                    return;
                }

                try {
                    JSONObject pickupDrop = new JSONObject(pickupDropJson);
                    String pickupPointId = pickupDrop.getString("pickuppointid");
                    boolean nearStop = VTLib.getSolraVex().isNearStop(selectedVehicleId, pickupPointId, currentLocation.latitude, currentLocation.longitude);

                    if (nearStop) {
                        locationClient.stop();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(VehicleTrackerActivity.this).registerReceiver(zoomReceiver, new IntentFilter("event_zoom_to_vehcle"));
    }

    /**
     * Refills vehicles and activeIds together, so the spinner and the subscriptions always cover
     * the same buses: ids from SHOWONLY in their given order that exist in busesById, or every
     * fetched bus.
     */
    private void rebuildVehicleList() {
        this.activeIds.clear();

        if (showOnlyIds != null) {
            String vehicleId;
            JSONObject vehicle;
            vehicles = new JSONArray();
            for (int i = 0; i < showOnlyIds.length(); i++) {
                try {
                    vehicleId = showOnlyIds.getString(i);
                    if (busesById.has(vehicleId)) {
                        vehicle = busesById.getJSONObject(vehicleId);
                        vehicles.put(vehicle);
                        activeIds.put(vehicleId, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            String vehicleId;
            JSONObject vehicle;

            Iterator<String> iter = busesById.keys();
            vehicles = new JSONArray();
            while (iter.hasNext()) {
                vehicleId = iter.next();
                try {
                    vehicle = busesById.getJSONObject(vehicleId);
                    vehicles.put(vehicle);
                    activeIds.put(vehicleId, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles local broadcasts "event_zoom_to_vehcle" carrying a ZOOMTO vehicle id: the spinner
     * moves to that vehicle and the store focuses it.
     */
    private BroadcastReceiver zoomReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String vehicleId = intent.getStringExtra("ZOOMTO");
            Log.d("receiver", "Got message: " + vehicleId);
            selectSpinnerById(vehicleId);

            locationStore.focusVehicle(vehicleId);
        }
    };
}
