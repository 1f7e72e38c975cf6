/*
 * Routes a navigation title to the screen that serves it. LaunchIntent logs a Firebase Analytics
 * event named after the title, strips the title's spaces and switches on the result. Most cases
 * look up a facility record by name and open the feature's activity only when that record is
 * active and lists the user's stored board and class; otherwise they open
 * NativeWebViewAdvertisement with the record's details text. Check_class_details does the board
 * and class match and reads the con field that LaunchIntent sets first.
 */
package com.garnedor.intellinectsschool.stxaviers.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.garnedor.intellinectsschool.stxaviers.Constants;
import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.activities.BusTrackingActivity;
import com.garnedor.intellinectsschool.stxaviers.activities.NativeWebViewAdvertisement;
import com.garnedor.intellinectsschool.stxaviers.activities.SecureEvaluationActivity;
import com.garnedor.intellinectsschool.stxaviers.activities.SecureLearningActivity;
import com.garnedor.intellinectsschool.stxaviers.activities.TickectHelpActivity;
import com.garnedor.intellinectsschool.stxaviers.activities.WebViewActivity;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.FacilityDataSource;
import com.garnedor.intellinectsschool.stxaviers.models.FacilityDetails;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntentManager {


    /**
     * Assigned on each LaunchIntent call and read by Check_class_details, so Check_class_details
     * only works after LaunchIntent has set it.
     */
    private Context con;




    /**
     * intenttitle must be non-null. Spaces are removed before both the class name and the switch,
     * so "Class Timetable" and "ClassTimetable" reach the same case. A title that matches no case
     * still logs its event and opens the data source, but launches nothing.
     */
    public void LaunchIntent(Context context, String intenttitle)
    {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle;
        con = context;
        // Default target by convention: package + ".activities.Secure" + spaceless title +
        // "Activity". For example "Class Timetable" gives
        // <package>.activities.SecureClassTimetableActivity, so every case that starts this name
        // needs a matching activity in the package.
        String activityClass =context.getPackageName()+".activities.Secure"+intenttitle.replaceAll(" ","")+"Activity";




        FacilityDetails facilityDetails;
        // Opened once with the caller's context; most cases below query through it.
        FacilityDataSource dataSource=new FacilityDataSource();
        dataSource.open(con);

        // Logged before the switch, so every call is recorded even when the title matches nothing.
        bundle = new Bundle();
        // The event name, for example "nav_ClassTimetableActivity" for "Class Timetable", is used
        // as item id, item name and content type alike.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "nav_" + intenttitle.replaceAll(" ", "") + "Activity");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "nav_" + intenttitle.replaceAll(" ", "") + "Activity");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "nav_" + intenttitle.replaceAll(" ", "") + "Activity");
        firebaseAnalytics.logEvent("nav_" + intenttitle.replaceAll(" ", "") + "Activity", bundle);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // Both durations are in milliseconds: a 2-second minimum session and a 5-minute timeout,
        // reapplied on every call.
        firebaseAnalytics.setMinimumSessionDuration(2000);
        firebaseAnalytics.setSessionTimeoutDuration(300000);
        Log.e("switch", intenttitle.replaceAll(" ",""));
        // Only spaces are removed and hyphens survive, so "Help - Ticket" becomes "Help-Ticket"
        // and matches that case, while "Help Ticket" matches nothing.
        switch (intenttitle.replaceAll(" ","")) {
            case "News":

                 // The returned record is used right away, so the lookup must find a record for
                 // each name used in this switch.
                 facilityDetails =dataSource.getFacilityByName(context,"News");

                // Both conditions must hold: the facility is switched on ("1") and the user's
                // board and class appear in its class details. Any other active value, such as
                // "0", goes to the fallback.
                if(facilityDetails.getActive().equals("1") && Check_class_details(facilityDetails.getClass_details())) {
                    Intent newsIntent = new Intent();
                    // The target is named by a string, so a misnamed activity only fails when
                    // startActivity runs, with ActivityNotFoundException.
                    newsIntent.setClassName(con, activityClass);
                    con.startActivity(newsIntent);
                }
                else
                {
                    // The fallback screen shows the facility's details text. setFlags replaces all
                    // flags with NO_ANIMATION and addFlags then adds SINGLE_TOP, so this order
                    // keeps both.
                    Intent messageIntent = new Intent(con,NativeWebViewAdvertisement.class);
                    messageIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    messageIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    messageIntent.putExtra("static_text_to_display",facilityDetails.getDetails());
                    messageIntent.putExtra("static_page_header", "News");
                    messageIntent.putExtra("static_quiz_header", "News");
                    // Every fallback in this switch passes the same academics icon.
                    messageIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                    con.startActivity(messageIntent);
                }
                break;

            case "Events":

                 // This case and Messages query through a new FacilityDataSource instead of the
                 // one opened above, and use the singular name "Event".
                 facilityDetails =new FacilityDataSource().getFacilityByName(context,"Event");
                if(facilityDetails.getActive().equals("1") && Check_class_details(facilityDetails.getClass_details())) {
                    Intent newsIntent = new Intent();
                    newsIntent.setClassName(con, activityClass);
                    con.startActivity(newsIntent);
                }
                else
                {
                    Intent messageIntent = new Intent(con,NativeWebViewAdvertisement.class);
                    messageIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    messageIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    messageIntent.putExtra("static_text_to_display",facilityDetails.getDetails());
                    messageIntent.putExtra("static_page_header", "Event");
                    messageIntent.putExtra("static_quiz_header", "Event");
                    messageIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                    con.startActivity(messageIntent);
                }
                break;

            case "Messages":

                // The facility name is the singular "Message", unlike the title.
                facilityDetails =new FacilityDataSource().getFacilityByName(context,"Message");
                if(facilityDetails.getActive().equals("1") && Check_class_details(facilityDetails.getClass_details())) {
                    Intent newsIntent = new Intent();
                    newsIntent.setClassName(con, activityClass);
                    con.startActivity(newsIntent);
                }
                else
                {
                    Intent messageIntent = new Intent(con,NativeWebViewAdvertisement.class);
                    messageIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    messageIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    messageIntent.putExtra("static_text_to_display",facilityDetails.getDetails());
                    messageIntent.putExtra("static_page_header", "Message");
                    messageIntent.putExtra("static_quiz_header", "Message");
                    messageIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                    con.startActivity(messageIntent);
                }
                break;

            case "Homework":
                 facilityDetails =dataSource.getFacilityByName(context,"Homework");

                if(facilityDetails.getActive().equals("1") && Check_class_details(facilityDetails.getClass_details())) {
                    Intent newsIntent = new Intent();
                    newsIntent.setClassName(con, activityClass);
                    con.startActivity(newsIntent);
                }
                else
                {
                    Intent messageIntent = new Intent(con,NativeWebViewAdvertisement.class);
                    messageIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    messageIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    messageIntent.putExtra("static_text_to_display",facilityDetails.getDetails());
                    messageIntent.putExtra("static_page_header", "Homework");
                    messageIntent.putExtra("static_quiz_header", "Homework");
                    messageIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                    con.startActivity(messageIntent);
                }
                break;

            // Opens SecureStudentProfileActivity without any facility or class check.
            case "StudentProfile":
                  Intent profileIntent = new Intent();
                  profileIntent.setClassName(con, activityClass);
                  con.startActivity(profileIntent);
                break;

            case "Circulars":
                    // The facility name is the singular "Circular", while activityClass keeps the
                    // title and resolves to SecureCircularsActivity.
                    facilityDetails =dataSource.getFacilityByName(context,"Circular");

                if(facilityDetails.getActive().equals("1") && Check_class_details(facilityDetails.getClass_details())) {
                    Intent newsIntent = new Intent();
                    newsIntent.setClassName(con, activityClass);
                    con.startActivity(newsIntent);
                }
                else
                {
                    Intent messageIntent = new Intent(con,NativeWebViewAdvertisement.class);
                    messageIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    messageIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    messageIntent.putExtra("static_text_to_display",facilityDetails.getDetails());
                    messageIntent.putExtra("static_page_header", "Circular");
                    messageIntent.putExtra("static_quiz_header", "Circular");
                    messageIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                    con.startActivity(messageIntent);
                }
                break;

            case "ClassTimetable":

                 // Facility names with spaces are passed as stored, such as "Class Timetable",
                 // while the activity name uses the spaceless form.
                 facilityDetails =dataSource.getFacilityByName(context,"Class Timetable");

                if(facilityDetails.getActive().equals("1") && Check_class_details(facilityDetails.getClass_details())) {
                    Intent newsIntent = new Intent();
                    newsIntent.setClassName(con, activityClass);
                    con.startActivity(newsIntent);
                }
                else
                {
                    Intent messageIntent = new Intent(con,NativeWebViewAdvertisement.class);
                    messageIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    messageIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    messageIntent.putExtra("static_text_to_display",facilityDetails.getDetails());
                    messageIntent.putExtra("static_page_header", "Class Timetable");
                    messageIntent.putExtra("static_quiz_header", "Class Timetable");
                    messageIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                    con.startActivity(messageIntent);
                }
                break;

            case "ExamTimetable":

                 facilityDetails =dataSource.getFacilityByName(context,"Exam Timetable");

                if(facilityDetails.getActive().equals("1") && Check_class_details(facilityDetails.getClass_details())) {
                    Intent newsIntent = new Intent();
                    newsIntent.setClassName(con, activityClass);
                    con.startActivity(newsIntent);
                }
                else
                {
                    Intent messageIntent = new Intent(con,NativeWebViewAdvertisement.class);
                    messageIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    messageIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    messageIntent.putExtra("static_text_to_display",facilityDetails.getDetails());
                    messageIntent.putExtra("static_page_header", "Exam Timetable");
                    messageIntent.putExtra("static_quiz_header", "Exam Timetable");
                    messageIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                    con.startActivity(messageIntent);
                }
                break;

            case "Attendance":

                 // Here the title and the facility name are the same, so the lookup key and the
                 // activity suffix match.
                 facilityDetails =dataSource.getFacilityByName(context,"Attendance");

                if(facilityDetails.getActive().equals("1") && Check_class_details(facilityDetails.getClass_details())) {
                    Intent newsIntent = new Intent();
                    newsIntent.setClassName(con, activityClass);
                    con.startActivity(newsIntent);
                }
                else
                {
                    Intent messageIntent = new Intent(con,NativeWebViewAdvertisement.class);
                    messageIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    messageIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    messageIntent.putExtra("static_text_to_display",facilityDetails.getDetails());
                    messageIntent.putExtra("static_page_header", "Attendance");
                    messageIntent.putExtra("static_quiz_header", "Attendance");
                    messageIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                    con.startActivity(messageIntent);
                }
                break;

            case "Evaluation":

                 facilityDetails = dataSource.getFacilityByName(context,"Evaluation");

                if(facilityDetails.getActive().equals("1") && Check_class_details(facilityDetails.getClass_details())) {
                    // Unlike most cases, the target class is named directly and the facility's
                    // link goes along as the "link" extra.
                    Intent newsIntent = new Intent(con, SecureEvaluationActivity.class);
                    newsIntent.putExtra("link", facilityDetails.getLink());
                    con.startActivity(newsIntent);
                }
                else
                {
                    Intent messageIntent = new Intent(con,NativeWebViewAdvertisement.class);
                    messageIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    messageIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    messageIntent.putExtra("static_text_to_display",facilityDetails.getDetails());
                    messageIntent.putExtra("static_page_header", "Evaluation");
                    messageIntent.putExtra("static_quiz_header", "Evaluation");
                    messageIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                    con.startActivity(messageIntent);
                }
                break;

            case "Learning":

                 // The facility is stored as "Learning Management", but the fallback headers show
                 // just "Learning".
                 facilityDetails =dataSource.getFacilityByName(context,"Learning Management");

                if(facilityDetails.getActive().equals("1") && Check_class_details(facilityDetails.getClass_details())) {
                    Intent newsIntent = new Intent(con, SecureLearningActivity.class);
                    Log.e("link learning","learning"+ facilityDetails.getLink());
                    newsIntent.putExtra("link", facilityDetails.getLink());
                    con.startActivity(newsIntent);
                }
                else
                {
                    Intent messageIntent = new Intent(con,NativeWebViewAdvertisement.class);
                    messageIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    messageIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    messageIntent.putExtra("static_text_to_display",facilityDetails.getDetails());
                    messageIntent.putExtra("static_page_header", "Learning");
                    messageIntent.putExtra("static_quiz_header", "Learning");
                    messageIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                    con.startActivity(messageIntent);
                }
                break;

            case "Library":

                  // The facility is "Library Management"; on success activityClass resolves to
                  // SecureLibraryActivity.
                  facilityDetails =dataSource.getFacilityByName(context,"Library Management");

                if(facilityDetails.getActive().equals("1") && Check_class_details(facilityDetails.getClass_details())) {
                    Intent newsIntent = new Intent();
                    newsIntent.setClassName(con, activityClass);
                    con.startActivity(newsIntent);
                }
                else
                {
                    Intent messageIntent = new Intent(con,NativeWebViewAdvertisement.class);
                    messageIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    messageIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    messageIntent.putExtra("static_text_to_display",facilityDetails.getDetails());
                    messageIntent.putExtra("static_page_header", "Library");
                    messageIntent.putExtra("static_quiz_header", "Library");
                    messageIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                    con.startActivity(messageIntent);
                }
                break;

            case "BusTracking":
                // Bus tracking opens directly, with no facility lookup.
                Intent busIntent = new Intent(con, BusTrackingActivity.class);
                con.startActivity(busIntent);
                break;

            case "Quiz":

                  facilityDetails = dataSource.getFacilityByName(context,"Quiz");

                // On success activityClass resolves to SecureQuizActivity; the fallback uses
                // "Quiz" for both headers.
                if(facilityDetails.getActive().equals("1") && Check_class_details(facilityDetails.getClass_details())) {
                    Intent newsIntent = new Intent();
                    newsIntent.setClassName(con, activityClass);
                    con.startActivity(newsIntent);
                }
                else
                {
                     Intent messageIntent = new Intent(con,NativeWebViewAdvertisement.class);
                     messageIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                     messageIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                     messageIntent.putExtra("static_text_to_display",facilityDetails.getDetails());
                     messageIntent.putExtra("static_page_header", "Quiz");
                     messageIntent.putExtra("static_quiz_header", "Quiz");
                     messageIntent.putExtra("native_web_view_image_icon",R.drawable.academics_icon);
                     con.startActivity(messageIntent);
                }
                break;

            case "FAQ":

                // Opens the fixed FAQ_URL in WebViewActivity under the "URL" extra, with no
                // facility check.
                Intent webIntent=new Intent(con,WebViewActivity.class);
                webIntent.putExtra("URL", Constants.FAQ_URL);
                con.startActivity(webIntent);
                break;

            case "Feedback":

                facilityDetails =dataSource.getFacilityByName(context,"Feedback");

                if(facilityDetails.getActive().equals("1") && Check_class_details(facilityDetails.getClass_details())) {
                    Intent newsIntent = new Intent();
                    newsIntent.setClassName(con, activityClass);
                    con.startActivity(newsIntent);
                }
                else
                {
                    Intent messageIntent = new Intent(con,NativeWebViewAdvertisement.class);
                    messageIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    messageIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    messageIntent.putExtra("static_text_to_display",facilityDetails.getDetails());
                    messageIntent.putExtra("static_page_header", "Feedback");
                    messageIntent.putExtra("static_quiz_header", "Feedback");
                    messageIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                    con.startActivity(messageIntent);
                }

                break;

            case "Help-Ticket":
                // Help tickets open directly, with no facility check.
                Intent ticketIntent=new Intent(con,TickectHelpActivity.class);
                con.startActivity(ticketIntent);
                break;
        }

    }


    // True if the stored board and class appear in the facility's class details JSON
    private boolean Check_class_details(String Class_details)
    {
        // Example: with stored schoolBoard "A" and schoolClass "6", the details
        // [{"board":"A","class":["5","6"]}] return true, while [{"board":"B","class":["6"]}]
        // return false because the board differs.
        boolean result=false;
        JSONArray jArray = null;
        try {
            // Class_details must be a JSON array of objects, each with a "board" string and a
            // "class" array of strings; a parse failure or missing key is caught below.
            jArray = new JSONArray(Class_details);

            JSONObject jsonObject = null;
            for (int i = 0; i < jArray.length(); i++) {
                jsonObject = jArray.getJSONObject(i);
                // Reads the "St. Xaviers APP" preferences in mode 0 (private) on every loop pass;
                // missing values default to "".
                SharedPreferences schoolPref=con.getSharedPreferences("St. Xaviers APP",0);
                String schoolClass = schoolPref.getString("schoolClass", "");
                String schoolBoard = schoolPref.getString("schoolBoard", "");
                if(jsonObject.getString("board").equals(schoolBoard)) {

                    JSONArray class_json_array = jsonObject.getJSONArray("class");
                    // The loop keeps going after a match, and result only ever changes from false
                    // to true.
                    for (int j = 0; j < class_json_array.length(); j++) {

                        if (class_json_array.getString(j).equals(schoolClass))
                            result=true;
                    }
                }

            }

        } catch (Exception e) {
            // The error is printed and the method returns the result so far, false unless a match
            // was found before the failure.
            e.printStackTrace();
        }
        return result;
    }



}
