/*
 * Runs the tracking library's public calls one after another on the JSON input and prints each
 * result, in the app process that Host.startApp prepares. The steps are authenticate, fetch both
 * route directions, save the admin's stops, show one notification per alert, read and apply
 * settings, open the tracker screen in admin mode, sync alert schedules, read preferences, and
 * push a user location and read it back. Each asynchronous answer lands in a one-element array or
 * counter that within() polls while the main looper runs. within() gives up silently, so a missing
 * answer prints as null or "no answer" instead of failing the test.
 */
package com.garnedor.intellinectsschool.stxaviers.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.solravex.connector.AccessCallback;
import com.solravex.connector.OnRouteFetchListener;
import com.solravex.connector.SolraVexConnector;
import com.solravex.vtlib.VTLib;
import com.solravex.vtlib.VehicleTrackerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The tracking library's own calls, made as a program using the library makes them (README: "The
 * tracking library's calls"). It runs in the app as GarnedorApp starts it, against the replacement
 * servers as they are, on the JSON file named on the command line (e.g.
 * src/test/resources/library-example.json), and prints what each call returns or shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void run() throws Exception {
        // The path comes from the example.input system property, which Launcher sets from its
        // first argument.
        JSONObject input = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("example.input"))),
                StandardCharsets.UTF_8));
        // startApp, unlike startProcess, does not reset the servers, so data left by earlier runs
        // is still there.
        Host.startApp();
        Context app = Host.app();
        String gapn = input.getString("gapn");
        String user = input.getString("user");
        String vehicle = input.getString("vehicle");
        VTLib.setGAPN(gapn);
        VTLib.setUserId(user);
        SolraVexConnector connector = VTLib.getSolraVex();
        // A one-element array lets the anonymous callback write a result that the waiting loop can
        // read; null means no callback has run yet.
        String[] access = new String[1];
        connector.authenticate(gapn, user, new AccessCallback() {
            @Override
            public void onAccess(boolean accessLevel) {
                access[0] = "onAccess(" + accessLevel + ")";
            }

            @Override
            public void onFailure() {
                access[0] = "onFailure()";
            }
        });
        within(() -> access[0] != null);
        print("authenticate(" + gapn + ", " + user + "): " + access[0]);

        // the admin's stops, checked against the bus's route stops as the fleet database holds them
        Map routeStops = new HashMap();
        // Success and error both count, so the wait ends once both directions have answered, even
        // if one of them failed.
        int[] answers = {0};
        for (String pd : new String[] {"p", "d"}) {
            // "p" asks for direction 0 and "d" for direction 1, and each direction's points are
            // stored under its letter.
            connector.fetchRoute(vehicle, pd.equals("p") ? 0 : 1, new OnRouteFetchListener() {
                @Override
                public void onRouteFetched(String routeId, int direction, ArrayList points) {
                    routeStops.put(pd, points);
                    answers[0]++;
                }

                @Override
                public void onFetchError(String error) {
                    print("fetchRoute(" + vehicle + ", " + pd + "): " + error);
                    answers[0]++;
                }
            });
        }
        within(() -> answers[0] == 2);
        JSONArray adminStops = input.getJSONArray("adminStops");
        VTLib.saveStopsSetByAdmin(adminStops, routeStops);
        print("saveStopsSetByAdmin(" + adminStops + ")");
        print("getSelectedAlertStopIds(" + gapn + ", " + vehicle + "): " + VTLib.getSelectedAlertStopIds(gapn, vehicle));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        JSONArray alerts = input.getJSONArray("alerts");
        for (int i = 0; i < alerts.length(); i++) {
            // Clearing first makes shown.get(0) the notification for this alert alone, not one
            // left from an earlier alert.
            manager.cancelAll();
            VTLib.showNotification(app, alerts.getJSONObject(i));
            List<Notification> shown = shadowOf(manager).getAllNotifications();
            String what = "no notification";
            if (!shown.isEmpty()) {
                Notification notification = shown.get(0);
                // The saved intent is what the notification's PendingIntent would launch when
                // tapped.
                Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
                what = "\"" + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + "\": "
                        + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "; a tap opens "
                        + tap.getComponent().getClassName() + " " + tap.getExtras();
            }
            print("showNotification(" + alerts.getJSONObject(i) + "): " + what);
        }

        // Settings are printed before and after applySettings, so the output shows what the input
        // changed.
        print("getSettings(): " + VTLib.getSettings());
        VTLib.applySettings(input.getJSONObject("settings").toString());
        print("applySettings(" + input.getJSONObject("settings") + ")");
        print("getSettings(): " + VTLib.getSettings());

        VTLib.setAdminMode(true);
        Phone phone = new Phone();
        // The vehicle is passed as a one-element JSON array and also as the zoom target.
        phone.start(new Intent(app, VehicleTrackerActivity.class).putExtra(VTLib.EXTRA_SHOW_ONLY, new JSONArray().put(vehicle).toString())
                .putExtra(VTLib.EXTRA_ZOOM_TO, vehicle));
        ArrayList<View> maps = new ArrayList<>();
        // The view described as "Map" is a TextView whose text summarises what the map holds.
        phone.current().getWindow().getDecorView().findViewsWithText(maps, "Map", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        TextView map = (TextView) maps.get(0);
        // Each round calls follow() so screens started in the meantime are launched; the wait ends
        // once the summary no longer reports " 0 polylines".
        within(() -> {
            phone.follow();
            return !map.getText().toString().contains(" 0 polylines");
        });
        Host.settle(500);
        print("setAdminMode(true); the tracker on " + vehicle + " shows:\n  " + map.getText().toString().replace("\n", "\n  "));

        String day = input.getString("scheduleDay");
        connector.syncAlertSchedules();
        // If the day has no schedule, this waits the full 20 seconds before printing.
        within(() -> !connector.getAlertSchedule(day).isEmpty());
        print("syncAlertSchedules(); getAlertSchedule(" + day + "): " + connector.getAlertSchedule(day));

        DataSnapshot[] preferences = new DataSnapshot[1];
        connector.addPreferenceListener(new Answer(preferences));
        within(() -> preferences[0] != null);
        print("addPreferenceListener: " + (preferences[0] == null ? "no answer" : preferences[0].getValue()));

        JSONObject me = input.getJSONObject("userLocation");
        String uid = me.getString("uid");
        print("pushUserLocation(" + vehicle + ", " + uid + ", " + me.getDouble("lat") + ", " + me.getDouble("lng") + "): "
                + connector.pushUserLocation(vehicle, uid, me.getDouble("lat"), me.getDouble("lng")));
        // Two getParent() steps up from the preference snapshot's reference reach the node that
        // holds ULoc.
        if (preferences[0] != null) { // the fleet database's Data node, read back from the server
            DataSnapshot[] held = new DataSnapshot[1];
            preferences[0].getRef().getParent().getParent().child("ULoc").child(vehicle).child(uid)
                    .addListenerForSingleValueEvent(new Answer(held));
            within(() -> held[0] != null);
            DataSnapshot latest = null;
            // latest ends as the last child the snapshot iterates, or stays null when the read got
            // no answer or the node is empty.
            for (DataSnapshot child : held[0] == null ? new ArrayList<DataSnapshot>() : held[0].getChildren()) {
                latest = child;
            }
            print("  Data/ULoc/" + vehicle + "/" + uid + " holds, latest: " + (latest == null ? "nothing" : latest.getKey() + " " + latest.getValue()));
        }
        // Cancels the queues and takes the database connections offline while the app still
        // exists, before Launcher exits.
        Host.endProcess();
    }

    /** Keeps the snapshot a single read answers with. */
    private static class Answer implements ValueEventListener {
        /**
         * The caller owns this array and polls index 0; this listener only writes to it.
         */
        private final DataSnapshot[] answer;

        Answer(DataSnapshot[] answer) {
            this.answer = answer;
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // A listener that stays attached overwrites the slot on each change, so the slot holds
            // the latest snapshot.
            answer[0] = snapshot;
        }

        /**
         * Cancellation leaves the slot null, so the caller's wait times out and prints that
         * nothing came.
         */
        @Override
        public void onCancelled(FirebaseError error) {
        }
    }

    /** Lets the app run until done, for at most 20 seconds. */
    private static void within(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        // The check runs before each 50 ms settle, so an answer that is already there costs no
        // waiting; past the deadline the loop just returns and never throws, unlike
        // Host.waitUntil.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Host.settle(50);
        }
    }

    private static void print(String line) {
        System.out.println(line);
    }
}
