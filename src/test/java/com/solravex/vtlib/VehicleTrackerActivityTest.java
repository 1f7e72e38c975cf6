/*
 * Drives the vehicle tracker screen end to end against the fleet database, the config database and
 * a report server, and reads its state back from the map, its markers and polylines, and the
 * screen's text views. Each test builds the activity through open or openBus01WithRoutes, which
 * fill the shared activity and map fields that the marker and text helpers read. Data changes are
 * pushed with Servers.rtdb after the screen is up, and Host.waitUntil polls until the screen
 * reacts. Host.settle then gives a late update time to show, so that a negative assertion is not
 * passed just because nothing has happened yet.
 */
package com.solravex.vtlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.garnedor.intellinectsschool.stxaviers.testing.AppTestCase;
import com.garnedor.intellinectsschool.stxaviers.testing.Host;
import com.garnedor.intellinectsschool.stxaviers.testing.Servers;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** The tracker screen against the replacement fleet and config databases and the report server. */
public class VehicleTrackerActivityTest extends AppTestCase {
    /**
     * Database host that every PUT on the fleet tree is sent to.
     */
    static final String FLEET = "stxaviers-fleet.firebaseio.com";
    /**
     * Marker and route titles: the first is bus01's marker, the second is bus02's.
     */
    static final String ROUTE1 = "Route 1 - Andheri East";
    static final String ROUTE2 = "Route 2 - Marol";

    /**
     * Set by open and read by the helpers below, so each test must call open before using them.
     */
    private VehicleTrackerActivity activity;
    private GoogleMap map;

    /** The tracker as BusTrackingActivity opens it for child STX5001 (bus01, stops p3 and d2). */
    static Intent trackerForBus01() {
        // VTLib's static settings come before the intent is built, so they are in place when the
        // activity starts.
        VTLib.setGAPN("stxvhs-gapn");
        VTLib.setUserId("uparent");
        return new Intent(Host.app(), VehicleTrackerActivity.class)
                .putExtra("SHOWONLY", "[\"bus01\"]")
                .putExtra("PICKUPDROPPOINTS", "{\"bus01\":{\"p\":\"p3\",\"d\":\"d2\"}}")
                .putExtra("ZOOMTO", "bus01");
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(VehicleTrackerActivity.class, intent).setup().get();
        map = mapOf(activity);
    }

    static GoogleMap mapOf(VehicleTrackerActivity activity) {
        // getMapAsync calls back later through a posted runnable, and a lambda can only write to
        // an effectively final local, so a one-element array holds the result until the wait sees
        // it.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        Host.waitUntil("the map", () -> map[0] != null);
        return map[0];
    }

