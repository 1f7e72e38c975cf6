/*
 * Returns a device identifier string: the telephony device ID when the phone-state permission is
 * granted and that ID is non-null, otherwise the Settings.Secure ANDROID_ID.
 */
package com.garnedor.intellinectsschool.stxaviersfort.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.garnedor.intellinectsschool.stxaviers.fcm.GarnedorApp;

public class DeviceID {

    @SuppressLint("HardwareIds")
    public static String getDeviceId() {
        String deviceId;
        // Reading the telephony ID without READ_PHONE_STATE throws a SecurityException, so without
        // the grant the ANDROID_ID path is taken instead.
        if (ContextCompat.checkSelfPermission(GarnedorApp.getAppContext(), Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED) {
            final TelephonyManager mTelephony = (TelephonyManager) GarnedorApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            // The telephony ID can be null, for example on devices without phone hardware, which
            // also falls back to ANDROID_ID.
            if (mTelephony.getDeviceId() != null) {
                deviceId = mTelephony.getDeviceId();
            } else {
                deviceId = Settings.Secure.getString(GarnedorApp.getAppContext().getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        } else {
            deviceId = Settings.Secure.getString(GarnedorApp.getAppContext().getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }


}
