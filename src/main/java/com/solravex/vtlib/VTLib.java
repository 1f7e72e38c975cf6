/*
 * Holds the library's process-wide state and the keys other classes share. init stores the first
 * context, creates the shared AjaxClient, AppPrefs, SolraVexConnector and AlertManager, and sets
 * up the image loader. The synchronized getters create any of these on demand from that stored
 * context. Most other methods keep the user id, settings and alert-stop selections in AppPrefs
 * under keys suffixed with the stored GAPN, so setGAPN changes which values they see. Several use
 * mAppPref directly, so init or getAppPref must have run first.
 */
package com.solravex.vtlib;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solravex.common.ajax.AjaxClient;
import com.solravex.connector.SolraVexConnector;

public class VTLib
{
    /**
     * Written by setAdminMode; init does not reset it.
     */
    static boolean mblnAdminMode = false;
    public static final String TAG = "VTLib";

    /**
     * Intent extra names; AlertNotifier's tap intent fills ZOOMTO and SHOWONLY.
     */
    public static final String    EXTRA_ROUTE_ID         = "ExtraRouteId";
    public static final String    EXTRA_ROUTE_NAME       = "ExtraRouteName";
    public static final String    EXTRA_PICKUP_DROP_POINTS = "PICKUPDROPPOINTS";
    public static final String    EXTRA_GAPN               = "GAPN";
    public static final String    EXTRA_USER_ID            = "USERID";
    public static final String    EXTRA_SHOW_ONLY          = "SHOWONLY";
    public static final String    EXTRA_ZOOM_TO            = "ZOOMTO";
    /**
     * Preference key prefixes: each is stored with the current GAPN appended. The alert-stop
     * prefix is also followed by a route or vehicle id and a direction digit, 0 for pickup and 1
     * for drop.
     */
    public static final String    USER_PREF_DISABLE_ALERT_SOUND = "pref_disable_alerts_sound";
    public static final String    USER_PREF_DISABLE_ALERT_VIBRATE = "pref_disable_alerts_vibrate";
    public static final String    USER_PREF_DISABLE_TRAFFIC_ON_MAP = "pref_disable_traffic_on_map";
    public static final String    USER_PREF_STOPS_SELECTED_FOR_ALERT = "pref_alert_stops";
    public static final String    USER_PREF_PICKUP_DROP_POINTS = "pref_pickup_drop_point";

    /**
     * Payload key whose value names a raw sound resource of the app.
     */
    public static final String    NOTIFICATION_SOUND_FILE = "SOUND_URL";
    public static final String REACHED                   = "reached";
    public static final String PICKUP_APPROACH           = "pickupapproach";
    public static final String PICKUP_START              = "pickupstart";
    public static final String DROP_APPROACH             = "dropapproach";
    public static final String DROP_START                = "dropstart";

    public static final String PICKUP_POINT_ID           = "pickuppointid";
    public static final String DROP_POINT_ID             = "droppointid";
    public static final String PICKUP_POINT_NAME         = "pickuppointname";
    public static final String DROP_POINT_NAME           = "droppointname";

    /**
     * Keys of the alert payload. AlertManager builds titles only for route values p and d, and
     * statuses for fil values f, i and l.
     */
    public static final String VEHICLE_ID                = "deid";
    public static final String STOP_ID                   = "stop";
    public static final String STOP_NAME                 = "name";
    public static final String TIME                      = "time";
    public static final String ROUTE                     = "route";
    public static final String FIL                       = "fil";
    public static final String ROUTE_NAME                = "routename";


    /**
     * Shared instances, set by init or by the first getter call; the code here assigns each one
     * only while it is null.
     */
    private static Context                mContext;
    private static AjaxClient             mAjax;
    private static AppPrefs               mAppPref;
    private static AlertManager           mAlertManager;
    private static SolraVexConnector mSolraVexConnector;

