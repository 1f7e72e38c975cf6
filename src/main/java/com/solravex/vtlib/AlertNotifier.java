/*
 * Shows a system notification for one alert payload. showAlert first requires a stop id and a
 * vehicle id. It then prepares a tap action that opens VehicleTrackerActivity zoomed to that
 * vehicle and showing only it. Next it passes the payload to the shared AlertManager, which
 * decides whether the stop is selected and supplies title, message and sound and vibrate choices.
 * Any exception ends the call with no notification.
 */
package com.solravex.vtlib;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import org.json.JSONObject;

public class AlertNotifier
{
    private Context context;

    public AlertNotifier(Context context)
    {
        this.context = context;
    }

    public void showAlert(JSONObject alertData)
    {
        try
        {

            // All three fields are optional in the payload; a missing sound name only means no
            // custom sound.
            String stopId = null;
            String deId = null;
            String soundUrl = null;
            if (alertData.has(VTLib.VEHICLE_ID))
            {
                deId = alertData.getString(VTLib.VEHICLE_ID);
            }

            if (alertData.has(VTLib.STOP_ID))
            {
                stopId = alertData.getString(VTLib.STOP_ID);
            }

            if (alertData.has(VTLib.NOTIFICATION_SOUND_FILE))
            {
                soundUrl = alertData.getString(VTLib.NOTIFICATION_SOUND_FILE);
            }

            // A missing or empty stop or vehicle id ends the call before AlertManager is touched,
            // so its last results stay unchanged.
            if (stopId == null || stopId.length() <= 0) return;

            if (deId == null || deId.length() <= 0) return;


            Intent i = new Intent(context, VehicleTrackerActivity.class);


            i.putExtra(VTLib.EXTRA_ZOOM_TO, deId);

            // Example: vehicle V7 gives ZOOMTO V7 and SHOWONLY [V7].
            i.putExtra(VTLib.EXTRA_SHOW_ONLY, "[" + deId + "]");

            // If the activity is already in the task, the activities above it are closed instead
            // of another copy being stacked.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The request code keeps one intent per vehicle, each with its own extras. FLAG_ONE_SHOT
            // makes this intent usable once, so a second tap does nothing.
            PendingIntent pi = PendingIntent.getActivity(context, deId.hashCode(), i, PendingIntent.FLAG_ONE_SHOT);

            AlertManager alertManager = VTLib.getAlertManager();

            // Must run before the getters below, which read the results of this update on the
            // shared instance.
            alertManager.update(alertData);

            // Alerts for stops the user has not selected for this vehicle and direction end here.
            if(!alertManager.hasStopData())
                return;

            String title = alertManager.getTitle();

            String message = alertManager.getMessage();

            // No title has been built for this or any earlier alert, so nothing is shown.
            if (title == null) return;
            NotificationCompat.Builder builder = null;


                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.alert_notification_icon);

                // Auto-cancel removes the notification when tapped; the LED blinks green, 3000 ms
                // on and 3000 ms off.
                builder = new NotificationCompat.Builder(context)
                        .setContentTitle(title).setContentText(message)
                        .setLargeIcon(bm)
                        .setSmallIcon(R.drawable.alert_icon)
                        .setContentIntent(pi)
                        .setAutoCancel(true).setLights(Color.GREEN, 3000, 3000);

            if (alertManager.isSoundEnabled() && soundUrl != null) {
                Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" +soundUrl);
                builder.setSound(soundUri);
            }

            if(alertManager.isVibrateEnabled()) {
                // Android reads the pattern as wait, on, off, on, off in ms: two one-second pulses
                // after a one-second delay.
                long[] pattern = {1000, 1000, 1000, 1000, 1000};
                builder.setVibrate(pattern);
            }

            // The accent color is set only on API 21 and above.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
            {
                builder.setColor(Color.rgb(0x03, 0x55, 0x00));
            }

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The id depends only on the vehicle, so a newer alert for the same vehicle replaces
            // its earlier notification.
            manager.notify(deId.hashCode() + 3000, builder.build());

        }
        catch (Exception e)
        {
            // A JSON error or any other failure is printed and no notification is shown.
            e.printStackTrace();

        }

    }
}
