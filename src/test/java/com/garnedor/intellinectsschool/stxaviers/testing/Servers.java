package com.garnedor.intellinectsschool.stxaviers.testing;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * The replacement servers in stubs/servers, started once per test JVM (or found running), and
 * their test hooks: reset to the seed, add or change seed data, write to a realtime database.
 */
public final class Servers {
    private static boolean started;
    private static FileLock lock;

    private Servers() {
    }

    public static synchronized void ensureStarted() {
        if (started) {
            return;
        }
        holdLock();
        if (!answers()) {
            try {
                File script = new File(System.getProperty("user.dir"), "stubs/servers/start.sh");
                Process process = new ProcessBuilder("bash", script.getPath()).inheritIO().start();
                if (process.waitFor() != 0) {
                    throw new IllegalStateException("stubs/servers/start.sh failed");
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot start the replacement servers", e);
            }
        }
        started = true;
    }

    /** One test run at a time uses the servers (their state is shared): held until the JVM exits. */
    private static void holdLock() {
        try {
            FileChannel channel = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "stxaviers-servers.lock"),
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            lock = channel.lock();
        } catch (java.nio.channels.OverlappingFileLockException e) {
            // held already by this JVM (another Robolectric sandbox loaded this class too)
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean answers() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 80), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Restores every replacement server to its seed data. */
    public static void reset() {
        ensureStarted();
        admin("reset", "{}");
    }

    /** POSTs a JSON body to a portal hook: add/&lt;collection&gt;, set, store. */
    public static String admin(String hook, String json) {
        return request("POST", "http://portal.example/__admin/" + hook, json);
    }

    /** Writes a realtime-database node through its REST endpoint, e.g. host stxaviers-fleet.firebaseio.com. */
    public static String rtdb(String method, String host, String path, String json) {
        return request(method, "https://" + host + "/" + path + ".json", json);
    }

    public static String request(String method, String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String reply = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (status >= 400) {
                throw new IllegalStateException(method + " " + url + " -> " + status + " " + reply);
            }
            return reply;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(method + " " + url, e);
        }
    }
}
