/*
 * Performs real downloads for what the app hands to DownloadManager in Robolectric tests. enqueue
 * lets the superclass record the request and assign its id. It then posts a main-looper task that
 * fetches the request's URI with its headers, writes the reply to the destination path, and marks
 * the request successful or failed. The task then broadcasts ACTION_DOWNLOAD_COMPLETE with that
 * id. The nested Request shadow lets setDestinationInExternalPublicDir accept any folder.
 */
package com.garnedor.intellinectsschool.stxaviers.testing;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The phone's download manager (Robolectric's only records requests): it fetches each enqueued
 * file, with the request's headers, to the request's destination, then says so with
 * ACTION_DOWNLOAD_COMPLETE, and answers a finished download's type.
 */
@Implements(DownloadManager.class)
public class PhoneDownloads extends ShadowDownloadManager {

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        ShadowRequest download = Shadow.extract(request);
        // The fetch runs only when the main looper next runs its tasks, after enqueue has returned
        // the id, so a receiver waiting for that id hears the broadcast as it would from a real
        // download.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(download.getUri().toString()).openConnection();
                for (Pair<String, String> header : download.getRequestHeaders()) {
                    connection.setRequestProperty(header.first, header.second);
                }
                File target = new File(download.getDestination().getPath());
                target.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream()) {
                    // REPLACE_EXISTING lets a second download to the same path overwrite the file
                    // instead of failing.
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (IOException e) {
                // Any IOException lands here, including an HTTP error status, for which
                // getInputStream throws.
                download.setStatus(DownloadManager.STATUS_FAILED);
            }
            // The broadcast goes out on success and failure alike, so the receiver must read the
            // status to tell them apart.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        });
        return id;
    }

    @Implementation
    protected String getMimeTypeForDownloadedFile(long id) {
        // String.valueOf turns a request with no MIME type into the text "null".
        return String.valueOf(Shadow.<ShadowRequest>extract(getRequest(id)).getMimeType());
    }

    /**
     * The phone gives an app of targetSdk 25 the legacy external storage, where a download may go
     * to any folder (Robolectric's request accepts only the standard public folders).
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File folder = Environment.getExternalStoragePublicDirectory(dirType);
            folder.mkdirs();
            setDestinationFromBase(folder, subPath);
            // Returning the real Request keeps the builder calls chainable.
            return request;
        }
    }
}
