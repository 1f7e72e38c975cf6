/*
 * Reports Play services as present: both isGooglePlayServicesAvailable overloads return
 * ConnectionResult.SUCCESS whatever the context or minimum version, so app code that checks before
 * using Google APIs goes ahead.
 */
package com.garnedor.intellinectsschool.stxaviers.testing;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's part: a phone with Play services installed (robolectric.properties enables it). */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    @Implementation
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    @Implementation
    public int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}
