/*
 * Exercises VTLib's static entry points inside the app's test setup. The stops the admin chooses
 * decide which bus arrivals raise a notification, and a notification's tap opens
 * VehicleTrackerActivity on that bus. Settings and chosen stops are written through the library
 * and read back as JSON, and the traffic setting is checked on the tracker's map. The last test
 * stores a report in the library's preferences and reads it back through loadReport.
 */
package com.solravex.vtlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.garnedor.intellinectsschool.stxaviers.testing.AppTestCase;
import com.garnedor.intellinectsschool.stxaviers.testing.Host;
import com.google.android.gms.maps.GoogleMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/** The library's entry points for the hosting app: alerts, settings and alert stops. */
public class VTLibTest extends AppTestCase {

    /**
     * Builds one stop entry, the id and tag shape each element of a route's p and d lists has.
     */
    private static Map<String, Object> stop(String id, String tag) {
        Map<String, Object> stop = new HashMap<>();
        stop.put("id", id);
        stop.put("tag", tag);
        return stop;
    }

    /** bus01's stops as Data/Routes/bus01 gives them. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Map bus01Stops() {
        // Pickup list p visits MIDC Gate then Sai Krupa; drop list d visits the same places in
        // reverse, under different ids.
        ArrayList<Map<String, Object>> p = new ArrayList<>();
        p.add(stop("p2", "MIDC Gate"));
        p.add(stop("p3", "Sai Krupa"));
        ArrayList<Map<String, Object>> d = new ArrayList<>();
        d.add(stop("d2", "Sai Krupa"));
        d.add(stop("d3", "MIDC Gate"));
        Map routeStops = new HashMap();
        routeStops.put("p", p);
        routeStops.put("d", d);
        return routeStops;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anAlertForAChosenStopNotifiesAndItsTapOpensTheTrackerOnThatBus() throws Exception {
        VTLib.setGAPN("stxvhs-gapn");
        VTLib.setUserId("uparent");
        // For bus01 (key i), the admin chooses pickup stop p3 and drop stop d2 under s.
        VTLib.saveStopsSetByAdmin(new JSONArray("[{\"i\":\"bus01\",\"s\":{\"p\":\"p3\",\"d\":\"d2\"}}]"), bus01Stops());
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);

        VTLib.showNotification(Host.app(), new JSONObject(
                "{\"deid\":\"bus01\",\"stop\":\"p2\",\"name\":\"MIDC Gate\",\"time\":\"07:10 AM\",\"route\":\"p\",\"fil\":\"f\"}"));
        // p2 on route p was not chosen, so the shadow manager holds no notification at all.
        assertEquals("a stop not chosen", 0, shadowOf(manager).size());

        VTLib.showNotification(Host.app(), new JSONObject(
                "{\"deid\":\"bus01\",\"stop\":\"p3\",\"name\":\"Sai Krupa\",\"time\":\"07:18 AM\",\"route\":\"p\",\"fil\":\"i\"}"));
        // The notification is looked up under the bus id's hashCode plus 3000, one id per bus.
        Notification notification = shadowOf(manager).getNotification("bus01".hashCode() + 3000);
        assertNotNull(notification);
        // The title is matched exactly, double space included; the text joins stop name and time
        // as name @ time.
        assertEquals("Pickup Bus  is arriving", shadowOf(notification).getContentTitle().toString());
        assertEquals("Sai Krupa @ 07:18 AM", shadowOf(notification).getContentText().toString());

        // The content intent's saved Intent is what a tap would start, so the tracker is built
        // from it to replay the tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        VehicleTrackerActivity tracker = Robolectric.buildActivity(VehicleTrackerActivity.class, tap).setup().get();
        GoogleMap map = VehicleTrackerActivityTest.mapOf(tracker);
        Button routeButton = (Button) tracker.findViewById(R.id.btnRouteName);
        Host.waitUntil("the tracker on bus01", () -> VehicleTrackerActivityTest.marker(map, VehicleTrackerActivityTest.ROUTE1) != null
                && routeButton.getText().toString().equals("   " + VehicleTrackerActivityTest.ROUTE1));
        // Exactly one visible marker titled Route means the tap opened bus01 alone, not every bus.
        assertEquals("only bus01 shows", 1, map.getMarkers().stream().filter(m -> m.isVisible() && m.getTitle().startsWith("Route")).count());
    }

    @Test
    public void eachBusesAlertOpensItsOwnBusAndABusWithoutChosenStopsGetsNone() throws Exception {
        VTLib.setGAPN("stxvhs-gapn");
        // bus01 and bus02 both choose pickup stop p3, sharing the bus01Stops list; bus03 has no
        // entry.
        VTLib.saveStopsSetByAdmin(new JSONArray("[{\"i\":\"bus01\",\"s\":{\"p\":\"p3\"}},{\"i\":\"bus02\",\"s\":{\"p\":\"p3\"}}]"), bus01Stops());
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (String bus : new String[]{"bus01", "bus02", "bus03"}) {
            VTLib.showNotification(Host.app(), new JSONObject("{\"deid\":\"" + bus + "\",\"stop\":\"p3\",\"name\":\"Sai Krupa\",\"route\":\"p\",\"fil\":\"i\"}"));
        }
        Notification bus02 = shadowOf(manager).getNotification("bus02".hashCode() + 3000);
        // bus02's tap carries ZOOMTO bus02, so each bus's alert opens its own bus.
        assertEquals("bus02", shadowOf(bus02.contentIntent).getSavedIntent().getStringExtra("ZOOMTO"));
        // bus03 has no chosen stops, so nothing was posted under its id.
        assertNull(shadowOf(manager).getNotification("bus03".hashCode() + 3000));
    }

    @Test
    public void settingsAndAlertStopsRoundTrip() throws Exception {
        VTLib.setGAPN("stxvhs-gapn");
        VTLib.setUserId("uparent");
        String settings = "{\"pref_disable_alerts_sound\":true,\"pref_disable_alerts_vibrate\":false,\"pref_disable_traffic_on_map\":true}";
        VTLib.applySettings(settings);
        VTLib.applySettings("{\"pref_disable_alerts_sound\":false}"); // incomplete: ignored
        JSONObject read = new JSONObject(VTLib.getSettings());
        // All three keys keep the first call's values: sound stays true though the second call
        // gave false.
        assertEquals(3, read.length());
        assertTrue(read.getBoolean("pref_disable_alerts_sound") && !read.getBoolean("pref_disable_alerts_vibrate")
                && read.getBoolean("pref_disable_traffic_on_map"));

        // The first choice sets pickup p3 only, leaving the drop route unset.
        VTLib.saveStopsSetByAdmin(new JSONArray("[{\"i\":\"bus01\",\"s\":{\"p\":\"p3\"}}]"), bus01Stops());
        // the admin's later choice does not replace a stop already chosen, and fills only the gap
        VTLib.saveStopsSetByAdmin(new JSONArray("[{\"i\":\"bus01\",\"s\":{\"p\":\"p2\",\"d\":\"d3\"}}]"), bus01Stops());
        // The stops come back per route letter as a map from stop id to its id and tag: p keeps p3
        // (Sai Krupa) from the first call, while d takes d3 (MIDC Gate) from the second, each tag
        // filled from bus01Stops.
        JSONObject chosen = new JSONObject(VTLib.getSelectedAlertStopIds("stxvhs-gapn", "bus01"));
        assertEquals("{\"p3\":{\"id\":\"p3\",\"tag\":\"Sai Krupa\"}}", chosen.getJSONObject("p").toString());
        assertEquals("{\"d3\":{\"id\":\"d3\",\"tag\":\"MIDC Gate\"}}", chosen.getJSONObject("d").toString());

        // the traffic setting reaches the tracker's map
        VehicleTrackerActivity tracker = Robolectric.buildActivity(VehicleTrackerActivity.class, VehicleTrackerActivityTest.trackerForBus01()).setup().get();
        // pref_disable_traffic_on_map was set true above, so the map of a tracker opened for bus01
        // has traffic off.
        assertFalse(VehicleTrackerActivityTest.mapOf(tracker).isTrafficEnabled());
    }

    @Test
    public void aReportKeepsTheLatestTimeOfAStopSeenOnTheSameWeekdayWeeksApart() throws Exception {
        // later is 28 × 86,400,000 ms after t, exactly four weeks, so both times fall on the same
        // weekday.
        long t = new GregorianCalendar(2024, 0, 10, 12, 0).getTimeInMillis(), later = t + 28 * 86400000L;
        // The report is stored under pref_arival_dept_report plus bus id plus route letter, with
        // fdoy set to today's day of the year, and lists stop p2 twice, at t and at later.
        VTLib.getAppPref().putString("pref_arival_dept_reportbus01p", "{\"fdoy\":" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
                + ",\"report\":{\"stops\":[{\"si\":\"p2\",\"tt\":1,\"ti\":" + t + "},{\"si\":\"p2\",\"tt\":1,\"ti\":" + later + "}]}}");
        JSONObject[] day = new JSONObject[1];
        // The test reads the first value of the dayStops map, which holds p2 keyed by stop id.
        VTLib.getSolraVex().loadReport("bus01", "p", new SolraVexCallback() {
            public void onReportLoaded(String id, String type, HashMap<Integer, JSONObject> dayStops) {
                day[0] = dayStops.values().iterator().next();
            }

            public void onFailed(String message) {
            }
        });
        // The test relies on onReportLoaded having run before loadReport returns; of the two
        // sightings, the newer time, later, is kept as ent.
        assertEquals(later, day[0].getJSONObject("p2").getLong("ent"));
    }
}
