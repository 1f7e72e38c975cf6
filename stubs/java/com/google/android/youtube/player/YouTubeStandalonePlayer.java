package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the YouTube Android player API (served by no registry; the player is the YouTube
 * app). It builds the intent that asks the YouTube app to play a video and reads the result that
 * app hands back.
 */
public class YouTubeStandalonePlayer {
    public static final String ACTION_PLAY = "com.google.android.youtube.player.PLAY";
    public static final String EXTRA_VIDEO_ID = "video_id";
    public static final String EXTRA_DEVELOPER_KEY = "developer_key";
    public static final String EXTRA_INITIALIZATION_RESULT = "initialization_result";
    static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId) {
        return new Intent(ACTION_PLAY)
                .setPackage(YOUTUBE_PACKAGE)
                .putExtra(EXTRA_VIDEO_ID, videoId)
                .putExtra(EXTRA_DEVELOPER_KEY, developerKey);
    }

    /** The player's result; without one the YouTube app was not there to answer. */
    public static YouTubeInitializationResult getReturnedInitializationResult(Intent data) {
        String name = data == null ? null : data.getStringExtra(EXTRA_INITIALIZATION_RESULT);
        return name == null ? YouTubeInitializationResult.SERVICE_MISSING : YouTubeInitializationResult.valueOf(name);
    }
}
