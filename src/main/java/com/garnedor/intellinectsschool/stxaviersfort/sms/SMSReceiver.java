/*
 * Handles incoming SMS broadcasts by logging an analytics event and decoding each PDU into a
 * message. For senders whose displayed address contains "STXVHS", it pulls a username and password
 * out of the body. The extracted values are shown in a toast and passed as extras to a login
 * activity started by class name. Any exception during decoding or parsing is caught and logged,
 * so a malformed message starts nothing.
 */
package com.garnedor.intellinectsschool.stxaviersfort.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.garnedor.intellinectsschool.stxaviers.fcm.GarnedorApp;

public class SMSReceiver extends BroadcastReceiver {
    /**
     * Obtained once per receiver instance from the application context, not from the context
     * passed to onReceive.
     */
    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(GarnedorApp.getAppContext());
    Bundle bundleFirebase;
    /**
     * Reused across loop iterations, so it only holds the most recently decoded PDU.
     */
    SmsMessage currentSMS = null;


    @Override
    public void onReceive(Context context, Intent intent) {
        bundleFirebase = new Bundle();
        bundleFirebase.putString(FirebaseAnalytics.Param.ITEM_ID, "OTPReceived");
        bundleFirebase.putString(FirebaseAnalytics.Param.ITEM_NAME, "OTPReceived");
        bundleFirebase.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "OTPReceived");
        analytics.logEvent("OTPReceived", bundleFirebase);
        analytics.setAnalyticsCollectionEnabled(true);
        analytics.setMinimumSessionDuration(2000);
        analytics.setSessionTimeoutDuration(300 * 1000);
        String message = "";
        Bundle bundle = intent.getExtras();           //---get the SMS message passed in---
        if (bundle != null) {
            try {
                // "pdus" holds one raw PDU per message segment; if it is absent the loop throws a
                // NullPointerException that the catch below logs.
                Object[] pdusObj = (Object[]) bundle.get("pdus");
                for (Object aPdusObj : pdusObj) {
                    // From API 23 the "format" extra (3GPP or 3GPP2) is passed so the PDU is
                    // decoded with the matching encoding.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String format = bundle.getString("format");
                        currentSMS = SmsMessage.createFromPdu((byte[]) aPdusObj, format);
                    } else {
                        currentSMS = SmsMessage.createFromPdu((byte[]) aPdusObj);
                    }
                    String phoneNumber = currentSMS.getDisplayOriginatingAddress();
                    Log.e("phno", phoneNumber);
                    if (phoneNumber.contains("STXVHS")) {
                        message = currentSMS.getDisplayMessageBody();
                        // Whitespace is removed so the fixed offsets below line up, e.g. "username
                        // abc123 password xyz mobile 98" becomes
                        // "usernameabc123passwordxyzmobile98", where "password" sits at 14, giving
                        // username "abc123" (characters 8 to 14).
                        message = message.replaceAll("\\s+", "");
                        int fromUsername = message.indexOf("username");
                        String userSub = message.substring(fromUsername);
                        int fromPassword = userSub.indexOf("password");
                        // 8 is the length of "username", skipping the keyword itself; if
                        // "username" or "password" is missing, indexOf returns -1 and substring
                        // throws, ending in the catch.
                        userSub = userSub.substring(8, fromPassword);
                        // the password part is looked up after the username position
                        String passSub = message.substring(fromUsername + fromPassword);
                        int fromPass = passSub.indexOf("mobile");
                        // 8 is also the length of "password"; in the example passSub is
                        // "passwordxyzmobile98", "mobile" is at 11, so substring(8, 11) yields
                        // "xyz".
                        passSub = passSub.substring(8, fromPass);

                        Toast.makeText(context, "Username: " + userSub + " Password: " + passSub, Toast.LENGTH_LONG).show();
                        Intent in = new Intent();
                        bundleFirebase = new Bundle();
                        bundleFirebase.putString(FirebaseAnalytics.Param.ITEM_ID, "DirectLoginActivity");
                        bundleFirebase.putString(FirebaseAnalytics.Param.ITEM_NAME, "DirectLoginActivity");
                        bundleFirebase.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "DirectLoginActivity");
                        analytics.logEvent("DirectLoginActivity", bundleFirebase);
                        analytics.setAnalyticsCollectionEnabled(true);
                        analytics.setMinimumSessionDuration(2000);
                        analytics.setSessionTimeoutDuration(300 * 1000);
                        in.setClassName(context, context.getPackageName() + ".activities.DirectLoginActivity");
                        // NEW_TASK is required because the receiver's context is not an activity.
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        in.putExtra("username", userSub);
                        in.putExtra("password", passSub);
                        context.startActivity(in);

                    }
                }
            } catch (Exception e) {
                Log.e("SmsReceiver", "Exception smsReceiver" + e);
            }
        }
    }
}
