package com.garnedor.intellinectsschool.stxaviers.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.garnedor.intellinectsschool.stxaviers.activities.SplashActivity;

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

/**
 * The app started by hand (see Launcher): from the manifest's launcher activity, against the
 * replacement servers. After each step it prints the screen's activity and texts and saves
 * target/screen.png; it reads commands from standard input until "quit" or the end of input:
 * tap TEXT | type HINT = TEXT | back | wait SECONDS | quit
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppSession {

    @Test
    public void run() throws Exception {
        Host.startProcess();
        Phone phone = new Phone();
        phone.start(SplashActivity.class);
        wait(phone, 2);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        while (true) {
            show(phone);
            System.out.print("> ");
            System.out.flush();
            String line = in.readLine();
            if (line == null || line.trim().equals("quit")) {
                return;
            }
            line = line.trim();
            try {
                if (line.startsWith("tap ")) {
                    phone.tap(line.substring(4));
                } else if (line.startsWith("type ") && line.contains(" = ")) {
                    phone.type(line.substring(5, line.indexOf(" = ")), line.substring(line.indexOf(" = ") + 3));
                } else if (line.equals("back")) {
                    phone.back();
                } else if (line.startsWith("wait")) {
                    wait(phone, line.length() > 5 ? Integer.parseInt(line.substring(5)) : 1);
                } else {
                    System.out.println("commands: tap TEXT | type HINT = TEXT | back | wait SECONDS | quit");
                }
            } catch (RuntimeException | AssertionError e) {
                System.out.println("! " + e.getMessage());
            }
            wait(phone, 1);
        }
    }

    /** Lets the app run for a while: the main looper's clock and real time (for the servers) advance. */
    private static void wait(Phone phone, int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Host.settle(100);
            phone.follow();
        }
    }

    private static void show(Phone phone) throws Exception {
        Activity activity = phone.current();
        System.out.println("== " + (activity == null ? "(no screen)" : activity.getClass().getSimpleName())
                + (phone.dialog() != null ? " + dialog" : ""));
        for (String text : phone.texts()) {
            System.out.println("  " + text.replace("\n", " "));
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        while (!phone.external.isEmpty()) {
            System.out.println("  (to another app) " + phone.external.remove(0));
        }
        View screen = activity.getWindow().getDecorView();
        if (screen.getWidth() > 0 && screen.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            if (phone.dialog() != null) {
                View dialog = phone.dialog().getWindow().getDecorView();
                Canvas canvas = new Canvas(bitmap);
                canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
                dialog.draw(canvas);
            }
            try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
