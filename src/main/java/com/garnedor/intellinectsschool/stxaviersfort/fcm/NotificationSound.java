/*
 * Plays the app's bundled raw "notification" sound when a broadcast arrives. On Jelly Bean and
 * later, the sound is skipped while this process is foreground or visible. onReceive picks the
 * branch by API level, foregrounded reads the process importance, and playNotificationSound builds
 * the resource URI and plays it.
 */
package com.garnedor.intellinectsschool.stxaviersfort.fcm;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;

public class NotificationSound extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Jelly Bean and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (!foregrounded())
                playNotificationSound(context);
        } else // Below Jelly Bean
            playNotificationSound(context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean foregrounded() {
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        // Only these two importance levels count as in view, so a background or cached process
        // still plays the sound.
        return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
    }

    public void playNotificationSound(Context context) {
        try {
            Uri alarmSound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/notification");
            Ringtone r = RingtoneManager.getRingtone(context, alarmSound);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
