/*
 * Connects the app to a tracking back end in two stages, then serves reads, watches and writes
 * against the connected database. authenticate reads the gapn's fbid and the app's access level
 * from the config database at trackBaseUrl. connectFirebase then points rootRef at that gapn's
 * path and reports the outcome through AccessCallback. Watch methods attach caller listeners under
 * DLoc, DAex, DLin and Data/Users, and fetchRoute keeps route points for isNearStop.
 * Arrival/departure reports come over HTTP through VTLib's request queue, are cached in app
 * preferences for the current day of year, and are grouped into per-weekday stop times before
 * reaching SolraVexCallback.
 */
package com.solravex.connector;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.solravex.vtlib.R;
import com.solravex.vtlib.SolraVexCallback;
import com.solravex.vtlib.VTLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds a per-gapn Firebase database through a tracking config database, then reads and watches
 * nodes there and caches some results in preferences. firebaseId, rootRef and baseUrl are static,
 * so all instances share them. Methods that check rootRef do nothing until authenticate
 * has reached connectFirebase.
 */
public class SolraVexConnector {
    /**
     * Firebase app id read from the fbid value under gapns/<gapn>; connect and connectFirebase
     * both build their URLs from it.
     */
    private static String firebaseId;
    /**
     * Root of the connected gapn's database; null until connectFirebase first runs, and replaced
     * by any instance's later connection.
     */
    private static Firebase rootRef;
    /**
     * Report server base URL; every constructor overwrites it from resources.
     */
    private static String baseUrl;
    private final String trackBaseUrl;
    private final PrefStore prefStore;
    /**
     * Per-instance cache of roots keyed "<firebaseId>_<gapn>", so authenticating again on the same
     * instance reuses and reconnects the existing ref.
     */
    private HashMap<String, Firebase> firebaseCache = new HashMap<>();
    private Firebase configRef;
    /**
     * Level stored at access/<gapn>/app/<app>; only 0 makes onAccess receive true.
     */
    private long accessLevel;
    private MarkerListener markerListener;
    /**
     * Non-null while the DLin watch is active; stopLoginWatch uses it as the flag for whether to
     * detach loginStateEventListener.
     */
    private LoginStateListener vehicleLoginListener;
    private AccessCallback accessCallback;
    /**
     * Starts as the pref_gapn app preference and is replaced by authenticate's gapn only once the
     * access level has been read as a Long; report URLs and preference keys use whichever value is
     * current.
     */
    private String gapn;
    /**
     * The app/user id authenticate was given; the user's profile is read under it.
     */
    private String userId;
    /**
     * Receives the location batch that connect reads.
     */
    private LocationCallback locationCallback;
    /**
     * The points fetchRoute last read, keyed by route id + "p" or "d"; isNearStop finds stops here.
     */
    private HashMap<String, ArrayList<Object>> routePoints = new HashMap<>();
    /**
     * A stop closer than this many metres counts as near.
     */
    private static final float NEAR_STOP_METRES = 100;
    /**
     * Forwards added and changed children to onValueChanged with the child's key and raw value;
     * removals, moves and cancellation are ignored.
     */
    private ChildEventListener updateListener = new ChildEventListener() {

        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            Log.v("mUpdateEventListener", "onChildAdded dataSnapshot " + dataSnapshot + ",s " + s);
            String key = dataSnapshot.getKey();
            Object value = dataSnapshot.getValue();
            onValueChanged(key, value);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            String key = dataSnapshot.getKey();
            Object value = dataSnapshot.getValue();
            onValueChanged(key, value);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {

        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {

        }
    };
    /**
     * Registered on DLin by addLoginStateListener. Only changes are forwarded; initial states come from
     * a one-shot read there.
     */
    private ChildEventListener loginStateEventListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            String key = dataSnapshot.getKey();
            // The child's value is read as a Boolean, so each DLin key maps to that vehicle's
            // logged-in flag.
            Boolean blnLoginState = dataSnapshot.getValue(Boolean.class);
            Log.v("SolraVexConnector", "mFirebaseVehiclesLoginStateListener onChildChanged " + key + " blnLoginState " + blnLoginState);
            if (vehicleLoginListener != null)
                vehicleLoginListener.onLoginStateChanged(key, blnLoginState);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {

        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {

        }
    };

    /**
     * Firebase.setAndroidContext runs first because the Firebase client needs a context before any
     * ref is created.
     */
    public SolraVexConnector(Context context) {
        Firebase.setAndroidContext(context);
        prefStore = new PrefStore(context);
        gapn = VTLib.getAppPref().getString("pref_gapn", "");
        // Address of the config database that authenticate queries for fbid and access levels.
        trackBaseUrl = context.getString(R.string.MoversTrackBaseUrl);
        baseUrl = context.getString(R.string.ReportBaseUrl);
    }

    private void onValueChanged(String key, Object value) {

    }

    // A stop type of 2 is stored as an exit time, any other as an entry time
    private static void putTimeField(JSONObject joDate, long timeInMillis, long tt) {
        try {
            if (tt == 2) {
                joDate.put("ext", timeInMillis);
            } else {
                joDate.put("ent", timeInMillis);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Turns a report's "stops" array into a map from weekday to a JSON object of stop id → {ent,
     * ext}, then hands it to callback.onReportLoaded; a missing or non-array stops value goes to
     * onFailed instead.
     */
    private void groupStopsByDay(JSONObject response, String id, String type, SolraVexCallback callback) {
        try {
            JSONArray jaStops = response.getJSONArray("stops");
            Calendar calendar;
            HashMap<Integer, ArrayList<JSONObject>> hmDayWiseStops = new HashMap<>();
            calendar = Calendar.getInstance();
            for (int i = 0; i < jaStops.length(); i++) {
                JSONObject joStop = jaStops.getJSONObject(i);
                // Stops without a ti time are left out of every day.
                if (joStop.has("ti")) {
                    calendar.setTimeInMillis(joStop.getLong("ti"));
                    // DAY_OF_WEEK runs from Calendar.SUNDAY (1) to SATURDAY (7) in the default
                    // time zone, so stops from different dates on the same weekday share one
                    // bucket.
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    ArrayList<JSONObject> arrayList;
                    if (hmDayWiseStops.containsKey(dayOfWeek)) {
                        arrayList = hmDayWiseStops.get(dayOfWeek);
                        arrayList.add(joStop);
                    } else {
                        arrayList = new ArrayList<>();
                        arrayList.add(joStop);
                    }
                    hmDayWiseStops.put(dayOfWeek, arrayList);
                }
            }
            HashMap<Integer, JSONObject> hmDayStop = new HashMap<>();

            for (Map.Entry<Integer, ArrayList<JSONObject>> entry : hmDayWiseStops.entrySet()) {
                int dayOfWeek = entry.getKey();
                ArrayList<JSONObject> arrJoStops = entry.getValue();

                // Sorting each day by ti ascending makes later times overwrite earlier ones below;
                // taking the signum of the long difference keeps large gaps from overflowing an
                // int result.
                Collections.sort(arrJoStops, new Comparator() {
                    public int compareByTime(JSONObject o1, JSONObject o2) {
                        long interval = 0;
                        try {
                            interval = o1.getLong("ti") - o2.getLong("ti");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return Long.signum(interval);
                    }

                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByTime((JSONObject) o1, (JSONObject) o2);
                    }
                });
                JSONObject joNewStops = new JSONObject();
                for (int j = 0; j < arrJoStops.size(); j++) {
                    JSONObject joStop = arrJoStops.get(j);
                    JSONObject joDate;
                    // Example for one day with stop A at ti 100 tt 1, ti 200 tt 2, ti 300 tt 1:
                    // after sorting the result is {"A":{"ent":300,"ext":200}}. A stop missing si,
                    // ti or tt, or holding non-numeric values, is dropped by the outer catch.
                    try {
                        String si = joStop.getString("si");
                        long timeInMillis = joStop.getLong("ti");
                        int tt = joStop.getInt("tt");
                        if (joNewStops.has(si)) {
                            try {
                                joDate = joNewStops.getJSONObject(si);
                                putTimeField(joDate, timeInMillis, tt);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            joDate = new JSONObject();
                            putTimeField(joDate, timeInMillis, tt);
                            try {
                                joNewStops.put(si, joDate);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception ignore) {
                    }
                }
                hmDayStop.put(dayOfWeek, joNewStops);
            }
            // A weekday whose stops were all dropped still appears, mapped to an empty object.
            callback.onReportLoaded(id, type, hmDayStop);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFailed(e.getMessage());
        }
    }

    private void fetchArrivalReport(String id, String type, final SolraVexCallback callback) {
        // The raw response is stored together with today's day of year under
        // pref_arival_dept_report+id+type before grouping, which is what lets loadReport reuse it
        // later the same day. Network errors go to callback.onFailed with Volley's message.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(baseUrl + "vees/?id=" + id + "&type=" + type + "&gapn=" + gapn, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Calendar calendar = Calendar.getInstance();
                int doy = calendar.get(Calendar.DAY_OF_YEAR);
                JSONObject joContainer = new JSONObject();
                try {
                    joContainer.put("fdoy", doy);
                    joContainer.put("report", response);
                    VTLib.getAppPref().putString("pref_arival_dept_report" + id + type, joContainer.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                groupStopsByDay(response, id, type, callback);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailed(error.getMessage());
            }
        });
        VTLib.getAjax().addRequest(jsonObjectRequest);
    }

    /**
     * Needs firebaseId, gapn, accessLevel and accessCallback from authenticate. A cached
     * ref is brought back online rather than created a second time.
     */
    private void connectFirebase() {
        rootRef = firebaseCache.get(firebaseId + "_" + gapn);
        if (rootRef == null) {
            rootRef = new Firebase("https://" + firebaseId + ".firebaseio.com/" + gapn + "/");
            firebaseCache.put(firebaseId + "_" + gapn, rootRef);
        } else {
            rootRef.goOnline();
        }
        // Any stored Long other than 0 gives onAccess(false), but rootRef is connected either way.
        accessCallback.onAccess(accessLevel == 0);
    }

    /**
     * Returns the asc JSON text syncAlertSchedules stored for this gapn and key, or "" when
     * nothing has been synced.
     */
    public String getAlertSchedule(String day) {
        return prefStore.getValue("pref_alert_schedule" + gapn + day, "");
    }

    public void syncAlertSchedules() {
        if (rootRef == null) {
            return;
        }
        // One-shot read of DCnf: for each child key, its asc object is saved as JSON text, and
        // rut's droute and proute longs are saved as decimal strings, all in PrefStore under keys
        // ending in gapn + that key. Children lacking asc or rut leave earlier stored values in
        // place; cancellation does nothing.
        rootRef.child("DCnf").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Map map = (Map) dataSnapshot.getValue();
                if (map == null)
                    return;

                // Each child's value must itself be a map, since it is turned into a JSONObject.
                for (Map.Entry<String, Map> entry : ((Map<String, Map>) map).entrySet()) {
                    String day = entry.getKey();
                    Map dayMap = entry.getValue();
                    JSONObject joAlertSchedule = new JSONObject(dayMap);
                    if (joAlertSchedule.has("asc")) {
                        try {
                            JSONObject joAsc = joAlertSchedule.getJSONObject("asc");
                            prefStore.putValue("pref_alert_schedule" + gapn + day, joAsc.toString());
                            Log.v("SolraVexConnector", "joAsc " + joAsc.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (joAlertSchedule.has("rut")) {
                        try {
                            JSONObject joRut = joAlertSchedule.getJSONObject("rut");
                            if (joRut.has("droute")) {
                                try {
                                    long droute = joRut.getLong("droute");
                                    prefStore.putValue("pref_droute_timestamp" + gapn + day, droute + "");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (joRut.has("proute")) {
                                try {
                                    long pRoute = joRut.getLong("proute");
                                    prefStore.putValue("pref_proute_timestamp" + gapn + day, pRoute + "");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

    public void addPreferenceListener(final ValueEventListener listener) {
        // One-shot read of Data/Admin/Preference delivered straight to the caller's listener.
        rootRef.child("Data/Admin/Preference/").addListenerForSingleValueEvent(listener);

    }

    public void setMarkerListener(MarkerListener markerListener) {
        this.markerListener = markerListener;
    }

    public void subscribeLocations(LocationCallback callback) {
        locationCallback = callback;
    }

    public void connect() {
        // The callback is captured now, so a later subscribeLocations call does not change where
        // this request's result goes.
        final LocationCallback callback = locationCallback;
        // Reads the whole DLoc node once through Firebase's REST interface (path plus .json)
        // rather than the realtime client; it needs firebaseId from authenticate.
        String url = "https://" + firebaseId + ".firebaseio.com/" + gapn + "/DLoc.json";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onLocations(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError("");
            }
        });
        VTLib.getAjax().addRequest(jsonObjectRequest);
    }

    public void fetchVehicles(final VehicleCallback callback) {
        if (rootRef == null)
            return;
        rootRef.child("Data/Vehicles").addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Log.v("SolraVexConnector", snapshot.toString());
                // The vehicles node arrives as a map of child key to value, or null when
                // Data/Vehicles is empty; cancellation invokes no callback.
                callback.onVehicles((HashMap<String, Object>) snapshot.getValue());
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

    public void addLoginStateListener(LoginStateListener listener) {
        if (rootRef == null)
            return;
        vehicleLoginListener = listener;
        // The child listener reports later changes; the one-shot read below replays every current
        // DLin entry through the same listener so the caller starts from the full state.
        rootRef.child("DLin").addChildEventListener(loginStateEventListener);
        ValueEventListener initialStateListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                HashMap<String, Boolean> hmLoginStates = dataSnapshot.getValue(HashMap.class);
                if (hmLoginStates != null) {
                    Set<String> vehiclesLoginState = hmLoginStates.keySet();
                    for (String vId : vehiclesLoginState) {
                        Boolean b = hmLoginStates.get(vId);
                        // If stopLoginWatch runs before this read returns, vehicleLoginListener is
                        // null and the replay forwards nothing.
                        if (vehicleLoginListener != null) {
                            vehicleLoginListener.onLoginStateChanged(vId, b);
                        }
                    }
                }
                rootRef.child("DLin").removeEventListener(this);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        };
        rootRef.child("DLin").addListenerForSingleValueEvent(initialStateListener);
    }

    public void fetchRoute(final String routeId, final int direction, final OnRouteFetchListener listener) {
        if (routeId == null)
            return;
        if (rootRef == null)
            return;
        // Direction 0 reads the p branch; any other value reads d.
        String pd = direction == 0 ? "p" : "d";
        rootRef.child("Data/Routes/").child(routeId).child(pd).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<Object> routeJson = (ArrayList<Object>) dataSnapshot.getValue();
                // An absent route reports onFetchError; cancellation reports nothing.
                if (routeJson == null) {
                    listener.onFetchError("No routes avaiable");
                    return;
                }
                // Stored under routeId + "p" or "d"; isNearStop looks these up by its vehicleId,
                // so a stop is found only when that id was the routeId fetched here.
                routePoints.put(routeId + pd, routeJson);
                listener.onRouteFetched(routeId, direction, routeJson);
            }

            @Override

            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

    /**
     * Reports whether the current time of day falls inside the vehicle's window from
     * DCnf/<vehicleId>/asc, using proute for direction 0 and droute otherwise.
     */
    public void checkRouteAccess(final String vehicleId, final int direction, final ResultCallback callback) {
        rootRef.child("DCnf").child(vehicleId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Defaults: direction 0 covers 00:00 for 720 minutes, other directions 12:00 for
                // 720 minutes; h, m and d in the schedule each replace one part separately.
                int startHour = direction == 0 ? 0 : 12;
                int startMinute = 0;
                int duration = 12 * 60;
                Map<String, Map> map = (Map<String, Map>) dataSnapshot.getValue();
                if (map != null) {
                    Map<String, Map> ascMap = map.get("asc");
                    // A schedule without this direction's window keeps the default window.
                    if (ascMap != null && ascMap.get(direction == 0 ? "proute" : "droute") != null) {
                        try {
                            JSONObject joAsc;
                            if (direction == 0) {
                                joAsc = new JSONObject(ascMap.get("proute"));
                            } else {
                                joAsc = new JSONObject(ascMap.get("droute"));
                            }
                            if (joAsc.has("m")) {
                                startMinute = joAsc.getInt("m");
                            }
                            if (joAsc.has("h")) {
                                startHour = joAsc.getInt("h");
                            }
                            if (joAsc.has("d")) {
                                duration = joAsc.getInt("d");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Calendar cal = Calendar.getInstance();
                long currentTime = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
                // startHour now holds the start as minutes since midnight. Example: h 7, m 30, d
                // 90 gives start 450, so only 451 to 539 (07:31 to 08:59) yields true, since both
                // bounds are strict.
                startHour = startHour * 60 + startMinute;
                if (currentTime > startHour && currentTime < startHour + duration) {
                    callback.onResult(true);
                } else {
                    callback.onResult(false);
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                callback.onResult(false);
            }
        });
    }

    /**
     * Removing before adding keeps repeated calls with the same listener from registering it twice
     * on DLoc/<vehicleId>.
     */
    public void watchLocations(String vehicleId, ValueEventListener listener) {
        if (rootRef == null)
            return;
        rootRef.child("DLoc").child(vehicleId).removeEventListener(listener);
        rootRef.child("DLoc").child(vehicleId).addValueEventListener(listener);
    }

    /**
     * Config lookup: gapns/<gapn> must exist and supply fbid, then access/<gapn>/app/<app> must
     * hold a Long; either check failing calls onFailure. Cancellation of either read calls neither
     * method of callback.
     */
    public void authenticate(final String gapn, final String app, final AccessCallback callback) {
        // userId and accessCallback are set before the lookup, so they change even when
        // authentication then fails.
        userId = app;
        configRef = new Firebase(trackBaseUrl);
        accessCallback = callback;
        configRef.child("gapns/" + gapn).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.v("SolraVexConnector", "joConnectionCredential " + dataSnapshot);
                Map<String, String> mapConnector = (Map<String, String>) dataSnapshot.getValue();
                if (mapConnector != null) {
                    Log.v("initializeConnection", mapConnector.toString());
                    // firebaseId is set before the access check, so a later failure still leaves
                    // the shared id pointing at this gapn's database.
                    firebaseId = (String) mapConnector.get("fbid");
                    configRef.child("access/" + gapn + "/app/" + app).addListenerForSingleValueEvent(new ValueEventListener() {

                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Object levelObject = dataSnapshot.getValue();
                            // A level stored as text or as a fractional number is not a Long and
                            // counts as failure.
                            if (levelObject != null && levelObject instanceof Long) {
                                accessLevel = (Long) levelObject;
                                // Set before connectFirebase because the root URL and cache key
                                // are built from this field.
                                SolraVexConnector.this.gapn = gapn;
                                connectFirebase();
                            } else {
                                accessCallback.onFailure();

                            }
                        }

                        @Override
                        public void onCancelled(FirebaseError firebaseError) {

                        }
                    });
                } else {
                    accessCallback.onFailure();
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

    /**
     * The cached report is used only when it was fetched on today's day of year; an empty,
     * unreadable or older cache triggers fetchArrivalReport, which also refreshes the cache.
     */
    public void loadReport(String id, String type, SolraVexCallback callback) {
        String report = VTLib.getAppPref().getString("pref_arival_dept_report" + id + type, "");
        if (report.length() > 0) {
            try {
                JSONObject joContainer = new JSONObject(report);
                int fdoy = joContainer.getInt("fdoy");
                Calendar calendar = Calendar.getInstance();
                int doy = calendar.get(Calendar.DAY_OF_YEAR);
                if (fdoy == doy) {
                    JSONObject joReport = joContainer.getJSONObject("report");
                    groupStopsByDay(joReport, id, type, callback);
                } else {
                    fetchArrivalReport(id, type, callback);
                }
            } catch (JSONException e) {
                fetchArrivalReport(id, type, callback);
                e.printStackTrace();
            }
        } else {
            fetchArrivalReport(id, type, callback);
        }
    }

    /**
     * Appends a point under Data/ULoc/<busId>/<uid> with a = latitude, o = longitude and t =
     * device time in milliseconds; push() gives each point a new time-ordered key. True means only
     * that the write was queued locally.
     */
    public boolean pushUserLocation(String busId, String uid, double lat, double lng) {
        if (busId == null) return false;
        if (rootRef == null) return false;
        Map<String, Object> value = new HashMap<>();
        value.put("a", lat);
        value.put("o", lng);
        value.put("t", Calendar.getInstance().getTimeInMillis());
        rootRef.child("Data/ULoc/").child(busId).child(uid).push().setValue(value);
        return true;
    }

    public void stopLoginWatch() {
        // Detaches only when a watcher is set, and clearing it also silences a replay still in
        // flight from addLoginStateListener.
        if (vehicleLoginListener != null) {
            rootRef.child("DLin").removeEventListener(loginStateEventListener);
            vehicleLoginListener = null;
        }
    }

    public void watchArrivals(String vehicleId, ValueEventListener listener) {
        if (rootRef == null)
            return;
        // Same remove-then-add pattern as watchLocations, on DAex/<vehicleId>.
        rootRef.child("DAex").child(vehicleId).removeEventListener(listener);
        rootRef.child("DAex").child(vehicleId).addValueEventListener(listener);
    }

    public void unwatchLocations(String vehicleId, ValueEventListener valueEventListener) {
        // A null vehicle id or listener makes this a no-op.
        if (valueEventListener == null || vehicleId == null)
            return;
        rootRef.child("DLoc").child(vehicleId).removeEventListener(valueEventListener);
    }

    public void unwatchArrivals(String vehicleId, ValueEventListener valueEventListener) {
        if (valueEventListener == null || vehicleId == null)
            return;
        rootRef.child("DAex").child(vehicleId).removeEventListener(valueEventListener);
    }

    /**
     * Ends the login watch and takes the school's database offline; authenticate brings the cached
     * ref back online.
     */
    public void disconnect() {
        if (rootRef == null)
            return;
        // The DLin watch is ended before going offline so the listener does not stay attached to
        // the cached ref.
        stopLoginWatch();
        rootRef.goOffline();
    }

    /**
     * Watches the user's profile at Data/Users/<userId>; the value is null when there is none.
     */
    public void watchUserProfile(ValueEventListener listener) {
        if (rootRef == null || userId == null)
            return;
        rootRef.child("Data/Users").child(userId).addValueEventListener(listener);
    }

    public void unwatchUserProfile(ValueEventListener listener) {
        if (listener == null || rootRef == null || userId == null)
            return;
        rootRef.child("Data/Users").child(userId).removeEventListener(listener);
    }

    /**
     * Whether lat/lng lies within NEAR_STOP_METRES of the stop, looked up in the vehicle's routes
     * that fetchRoute has read. An unknown stop is not near.
     */
    public boolean isNearStop(String vehicleId, String stopId, double lat, double lng) {
        // Pickup points are searched before drop points, and the first point whose id equals
        // stopId decides the answer.
        for (String pd : new String[]{"p", "d"}) {
            ArrayList<Object> points = routePoints.get(vehicleId + pd);
            if (points == null)
                continue;
            for (Object point : points) {
                Map stop = (Map) point;
                if (stop != null && stopId.equals(stop.get("id"))) {
                    float[] distance = new float[1];
                    // Points need numeric lat and lng; distanceBetween writes the distance in
                    // metres to distance[0]. Example: a stop 80 m away is near, one exactly 100 m
                    // away is not.
                    Location.distanceBetween(lat, lng, ((Number) stop.get("lat")).doubleValue(), ((Number) stop.get("lng")).doubleValue(), distance);
                    return distance[0] < NEAR_STOP_METRES;
                }
            }
        }
        return false;
    }
}
