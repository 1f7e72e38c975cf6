package com.solravex.util.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Common set-up of the library's screens.
 */
public class ActivityHelper {

    /**
     * Keeps the screen in portrait, the layout the library's screens are made for.
     */
    public static void configure(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
