/*
 * Turns one incoming alert payload into a notification title, message and sound and vibrate
 * choices, and says whether the alert's stop is one the user selected. update reads the payload
 * fields and builds an inner StopAlert. StopAlert loads the stops selected for that vehicle and
 * direction into stopData, along with the GAPN-scoped sound and vibrate settings. update then sets
 * title, message, hasStop and the two flags. The getters only report what the last update stored,
 * so update must run first, and each update overwrites the previous alert's results on the shared
 * instance.
 */
package com.solravex.vtlib;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertManager
{


    protected Context        context;
    private String title;

    private String message;

    /**
     * Results of the last accepted update: the sound flag is kept as "disabled" and inverted by
     * isSoundEnabled, while the vibrate flag is kept as "enabled".
     */
    private boolean soundDisabled;

    private boolean vibrateEnabled;

    private String gapn;

    private AppPrefs prefs;

    /**
     * Selected stops for the vehicle and direction of the latest alert, keyed by stop id; each
     * StopAlert constructor replaces it.
     */
    private JSONObject stopData;

    /**
     * True only when the last accepted update's stop id is a key of stopData; false until an
     * update sets it.
     */
    private boolean hasStop = false;

    private String pickupLabel;
    private String dropLabel;

    /**
     * Read by getRouteName: maps a vehicle id to an object whose route key holds the route name.
     */
    private JSONObject routeData = new JSONObject();


    AlertManager(Context context)
    {
        this.context = context;
        // The labels are read once from string resources and lead the title of drop and pickup
        // alerts.
        pickupLabel = this.context.getString(R.string.PickupBus);
        dropLabel = this.context.getString(R.string.DropBus);
        this.prefs = VTLib.getAppPref();
        // update reads the GAPN again, so a GAPN set later is seen too.
        this.gapn = this.prefs.getString("pref_gapn", "");
    }
    /**
     * Per-alert view of the user's preferences, built once in each accepted update for one vehicle
     * and direction.
     */
    private class StopAlert {
        boolean soundDisabled;
        boolean vibrateDisabled;
        String vehicleId;
        String routeType;
        String fil; // f - has started from | i - is arriving | l - has reached (pickup only)

        StopAlert(String vehicleId, String routeType, String fil) {
            this.fil = fil;

            this.routeType = routeType;

            // Direction digit of the preference key: p gives 0, d gives 1, anything else -1.
            // Example: GAPN G1, vehicle V7, route p reads key pref_alert_stopsG1V70.
            int direction = -1;
            if(this.routeType.compareTo("p") == 0)
            {
                direction = 0;
            }

            if(this.routeType.compareTo("d") == 0)
            {
                direction = 1;
            }
            String strStops = VTLib.getAppPref().getString(VTLib.USER_PREF_STOPS_SELECTED_FOR_ALERT + gapn + vehicleId + direction, "");
            // Both settings use the gapn field, which update refreshes just before constructing
            // this object.
            soundDisabled = prefs.getBoolean(VTLib.USER_PREF_DISABLE_ALERT_SOUND + gapn, false);
            vibrateDisabled = prefs.getBoolean(VTLib.USER_PREF_DISABLE_ALERT_VIBRATE + gapn, false);

            this.vehicleId = vehicleId;
            // No stored or readable selection for this vehicle selects no stop.
            stopData = new JSONObject();
            if(strStops.length() > 0)
            {
                try
                {
                    stopData = new JSONObject(strStops);
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Example: fil l reads "has reached" on pickup but "is arriving" on drop; an unknown fil
         * gives an empty status.
         */
        private String getStatus() {
            switch (fil) {
                case "f":
                    return "has started from";
                case "i":
                    return "is arriving";
                case "l":
                    if(routeType.compareTo("p") == 0)
                    {
                        return "has reached";
                    }
                    return "is arriving";
            }

            return "";
        }

        private String getRouteName() {
            // No route data, no entry for this vehicle, or an entry without a route key all give
            // an empty name.
            if(routeData == null || routeData.length() == 0)
                return "";

            if(routeData.has(this.vehicleId))
            {
                try
                {
                    JSONObject joRoute = routeData.getJSONObject(this.vehicleId);

                    return joRoute.getString(VTLib.ROUTE);
                }
                catch (JSONException je)
                {
                    je.printStackTrace();
                }
            }


            return "";
        }

        boolean isSoundDisabled() {
            return soundDisabled;
        }

        boolean isVibrateOn() {
            return !vibrateDisabled;
        }
    }


    public String getTitle() {
        return title;
    }

    /**
     * Each payload field is read on its own, so a missing field leaves only that value null.
     */
    void update(JSONObject alertData) {
        String vehicleId = null;
        String stopId = null;
        String stopName = null;
        String alertTime = null;
        String alertRoute = null;
        String fil = null;
        StopAlert stopInfo = null;

        if (alertData.has(VTLib.VEHICLE_ID))
        {
            try
            {
                vehicleId = alertData.getString(VTLib.VEHICLE_ID);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        if (alertData.has(VTLib.STOP_ID))
        {
            try
            {
                stopId = alertData.getString(VTLib.STOP_ID);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        if (alertData.has(VTLib.STOP_NAME))
        {
            try
            {
                stopName = alertData.getString(VTLib.STOP_NAME);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        if (alertData.has(VTLib.TIME))
        {
            try
            {
                alertTime = alertData.getString(VTLib.TIME);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        if (alertData.has(VTLib.ROUTE))
        {
            try
            {
                alertRoute = alertData.getString(VTLib.ROUTE);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        if (alertData.has(VTLib.FIL))
        {
            try
            {
                fil = alertData.getString(VTLib.FIL);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }


        // ONLY INTERESTED IN THOSE ALERTS THAT HAVE VALID VEHICLE ID AND ROUTE.
        if(vehicleId == null || alertRoute == null)
            return;

        // Without vehicle id, route or fil the alert is dropped, and title, message, hasStop and
        // both flags keep their values from the previous update.
        if(fil == null) return;


            gapn = prefs.getString("pref_gapn", "");
            // Constructing StopAlert replaces stopData, so hasStop must be computed after this
            // line.
            stopInfo = new StopAlert(vehicleId, alertRoute, fil);



            // A stop missing from the user's selection leaves hasStop false, which AlertNotifier
            // treats as "show nothing".
            hasStop = stopData.has(stopId);




        // Example: route p, route name R1, fil f gives the pickup label, then "R1 has started
        // from". Any other route value leaves title as an earlier update set it, null before any.
        if (alertRoute.compareTo("d") == 0)
        {
            title = dropLabel + " " + stopInfo.getRouteName() + " " + stopInfo.getStatus();
        }
        else if (alertRoute.compareTo("p") == 0)
        {
            title = pickupLabel + " " + stopInfo.getRouteName() + " " + stopInfo.getStatus();
        }

        // Example: stop "Main Gate" at "07:45" gives "Main Gate @ 07:45". Without a time the
        // message is the stop name alone, and without a stop name the time alone.
        message = stopName;
        if (alertTime != null && !alertTime.isEmpty())
            message = stopName == null ? alertTime : stopName + " @ " + alertTime;

        // Both flags come from preferences scoped to the current GAPN, not from the payload.
        soundDisabled = stopInfo.isSoundDisabled();
        vibrateEnabled = stopInfo.isVibrateOn();
    }

    public String getMessage() {
        return message;
    }

    boolean isSoundEnabled() {
        return !soundDisabled;
    }

    boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    /**
     * AlertNotifier checks this after update to drop alerts for stops the user did not select.
     */
    public boolean hasStopData() {
        return hasStop;
    }
}
