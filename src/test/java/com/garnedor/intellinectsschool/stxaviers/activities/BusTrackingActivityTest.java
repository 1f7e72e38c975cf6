/*
 * Tests the Bus Tracking tile. The helper stores the child's id where the screen reads it, builds
 * the screen, and waits until it finishes after the server answers. A child with a bus gets
 * VehicleTrackerActivity, whose map should show a visible marker titled with the route at the
 * server's position. A child without a bus starts nothing and sees the server's message as a
 * toast.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.garnedor.intellinectsschool.stxaviers.testing.AppTestCase;
import com.garnedor.intellinectsschool.stxaviers.testing.Host;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.solravex.vtlib.R;
import com.solravex.vtlib.VTLib;
import com.solravex.vtlib.VehicleTrackerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The Bus Tracking tile's screen: asks the bus-tracking server for the child's buses. */
public class BusTrackingActivityTest extends AppTestCase {

    /** Opens the screen as the tile does, for the child the child pick stored; returns what it started. */
    private Intent openTile(String intellinectId) {
        // Committed synchronously so the value is in place before the screen is created.
        Host.app().getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE).edit().putString("intellinectId", intellinectId).commit();
        BusTrackingActivity screen = Robolectric.buildActivity(BusTrackingActivity.class, new Intent(Host.app(), BusTrackingActivity.class)).setup().get();
        Host.waitUntil("the server's answer", screen::isFinishing);
        // Null when the screen finished without starting anything.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aChildWithABusSeesItsBusOnTheTracker() {
        Intent started = openTile("STX5001");
        assertEquals(VehicleTrackerActivity.class.getName(), started.getComponent().getClassName());
        // Starting the tracker also sets the library's GAPN value.
        assertEquals("stxvhs-gapn", VTLib.getGAPN());

        VehicleTrackerActivity tracker = Robolectric.buildActivity(VehicleTrackerActivity.class, started).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) tracker.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        Button routeButton = (Button) tracker.findViewById(R.id.btnRouteName);
        // Waits for both the map and the route button; the button text begins with three spaces.
        Host.waitUntil("bus01 on the tracker", () -> map[0] != null && routeButton.getText().toString().equals("   Route 1 - Andheri East"));
        Marker bus = null;
        // Only a visible marker with the route's title counts, because inactive buses keep hidden
        // markers.
        for (Marker m : map[0].getMarkers()) {
            if (m.isVisible() && "Route 1 - Andheri East".equals(m.getTitle())) {
                bus = m;
            }
        }
        // The position must equal the fix the test server sent for this bus.
        assertEquals(new LatLng(19.1169, 72.8765), bus.getPosition());
    }

    @Test
    public void aChildWithoutABusGetsTheServersMessage() {
        assertNull(openTile("STX5003"));
        assertEquals("Bus tracking is not available for Rohan Fernandes: no school bus assigned", ShadowToast.getTextOfLatestToast());
    }
}
