package com.garnedor.intellinectsschool.stxaviers.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.android.volley.RequestQueue;
import com.garnedor.intellinectsschool.stxaviers.Constants;
import com.garnedor.intellinectsschool.stxaviers.Network;
import com.garnedor.intellinectsschool.stxaviers.utils.DeviceID;
import com.android.volley.toolbox.Volley;
import com.firebase.client.core.Repo;
import com.firebase.client.core.RepoManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solravex.common.ajax.AjaxClient;
import com.solravex.connector.SolraVexConnector;
import com.solravex.vtlib.VTLib;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * What the phone and a fresh app process give the app under Robolectric: the replacement servers
 * at their seed, a device id, Firebase initialised by its provider, and the app's static state as
 * a new process has it (Robolectric keeps app classes loaded from one test to the next).
 */
public final class Host {
    public static final String PACKAGE = "com.garnedor.intellinectsschool.stxaviers";
    public static final String DEVICE_ID = "robolectric-phone-1";

    /** The media players the app has created; the phone's speaker plays what they start. */
    private static final List<MediaPlayer> players = new ArrayList<>();
    /** The push messages the phone has shown as notifications (their ids). */
    private static int pushes;

    /** The app's portal requests not yet answered (its callbacks have not run yet). */
    private static AtomicInteger inFlight = new AtomicInteger();

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs before each test, after Robolectric has created the application. */
    public static void startProcess() {
        Servers.reset();
        startApp();
    }