    public static void init(Context context)
    {

        // A second init returns here, so the first context is kept and the image loader is
        // configured once.
        if(mContext != null)
            return;

        mContext = context;
        // Each null check keeps an instance a getter may already have made.
        if(mAjax == null)
            mAjax = new AjaxClient(mContext);
        if(mAppPref == null)
            mAppPref = new AppPrefs(mContext);
        if(mSolraVexConnector == null)
            mSolraVexConnector = new SolraVexConnector(mContext);

        if(mAlertManager == null)
            mAlertManager = new AlertManager(mContext);

        // UNIVERSAL IMAGE LOADER SETUP
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Images are cached in memory and on disk as ARGB_8888 unless a display call passes its
        // own options.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * Synchronized so concurrent callers share one instance; it is built with the context init
     * stored.
     */
    public static synchronized SolraVexConnector getSolraVex()
    {
        if(mSolraVexConnector == null)
            mSolraVexConnector = new SolraVexConnector(mContext);

        return  mSolraVexConnector;
    }

    public static synchronized AppPrefs getAppPref()
    {
        if(mAppPref == null)
            mAppPref = new AppPrefs(mContext);

        return  mAppPref;
    }

    public static synchronized AlertManager getAlertManager()
    {
        if(mAlertManager == null)
            mAlertManager = new AlertManager(mContext);

        return  mAlertManager;
    }

    public static synchronized AjaxClient getAjax()
    {
        if(mAjax == null)
            mAjax = new AjaxClient(mContext);

        return  mAjax;
    }

    public static void setAdminMode(boolean value)
    {
        mblnAdminMode =value;
    }

    /**
     * User ids are kept per GAPN. With GAPN G1 the key is pref_user_idG1, so after setGAPN this
     * returns the id stored for the new GAPN, or an empty string.
     */
    public static String getUserId()
    {
        String strGapn = mAppPref.getString("pref_gapn", "");
        
        return mAppPref.getString("pref_user_id" + strGapn, "");
    }
    
    /**
     * Stores under the current GAPN, so setGAPN must come first for the id to land under the
     * intended GAPN.
     */
    public static void setUserId(String strUserId)
    {
        String strGapn = mAppPref.getString("pref_gapn", "");
        
        mAppPref.putString("pref_user_id" + strGapn, strUserId);
    }
    
    public static String getGAPN()
    {
        return mAppPref.getString("pref_gapn", "");
    }

    /**
     * Switches which user id, settings and alert-stop selections the other methods read and write;
     * values stored under the old GAPN stay where they are.
     */
    public static void setGAPN(String strGAPN)
    {
        mAppPref.putString("pref_gapn", strGAPN);
    }

    /**
     * Exports the three flags under their unsuffixed key names, read from the GAPN-suffixed
     * preferences; with no GAPN stored it returns an empty object. The output is the format
     * applySettings reads.
     */
    public static synchronized String getSettings()
    {
        JSONObject joSettings = new JSONObject();

        String strGAPN = mAppPref.getString("pref_gapn", "");
        if(strGAPN.length() > 0)
        {
            boolean disableAlertSound = mAppPref.getBoolean(USER_PREF_DISABLE_ALERT_SOUND + strGAPN, false);
            boolean disableAlertVibrate = mAppPref.getBoolean(USER_PREF_DISABLE_ALERT_VIBRATE + strGAPN, false);
            boolean disableTrafficOnMap = mAppPref.getBoolean(USER_PREF_DISABLE_TRAFFIC_ON_MAP + strGAPN, false);

            try
            {
                joSettings.put(VTLib.USER_PREF_DISABLE_ALERT_VIBRATE, disableAlertVibrate);
                joSettings.put(VTLib.USER_PREF_DISABLE_ALERT_SOUND, disableAlertSound);
                joSettings.put(VTLib.USER_PREF_DISABLE_TRAFFIC_ON_MAP, disableTrafficOnMap);

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        
        return joSettings.toString();
    }

    /**
     * Reverses getSettings. All three keys are read before any is stored, so malformed text or a
     * missing key stores nothing. With no GAPN stored, nothing is written either.
     */
    public static synchronized void applySettings(String strSettings)
    {
        try
        {
            JSONObject joSettings = new JSONObject(strSettings);

            String strGAPN = mAppPref.getString("pref_gapn", "");
            if(strGAPN.length() > 0)
            {
                boolean disableSound     = joSettings.getBoolean(VTLib.USER_PREF_DISABLE_ALERT_SOUND);
                boolean disableVibration = joSettings.getBoolean(VTLib.USER_PREF_DISABLE_ALERT_VIBRATE);
                boolean disableTrafficOnMap = joSettings.getBoolean(VTLib.USER_PREF_DISABLE_TRAFFIC_ON_MAP);

                mAppPref.putBoolean(USER_PREF_DISABLE_TRAFFIC_ON_MAP + strGAPN, disableTrafficOnMap);
                mAppPref.putBoolean(USER_PREF_DISABLE_ALERT_SOUND + strGAPN, disableSound);
                mAppPref.putBoolean(USER_PREF_DISABLE_ALERT_VIBRATE + strGAPN, disableVibration);

                }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    
    /**
     * Returns an object with p and d entries for the given GAPN and route, read from direction
     * digits 0 and 1. A direction whose stored text does not parse as a JSON object is left out
     * and the error is printed.
     */
    public static synchronized String getSelectedAlertStopIds(String GAPN, String routeId)
    {       
        JSONObject joPickupAndDrop = new JSONObject();
        
        try
        {
            String strPickupAlertStopIds = getAppPref().getString(USER_PREF_STOPS_SELECTED_FOR_ALERT + GAPN + routeId + "0", "");
            
            JSONObject joPickup = new JSONObject(strPickupAlertStopIds);
            joPickupAndDrop.put("p", joPickup);
            
            
        }
        catch(JSONException je)
        {
            je.printStackTrace();
        }
        
        try
        {
            String strDropAlertStopIds = getAppPref().getString(USER_PREF_STOPS_SELECTED_FOR_ALERT + GAPN + routeId + "1", "");
            
            JSONObject joDrop = new JSONObject(strDropAlertStopIds);
            joPickupAndDrop.put("d", joDrop);              
            
        }
        catch(JSONException je)
        {
            je.printStackTrace();
        }        
        
        return joPickupAndDrop.toString();
    }

    /**
     * Linear search over the stop maps. Each map is wrapped as JSON and stops without a tag are
     * skipped; the first stop whose id equals strStopId gives its tag. A tagged stop without an id
     * throws, is printed, and the search goes on; no match returns an empty string.
     */
    private static String getStopName(String strStopId, ArrayList<Map> stops)
    {
        if(stops == null || stops.size() == 0) return "";

        for(int iCount = 0; iCount < stops.size(); iCount++)
        {
            Map stopData = stops.get(iCount);
            JSONObject joStop = new JSONObject(stopData);
            String strStopName = "";

            if(joStop.has("tag"))
            {
                try
                {
                    strStopName = joStop.getString("tag");

                    String strStopId2 = joStop.getString("id");

                    if(strStopId2.compareTo(strStopId) == 0)
                    {
                        return strStopName;
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

        }

        return "";

    }

    /**
     * Saves the admin-chosen stop for one direction as a one-entry selection. Example: GAPN G1,
     * route R5, pickup stop S3 named Main Gate writes {"S3":{"id":"S3","tag":"Main Gate"}} under
     * pref_alert_stopsG1R50. This is the shape AlertManager tests with has(stopId). A stop missing
     * from the list, or one with an empty tag, saves nothing.
     */
    private static void saveStopJsonString(String strGAPN, String strRouteId, int pickupOrDrop, JSONObject joStops, ArrayList<Map> stops)
    {
        try
        {
            String strPickupOrDrop = (pickupOrDrop == 0) ? "p" : "d";
            String strLiveStopId = joStops.getString(strPickupOrDrop);
            String strStopName = getStopName(strLiveStopId, stops);

            if(!strStopName.isEmpty())
            {
                JSONObject joAlertStops = new JSONObject();
                JSONObject joAlertStopData = new JSONObject();

                joAlertStopData.put("id", strLiveStopId);
                joAlertStopData.put("tag", strStopName);
                joAlertStops.put(strLiveStopId, joAlertStopData);
                mAppPref.putString(USER_PREF_STOPS_SELECTED_FOR_ALERT + strGAPN + strRouteId + pickupOrDrop, joAlertStops.toString());
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * In each route entry, i is the route id and s may hold a pickup stop id under p and a drop
     * stop id under d. routeStops supplies the stop lists under p and d for every route in the
     * array. A JSON error on an entry's index, i or s skips that entry, and later entries still
     * run.
     */
    public static synchronized void saveStopsSetByAdmin(JSONArray adminSetStops, Map<String, Map> routeStops)
    {
        String strGAPN = mAppPref.getString("pref_gapn", "");
        for(int iCount = 0; iCount < adminSetStops.length(); iCount++)
        {
            try
            {
                JSONObject joRoute = adminSetStops.getJSONObject(iCount);
                String strRouteId = joRoute.getString("i");
                if(joRoute.has("s"))
                {
                    JSONObject joStops = joRoute.getJSONObject("s");

                    // SAVE PICKUP STOPS
                    String strPickupStops = mAppPref.getString(USER_PREF_STOPS_SELECTED_FOR_ALERT + strGAPN + strRouteId + "0", "");
                    // The admin's stop is saved only when the user has nothing stored for this
                    // direction under the current GAPN, so an existing user selection is never
                    // overwritten.
                    if(strPickupStops.isEmpty() && joStops.has("p") && routeStops.containsKey("p"))
                    {
                        saveStopJsonString(strGAPN, strRouteId, 0, joStops, (ArrayList) routeStops.get("p"));

                    }
                    // SAVE DROP STOPS
                    String strDropStops = mAppPref.getString(USER_PREF_STOPS_SELECTED_FOR_ALERT + strGAPN + strRouteId + "1", "");;
                    if(strDropStops.isEmpty() && joStops.has("d") && routeStops.containsKey("d"))
                    {
                        saveStopJsonString(strGAPN, strRouteId, 1, joStops, (ArrayList) routeStops.get("d"));
                    }
                }
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entry point for one alert payload: a new notifier is built for the given context on each
     * call and makes all the checks itself.
     */
    public static void showNotification(Context context, JSONObject alertData)
    {
        AlertNotifier notifier = new AlertNotifier(context);

        notifier.showAlert(alertData);
    }
}
