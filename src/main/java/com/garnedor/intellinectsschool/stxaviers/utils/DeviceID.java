/*
 * Returns a device identifier: the telephony device ID when READ_PHONE_STATE is granted and that
 * ID is non-null, otherwise the Settings.Secure ANDROID_ID. Every lookup goes through
 * GarnedorApp's application context.
 */
package com.garnedor.intellinectsschool.stxaviers.utils;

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
        if (ContextCompat.checkSelfPermission(GarnedorApp.getAppContext(),
            Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

            TelephonyManager tm = (TelephonyManager) GarnedorApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId is queried twice, once for the null test and once for the returned
            // value.
            if(tm.getDeviceId()!=null)
            {
                return tm.getDeviceId();
            }
            else
            {
                 // Falls back to ANDROID_ID when telephony reports no ID, the same value the
                 // no-permission branch below returns.
                 return Settings.Secure.getString(GarnedorApp.getAppContext().getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            }

        }
        else
        {
           return  Settings.Secure.getString(GarnedorApp.getAppContext().getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        }
    }

}
