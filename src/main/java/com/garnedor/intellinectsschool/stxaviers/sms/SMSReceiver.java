/*
 * Listens for incoming SMS broadcasts and parses only messages whose sender address contains
 * STXVHS. It pulls a username and password from the text and opens DirectLoginActivity with them.
 * Each broadcast is logged to Firebase Analytics as OTPReceived, and a second event is logged just
 * before the login screen starts. Any parsing error ends in the single catch block, which only
 * logs it.
 */
package com.garnedor.intellinectsschool.stxaviers.sms;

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
     * Created when the receiver object is constructed, so GarnedorApp must already hold its
     * application context by then.
     */
    FirebaseAnalytics analytics=FirebaseAnalytics.getInstance(GarnedorApp.getAppContext());
    /**
     * Reused across the PDU loop; each pass overwrites it.
     */
    SmsMessage currentSMS=null;
    Bundle bundleFirebase;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Logged for every SMS broadcast, before the sender or the text is checked.
        bundleFirebase=new Bundle();
        bundleFirebase.putString(FirebaseAnalytics.Param.ITEM_ID,"OTPReceived");
        bundleFirebase.putString(FirebaseAnalytics.Param.ITEM_NAME,"OTPReceived");
        bundleFirebase.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"OTPReceived");
        analytics.logEvent("OTPReceived",bundleFirebase);
        analytics.setAnalyticsCollectionEnabled(true);
        analytics.setMinimumSessionDuration(2000);
        analytics.setSessionTimeoutDuration(300000);

        Bundle bundle = intent.getExtras();           //---get the SMS message passed in---

        try
        {
            if (bundle != null)
            {

                //---retrieve the SMS message received---
                Object[] pdusObj = (Object[]) bundle.get("pdus");

                for (Object aPdusObj : pdusObj) {

                    // From API 23 (M) the PDU is decoded with the "format" string sent in the same
                    // extras; older releases use the one-argument overload.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String format = bundle.getString("format");
                        currentSMS = SmsMessage.createFromPdu((byte[]) aPdusObj, format);
                    } else {
                        currentSMS = SmsMessage.createFromPdu((byte[]) aPdusObj);
                    }


                    String phoneNumber = currentSMS.getDisplayOriginatingAddress();

                    Log.e("phno", phoneNumber);

                    // Each PDU is tested and parsed on its own, so a message split into several
                    // parts is not joined first. SMS from other senders are skipped after their
                    // address is logged.
                    if (phoneNumber.contains("STXVHS")) {
                        String message = currentSMS.getDisplayMessageBody();
                        // Removing all whitespace lets the keyword offsets below work whatever the
                        // spacing or line breaks.
                        message = message.replaceAll("\\s+","");


                        // Message text from "username" onwards
                        String userNameSub = message.substring(message.indexOf("username"));

                        // 8 is the length of both "username" and "password", so each substring
                        // skips its keyword. For example "username abc password xyz mobile 98"
                        // becomes "usernameabcpasswordxyzmobile98", giving userName "abc" and pas
                        // "xyz". A missing keyword makes indexOf return -1, substring throws, and
                        // the catch block logs it.
                        String userName = userNameSub.substring(8, userNameSub.indexOf("password"));
                        String pas = userNameSub.substring(userNameSub.indexOf("password"));
                        pas = pas.substring(8, pas.indexOf("mobile"));



                        Toast.makeText(context, "Username: " + userName + " Password: " + pas, Toast.LENGTH_LONG).show();

                        Intent messageIntent = new Intent();
                        bundleFirebase=new Bundle();
                        bundleFirebase.putString(FirebaseAnalytics.Param.ITEM_ID,"DirectLoginActivity");
                        bundleFirebase.putString(FirebaseAnalytics.Param.ITEM_NAME,"DirectLoginActivity");
                        bundleFirebase.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"DirectLoginActivity");
                        analytics.logEvent("DirectLoginActivity",bundleFirebase);
                        analytics.setAnalyticsCollectionEnabled(true);
                        analytics.setMinimumSessionDuration(2000);
                        analytics.setSessionTimeoutDuration(300000);
                        // The activity is named by a string built from the package name.
                        // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not
                        // an activity.
                        messageIntent.setClassName(context, context.getPackageName()+".activities.DirectLoginActivity");
                        messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        messageIntent.putExtra("username", userName);
                        messageIntent.putExtra("password", pas);
                        context.startActivity(messageIntent);
                        }

                    }



                }
        } catch (Exception e) {
            // Catches everything from missing extras to text without the keywords; the remaining
            // PDUs of that broadcast are then skipped.
            Log.e("SmsReceiver", "Exception smsReceiver" +e);

        }
    }
}