    /** A fresh app process against the servers as they are (started if they are not running). */
    public static void startApp() {
        Application app = app();
        Servers.ensureStarted();
        players.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0); // the ringer is on
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, PACKAGE + ".firebaseinitprovider");
        freshStatics(app);
    }

    /**
     * Runs after each test: what the process still has under way ends with it. Its portal and
     * tracking requests are cancelled, its realtime-database connections go offline and are
     * forgotten (the next process connects anew), and what they had already sent to the main thread
     * runs now, while the test's app is still there. Otherwise their answers would reach the next test.
     */
    @SuppressWarnings("unchecked")
    public static void endProcess() {
        Object ajax = get(VTLib.class, null, "mAjax");
        if (ajax != null) {
            end((RequestQueue) get(AjaxClient.class, ajax, "requestQueue"));
        }
        if (Constants.REQUEST_QUEUE != null) {
            end(Constants.REQUEST_QUEUE);
        }
        Map<?, Map<?, Repo>> repos = (Map<?, Map<?, Repo>>) get(RepoManager.class, get(RepoManager.class, null, "instance"), "repos");
        for (Map<?, Repo> databases : repos.values()) {
            databases.values().forEach(RepoManager::interrupt);
        }
        repos.clear();
        settle(100);
    }

    /** Static fields as their class initialisers leave them in a new process. */
    private static void freshStatics(Application app) {
        // The application class starts the tracking library once per process (the connector's
        // statics are cleared first: VTLib.init constructs the connector, which sets baseUrl).
        for (String name : new String[] {"firebaseId", "rootRef", "baseUrl"}) {
            setStatic(SolraVexConnector.class, name, null);
        }
        for (String name : new String[] {"mContext", "mAjax", "mAppPref", "mAlertManager", "mSolraVexConnector"}) {
            setStatic(VTLib.class, name, null);
        }
        setStatic(VTLib.class, "mblnAdminMode", false);
        ImageLoader.getInstance().destroy();
        VTLib.init(app.getApplicationContext());

        RequestQueue queue = Volley.newRequestQueue(app);
        final AtomicInteger requests = new AtomicInteger();
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                requests.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                requests.decrementAndGet();
            }
        });
        inFlight = requests;
        Constants.REQUEST_QUEUE = queue;
        Constants.mStringDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        Constants.CURRENT_DATE = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
        Constants.TERM_END_DATE = "";
        Constants.FIRST_RUN = true;
        Constants.NEW_SECURE_LOGIN_REQUEST_LIMITER = 5;
        Constants.ATTENDANCE_CHECK = 0;
        Constants.NAV_ITEMS_POST_LOGIN = null;
        ((Map<?, ?>) get(android.support.v4.content.FileProvider.class, null, "sCache")).clear(); // its roots: this test's storage

        setStatic(Network.class, "alias", DeviceID.getDeviceId() + "-192");
        setStatic(Network.class, "sharedPreferences", app.getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE));
        setStatic(Network.class, "analytics", com.google.firebase.analytics.FirebaseAnalytics.getInstance(app));
    }

    /** The user has allowed every permission the app asks for. */
    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_SMS,
                android.Manifest.permission.RECEIVE_SMS, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The phone has an app that views the files the portal serves: PDF, PNG and plain text. */
    public static void installViewers() {
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(viewer);
        for (String type : new String[] {"application/pdf", "image/png", "text/plain"}) {
            IntentFilter filter = IntentFilter.create(Intent.ACTION_VIEW, type);
            filter.addDataScheme("content"); // as a viewer declares it: it opens what an app shares
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(viewer, filter);
        }
    }

    /** The phone's location providers get a fix at the given position. */
    public static void fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** The sounds the app has played (the source of each player it started), first played first. */
    public static List<String> sounds() {
        List<String> sounds = new ArrayList<>();
        for (MediaPlayer player : players) {
            ShadowMediaPlayer.State state = shadowOf(player).getState();
            if (state == ShadowMediaPlayer.State.STARTED || state == ShadowMediaPlayer.State.PLAYBACK_COMPLETED) {
                sounds.add((String) get(DataSource.class, shadowOf(player).getDataSource(), "dataSource"));
            }
        }
        return sounds;
    }

    /**
     * A push message from the school in the shape FCM's send API takes it ({"notification": {"title",
     * "body", "click_action"}, "data": {...}}), delivered as FCM delivers it: the c2dm RECEIVE
     * broadcast with the data reaches the app's receivers; for an app not on screen the tray shows
     * the notification, whose tap starts the activity of its click action (else the launcher's) with
     * the data as extras. An app on screen gets the message in its own messaging service, which this
     * app does not have.
     */
    public static void push(String json, boolean onScreen) throws JSONException {
        JSONObject message = new JSONObject(json);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = PACKAGE;
        process.pid = android.os.Process.myPid();
        process.importance = onScreen ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        Bundle data = new Bundle();
        JSONObject given = message.has("data") ? message.getJSONObject("data") : new JSONObject();
        for (Iterator<String> keys = given.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.putString(key, given.getString(key));
        }
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(PACKAGE).putExtras(data));
        settle(200);
        JSONObject notification = message.optJSONObject("notification");
        if (onScreen || notification == null) {
            return;
        }
        String action = notification.optString("click_action", null);
        Intent open = action != null ? new Intent(action).setPackage(PACKAGE) : app().getPackageManager().getLaunchIntentForPackage(PACKAGE);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(data);
        int id = ++pushes;
        Notification shown = new Notification.Builder(app())
                .setContentTitle(notification.optString("title")).setContentText(notification.optString("body"))
                .setSmallIcon(app().getApplicationInfo().icon).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(app(), id, open, PendingIntent.FLAG_ONE_SHOT)).build();
        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).notify("push", id, shown);
    }

    /** An SMS arrives from the given sender (e.g. the school's "STXVHS"), as the phone delivers it. */
    public static void receiveSms(String sender, String body) {
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER
        byte[] address = pack7(sender);
        pdu.write((sender.length() * 7 + 3) / 4); // address length in semi-octets
        pdu.write(0xD0); // alphanumeric address
        pdu.write(address, 0, address.length);
        pdu.write(0x00); // protocol id
        pdu.write(0x00); // GSM 7-bit alphabet
        byte[] timestamp = {0x62, 0x21, 0x71, 0x01, 0x00, 0x00, 0x00};
        pdu.write(timestamp, 0, timestamp.length);
        byte[] text = pack7(body);
        pdu.write(body.length());
        pdu.write(text, 0, text.length);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        app().sendBroadcast(intent);
    }

    private static byte[] pack7(String text) {
        byte[] out = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int c = text.charAt(i) & 0x7f;
            int bit = i * 7;
            out[bit / 8] |= (byte) (c << (bit % 8));
            if (bit % 8 > 1) {
                out[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
            }
        }
        return out;
    }

    /** Runs the main looper (where Volley and Firebase deliver) until done, or fails after timeoutMs. */
    public static void waitUntil(String what, BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void waitUntil(String what, BooleanSupplier done) {
        waitUntil(what, done, 30000);
    }

    /** Waits until the app's portal requests are answered and what they started has run. */
    public static void waitForNetwork() {
        waitUntil("the app's requests", () -> inFlight.get() == 0, 30000);
        settle(300);
    }

    /** Runs the main looper for a while in real time, for work that has no visible end. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil("nothing", () -> System.currentTimeMillis() > end, millis + 1000);
    }


    private static void end(RequestQueue queue) {
        queue.cancelAll(request -> true);
        queue.stop();
    }

    private static Object get(Class<?> c, Object of, String name) {
        try {
            return field(c, name).get(of);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setStatic(Class<?> c, String name, Object value) {
        try {
            field(c, name).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }


}
