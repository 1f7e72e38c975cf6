package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the YouTube player API's start-up result (see YouTubeStandalonePlayer): the user can
 * mend a missing or disabled YouTube app, and the dialog sends them to it in the store.
 */
public enum YouTubeInitializationResult {
    SUCCESS, SERVICE_MISSING, SERVICE_DISABLED, INTERNAL_ERROR;

    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING || this == SERVICE_DISABLED;
    }

    public Dialog getErrorDialog(final Activity activity, int requestCode) {
        final Intent store = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + YouTubeStandalonePlayer.YOUTUBE_PACKAGE));
        return new AlertDialog.Builder(activity)
                .setMessage("The YouTube app is needed to play this video.")
                .setPositiveButton("Get YouTube", (dialog, which) -> activity.startActivity(store))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