    static Marker marker(GoogleMap map, String title) {
        // getMarkers returns a copy, so this loop is unaffected if the screen removes a marker
        // meanwhile; the first marker with that title wins, and null means there is none.
        for (Marker m : map.getMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }

    private Marker marker(String title) {
        return marker(map, title);
    }

    private String text(int id) {
        TextView view = (TextView) activity.findViewById(id);
        // A hidden view reads as null rather than its stale text, so the waits can tell an absent
        // ETA or speed from an empty one.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private void openBus01WithRoutes() {
        open(trackerForBus01());
        // Two polylines are the pickup and drop routes, and "4. School" is the last pickup stop,
        // so both routes and their stops have loaded.
        Host.waitUntil("bus01's routes", () -> map.getPolylines().size() == 2 && marker("4. School") != null);
    }

    @Test
    public void listsEveryBusWithItsMarkerAtItsLatestFix() {
        VTLib.setGAPN("stxvhs-gapn");
        VTLib.setUserId("uparent");
        open(new Intent(Host.app(), VehicleTrackerActivity.class));
        Host.waitUntil("both buses' markers", () -> marker(ROUTE1) != null && marker(ROUTE2) != null);

        Spinner spinner = (Spinner) activity.findViewById(R.id.spnVehicles);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals(new LatLng(19.1169, 72.8765), marker(ROUTE1).getPosition());
        assertEquals(new LatLng(19.1062, 72.8840), marker(ROUTE2).getPosition());
        // bus02's driver is logged out (DLin false): hidden until the driver logs in
        Host.waitUntil("bus02 hidden", () -> !marker(ROUTE2).isVisible());
        assertTrue(marker(ROUTE1).isVisible());
        Servers.rtdb("PUT", FLEET, "stxvhs-gapn/DLin/bus02", "true");
        Host.waitUntil("bus02 shown", () -> marker(ROUTE2).isVisible());
    }

    @Test
    public void aBusFixMovesItsMarkerAndUpdatesSpeedAndTime() {
        open(trackerForBus01());
        // The wait needs non-empty text, not just a visible view, before the first speed can be
        // asserted.
        Host.waitUntil("bus01's marker", () -> marker(ROUTE1) != null && text(R.id.txtSpeed) != null && text(R.id.txtSpeed).length() > 0);
        assertEquals("26 km/h", text(R.id.txtSpeed));

        long now = System.currentTimeMillis();
        Servers.rtdb("PUT", FLEET, "stxvhs-gapn/DLoc/bus01/l5",
                "{\"a\":19.1160,\"o\":72.8752,\"y\":5.0,\"d\":230.0,\"s\":10.0,\"t\":" + now + "}");

        // The marker's rotation and the speed text below are expected to follow this fix's d and s
        // fields: d of 230.0 gives 230° and s of 10.0 reads as 36 km/h.
        Host.waitUntil("the marker at the new fix", () -> new LatLng(19.1160, 72.8752).equals(marker(ROUTE1).getPosition()));
        assertEquals(230f, marker(ROUTE1).getRotation(), 0f);
        assertEquals("36 km/h", text(R.id.txtSpeed));
        // The expected time uses the same pattern and default time zone as the screen's formatter,
        // taken from the fix's t.
        assertEquals(new SimpleDateFormat("hh:mm a").format(new Date(now)), text(R.id.txtTime));

        // a screen destroyed (here by a rotation) gets no more fixes
        activity.recreate();
        Servers.rtdb("PUT", FLEET, "stxvhs-gapn/DLoc/bus01/l6", "{\"a\":19.1150,\"o\":72.8740,\"t\":" + now + "}");
        Host.settle(1000);
        // map still refers to the map of the screen from before the recreate, so the marker
        // staying at the l5 fix shows that the destroyed screen ignored l6.
        assertEquals(new LatLng(19.1160, 72.8752), marker(ROUTE1).getPosition());
    }

    @Test
    public void theRouteAndStopsShowOnlyInsideTheScheduleWindow() {
        openBus01WithRoutes();
        assertNotNull(marker("1. Depot"));
        assertNotNull(marker("3. Sai Krupa"));
        for (Marker m : map.getMarkers()) {
            // In this mode every marker must carry a title; an untitled one would be a turn pin.
            assertNotNull("a turn pin (untitled) shows in admin mode only", m.getTitle());
        }

        // windows of no length: the bus runs neither route now
        Servers.rtdb("PUT", FLEET, "stxvhs-gapn/DCnf/bus01/asc",
                "{\"proute\":{\"h\":0,\"m\":0,\"d\":0},\"droute\":{\"h\":0,\"m\":0,\"d\":0}}");
        // After the schedule change the route button is pressed, and both routes are expected to
        // go.
        activity.findViewById(R.id.btnRouteName).performClick();
        Host.waitUntil("the routes cleared", () -> map.getPolylines().isEmpty());
        // The settle and the second check make sure that no later update brings the routes back.
        Host.settle(1000);
        assertTrue(map.getPolylines().isEmpty());
        assertNull(marker("3. Sai Krupa"));
        assertNotNull(marker(ROUTE1));
    }

    @Test
    public void theEtaToMyStopShowsAfterAnArrivalEvent() {
        // Both buses are tracked here, so bus02's event later reaches the same screen.
        open(trackerForBus01().putExtra("SHOWONLY", "[\"bus01\",\"bus02\"]"));
        Host.waitUntil("bus01's routes", () -> map.getPolylines().size() == 2 && marker("4. School") != null);
        assertNull(text(R.id.txtETA));

        // bus01 leaves the school (d1) on the drop route; my drop stop is d2, 17 minutes on
        // in every past trip of the report
        long left = System.currentTimeMillis() - 1000;
        Servers.rtdb("PUT", FLEET, "stxvhs-gapn/DAex/bus01", "{\"si\":\"d1\",\"rt\":\"d\",\"tt\":2,\"ti\":" + left + "}");

        Host.waitUntil("the ETA", () -> text(R.id.txtETA) != null);
        // With left at 08:00:00, the expected ETA is 08:17, which is left plus 17 × 60000 ms.
        assertEquals("ETA: " + new SimpleDateFormat("hh:mm a").format(new Date(left + 17 * 60000)), text(R.id.txtETA));
        // The arrival event must not add a second copy of either route.
        assertEquals("each route drawn once", 2, map.getPolylines().size());
        // bus02's event leaves bus01's ETA
        Servers.rtdb("PUT", FLEET, "stxvhs-gapn/DAex/bus02", "{\"si\":\"d1\",\"rt\":\"d\",\"tt\":2,\"ti\":" + left + "}");
        Host.settle(1000);
        assertNotNull(text(R.id.txtETA));

        // an event from yesterday is not used, and hides the ETA
        Servers.rtdb("PUT", FLEET, "stxvhs-gapn/DAex/bus01", "{\"si\":\"d1\",\"rt\":\"d\",\"tt\":2,\"ti\":" + (left - 86400000L) + "}");
        Host.waitUntil("the ETA hidden", () -> text(R.id.txtETA) == null);
    }

    @Test
    public void locateMePutsYouAreHereAtTheDevicesFix() {
        // The location permissions are granted before open, so the screen can read the device's
        // fix.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        open(trackerForBus01());
        Host.fix(19.1150, 72.8740);
        Host.settle(200);

        activity.findViewById(R.id.btnLocateMe).performClick();

        LatLng here = new LatLng(19.1150, 72.8740);
        assertEquals(here, marker("You are here").getPosition());
        assertEquals(here, map.getCameraPosition().target);
        // Locate me moves the camera to a fixed zoom of 15, which replaces the current level.
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void aLongPressChangesTheMapType() {
        open(trackerForBus01());
        assertTrue(map.isTrafficEnabled());
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        // The map view's long press is passed on to the map as a long click at the camera target,
        // and that opens the map type chooser.
        activity.getFragmentManager().findFragmentById(R.id.map).getView().performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // List item 1 maps to MAP_TYPE_SATELLITE (2), so the list order does not match the type
        // constants.
        dialog.getListView().performItemClick(null, 1, 1);

        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        // Picking a type also closes the chooser.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theDriverDetailButtonOpensRouteInfoWithTheStops() {
        openBus01WithRoutes();

        activity.findViewById(R.id.btnDriverDetail).performClick();
        // The intent that was started is captured and then built into a real RouteInfoActivity, so
        // its extras are checked through the views they fill.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteInfoActivity.class.getName(), started.getComponent().getClassName());
        RouteInfoActivity info = Robolectric.buildActivity(RouteInfoActivity.class, started).setup().get();

        assertEquals(ROUTE1, ((TextView) info.findViewById(R.id.txtRoute)).getText().toString());
        String details = ((TextView) info.findViewById(R.id.txtPersonDetail)).getText().toString();
        assertTrue(details, details.contains("driver: Ramesh Patil") && details.contains("phone: 9822000101"));
        assertEquals("1. Depot\n2. MIDC Gate\n3. Sai Krupa\n4. School", ((TextView) info.findViewById(R.id.txtPickupStops)).getText().toString());
        // The drop stops are the pickup stops in reverse, with the numbering starting again at 1.
        assertEquals("1. School\n2. Sai Krupa\n3. MIDC Gate\n4. Depot", ((TextView) info.findViewById(R.id.txtDropStops)).getText().toString());
    }

    @Test
    public void aRefusalByTheConfigDatabaseShowsAuthenticationFailed() {
        // Deleting this user's access entry makes the config database refuse the sign-in.
        Servers.rtdb("DELETE", "solravex-config.firebaseio.com", "access/stxvhs-gapn/app/uparent", null);
        open(trackerForBus01());

        Host.waitUntil("the warning", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("Bus tracking could not sign in.", ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        Host.settle(1000);
        // After the warning and a settle, no fleet data has put any marker on the map.
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void aScheduleWithoutTheDirectionsWindowKeepsTheDefaultWindow() {
        // only the drop window (all day) is set; pickup falls back to 00:00-12:00
        Servers.rtdb("PUT", FLEET, "stxvhs-gapn/DCnf/bus01/asc", "{\"droute\":{\"h\":0,\"m\":0,\"d\":1440}}");
        open(trackerForBus01());

        Host.waitUntil("the drop route", () -> marker("4. Depot") != null);
        Host.settle(1000);
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // The pickup window is checked with strict bounds: at 09:30 (570) both routes show, and at
        // 14:00 (840) or at exactly 00:00 (0) only the all-day drop route shows.
        assertEquals(minute > 0 && minute < 720 ? 2 : 1, map.getPolylines().size());
    }
}
