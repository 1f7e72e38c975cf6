/*
 * Runs the app interactively under Robolectric rather than as a check. After preparing Host, it
 * starts SplashActivity and loops: it prints the current screen, reads one command line, applies
 * it through Phone or Host, and lets the app run for a second. Each print shows the activity, its
 * texts, the latest toast, intents aimed at other apps, new notifications and new sounds, then
 * writes target/screen.png. A failing command is printed and the loop goes on. The two static
 * fields remember which notifications and sounds were already printed, so each appears once.
 */
package com.garnedor.intellinectsschool.stxaviers.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.garnedor.intellinectsschool.stxaviers.activities.SplashActivity;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app started by hand (see Launcher): from the manifest's launcher activity, against the
 * replacement servers. After each step it prints the screen's activity and texts and saves
 * target/screen.png; it reads commands from standard input until "quit" or the end of input:
 * tap TEXT | type HINT = TEXT | back | wait SECONDS | sms SENDER = TEXT | pull | gps LAT,LNG |
 * hold TEXT | push JSON | quit
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppSession {

    @Test
    public void run() throws Exception {
        Host.startProcess();
        Host.installViewers();
        Phone phone = new Phone();
        // The splash screen gets two seconds of looper and host time before the first print.
        phone.start(SplashActivity.class);
        wait(phone, 2);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        while (true) {
            show(phone);
            System.out.print("> ");
            System.out.flush();
            String line = in.readLine();
            // End of input (null) ends the session the same way as quit.
            if (line == null || line.trim().equals("quit")) {
                return;
            }
            line = line.trim();
            try {
                if (line.startsWith("tap ")) {
                    phone.tap(line.substring(4));
                } else if (line.startsWith("type ") && line.contains(" = ")) {
                    // The hint is the text between "type " and the first " = ", and the typed text
                    // is everything after it: "type Name = Asha" gives Name and Asha.
                    phone.type(line.substring(5, line.indexOf(" = ")), line.substring(line.indexOf(" = ") + 3));
                } else if (line.equals("back")) {
                    phone.back();
                } else if (line.startsWith("wait")) {
                    // "wait" alone means one second, and "wait 5" parses what follows the fifth
                    // character. A non-number throws NumberFormatException, a RuntimeException
                    // that the catch below prints.
                    wait(phone, line.length() > 5 ? Integer.parseInt(line.substring(5)) : 1);
                } else if (line.startsWith("sms ") && line.contains(" = ")) {
                    Host.receiveSms(line.substring(4, line.indexOf(" = ")), line.substring(line.indexOf(" = ") + 3));
                } else if (line.equals("pull")) {
                    phone.pullDown();
                } else if (line.startsWith("gps ") && line.contains(",")) {
                    // For "gps 19.1,72.8" the text is split on the comma and each part is trimmed
                    // before parsing.
                    String[] at = line.substring(4).split(",");
                    Host.fix(Double.parseDouble(at[0].trim()), Double.parseDouble(at[1].trim()));
                } else if (line.startsWith("hold ")) {
                    phone.hold(line.substring(5));
                } else if (line.startsWith("push ")) {
                    // The second argument tells Host whether a screen is currently open.
                    Host.push(line.substring(5), phone.current() != null);
                } else {
                    System.out.println("commands: tap TEXT | type HINT = TEXT | back | wait SECONDS | sms SENDER = TEXT"
                            + " | pull | gps LAT,LNG | hold TEXT | push JSON | quit");
                }
            } catch (RuntimeException | AssertionError | JSONException e) {
                // Failures are printed with a "!" and do not end the session. The loop still waits
                // a second afterwards.
                System.out.println("! " + e.getMessage());
            }
            wait(phone, 1);
        }
    }

    /** Lets the app run for a while: the main looper's clock and real time (for the servers) advance. */
    private static void wait(Phone phone, int seconds) {
        // Each second is ten steps. Each step advances the main looper 100 ms, settles 100 ms of
        // host time and calls phone.follow, so "wait 3" runs 30 steps.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Host.settle(100);
            phone.follow();
        }
    }

    /** The notifications already printed. */
    private static final Set<Notification> notified = new HashSet<>();
    /** How many of the app's sounds are printed. */
    private static int sounded;

    private static void show(Phone phone) throws Exception {
        Activity activity = phone.current();
        System.out.println("== " + (activity == null ? "(no screen)" : activity.getClass().getSimpleName())
                + (phone.dialog() != null ? " + dialog" : ""));
        for (String text : phone.texts()) {
            System.out.println("  " + text.replace("\n", "\n  "));
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
            // Resetting after printing stops the same toast from being printed on every later
            // pass.
            ShadowToast.reset();
        }
        while (!phone.external.isEmpty()) {
            // Intents aimed at other apps are removed as they are printed, so each appears once.
            System.out.println("  (to another app) " + describe(phone.external.remove(0)));
        }
        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            // Set.add returns false for a notification already printed, so each is shown once
            // while the manager still holds it.
            if (notified.add(n)) {
                System.out.println("  (notification) " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        List<String> sounds = Host.sounds();
        while (sounded < sounds.size()) {
            // sounded indexes the first sound not yet printed.
            System.out.println("  (sound) " + sounds.get(sounded++));
        }
        View screen = activity == null ? null : activity.getWindow().getDecorView();
        // A window not yet laid out has zero size; then no picture is written, and the previous
        // screen.png stays.
        if (screen != null && screen.getWidth() > 0 && screen.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            if (phone.dialog() != null) {
                View dialog = phone.dialog().getWindow().getDecorView();
                Canvas canvas = new Canvas(bitmap);
                // The dialog has its own window, so it is drawn over the screen's picture,
                // centred. A 720-pixel-wide screen with a 600-pixel dialog shifts the dialog 60
                // pixels right.
                canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
                dialog.draw(canvas);
            }
            try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** What an intent for another app asks: the action, its data and type, and its extras (a chooser's inner intent). */
    private static String describe(Intent intent) {
        // For a chooser, the inner intent is described with a "chooser: " prefix, so the printout
        // shows the actual request.
        Intent asked = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        // String.valueOf prints a null action as "null". The android.intent.action. prefix is cut,
        // so android.intent.action.VIEW prints as VIEW.
        return (asked != intent ? "chooser: " : "") + String.valueOf(asked.getAction()).replace("android.intent.action.", "")
                + (asked.getData() != null ? " " + asked.getData() : "") + (asked.getType() != null ? " " + asked.getType() : "")
                + (asked.getExtras() != null ? " " + asked.getExtras() : "");
    }
}
