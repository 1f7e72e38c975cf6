/*
 * Shows one homework, message or circular entry as a detail screen, filled either from separate
 * intent extras or from a JSON payload. onCreate binds every view through hmcInit first, then
 * checks for a "result" extra: if it is present, setDataFromNotification parses its JSON, and
 * otherwise setDataFromActivity reads the separate keys. Both paths write the shared date,
 * details, sent_by and attachments fields and apply one rule: a row is hidden when its text is
 * missing or at most two characters long. A longer attachments value makes the download link open
 * AttachmentFragment inside the hidden fragment container, and EndFragment hides that container
 * again.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.garnedor.intellinectsschool.stxaviers.Constants;
import com.garnedor.intellinectsschool.stxaviers.DrawablePainter;
import com.garnedor.intellinectsschool.stxaviers.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SecureHMCDetailsActivity extends AppCompatActivity {

    TextView tv_header,
            tv_title,
            tv_date,
            tv_details,
            tv_sent_by,
            tv_download;

    /**
     * Filled by whichever data path runs; attachments is also captured by the download click
     * listener.
     */
    String date, details, sent_by, attachments;

    /**
     * Row containers shown or hidden per field, so an empty field removes its whole row rather
     * than leaving a blank label.
     */
    LinearLayout hmc_date,
            hmc_details,
            hmc_sent_by,
            hmc_download;

    /**
     * Icons 1, 2 and 4 get fixed drawables in hmcInit; the data paths choose icon 3 according to
     * the entry type.
     */
    ImageView iv_hmc_icon_1,
            iv_hmc_icon_2,
            iv_hmc_icon_3,
            iv_hmc_icon_4;

    LinearLayout fragment_parent;

//    Notification
    String standard, division, schoolID;

    Bundle bundleFirebase;
    /**
     * Created in onCreate before either data path runs, because setDataFromNotification logs
     * events through it.
     */
    FirebaseAnalytics analytics;
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_hmc_details);

        new DrawablePainter(this).paintDrawables();
        analytics = FirebaseAnalytics.getInstance(this);

        // Views must be bound here, before either data path, because both write straight into
        // these fields.
        hmcInit();

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // A non-null "result" string selects the JSON path; without it the caller is expected
            // to pass header, title and the other fields as separate keys.
            String data = extras.getString("result",null);
            Log.e("NOTIFICATION",extras.toString());

            if(data != null){
                // If the JSON lacks a key read with getString, the JSONException lands in this
                // catch and every step after the failing read is skipped, so later rows keep their
                // layout defaults.
                try{
                    Log.e("NOTIFICATION",extras.toString());
                    setDataFromNotification(extras);
                }
                catch (JSONException e){
                    e.printStackTrace();
                }

            }
            else{
               setDataFromActivity(extras);
            }
        }

    }

    /**
     * Reads each value from its own extra key, and a missing key yields null, which hides the
     * matching row. Example: a details value "Read chapter" has 12 characters, so the details row
     * is shown with that text, while "ok" has 2 characters and hides the row.
     */
    private void setDataFromActivity(Bundle extras){

        String header = extras.getString("header",null);
        String title = extras.getString("title",null);
        date = extras.getString("date",null);
        details = extras.getString("details",null);
        sent_by = extras.getString("sent_by",null);
        attachments = extras.getString("attachments",null);

        tv_header.setText(header);

        tv_title.setText(title);

        // Null or a length from 0 to 2 hides the row; the same test is repeated for details,
        // sent_by and attachments.
        if (date == null || date.length() <= 2) {
            hmc_date.setVisibility(View.GONE);
        }else {
            hmc_date.setVisibility(View.VISIBLE);
            tv_date.setText(date);
        }

        if (details == null || details.length() <= 2) {
            hmc_details.setVisibility(View.GONE);
        }else {
            hmc_details.setVisibility(View.VISIBLE);
            tv_details.setText(details);
        }

        if (sent_by == null || sent_by.length() <= 2) {
            hmc_sent_by.setVisibility(View.GONE);
        }else {
            hmc_sent_by.setVisibility(View.VISIBLE);
            tv_sent_by.setText(sent_by);
            // The match is case-sensitive: a header containing "Homework" gets the subject icon,
            // and any other header gets the user icon.
            if(header.contains("Homework"))
                iv_hmc_icon_3.setImageDrawable(Constants.SUBJECT_ICON);
            else
                iv_hmc_icon_3.setImageDrawable(Constants.USER_ICON);
        }

        if (attachments == null || attachments.length() <= 2) {
            hmc_download.setVisibility(View.GONE);
        }else {
            hmc_download.setVisibility(View.VISIBLE);
            // The new listener keeps the current attachments string, so the tap downloads exactly
            // what was shown at this point.
            tv_download.setOnClickListener(new downloadAttachments(attachments));
        }

    }

    /**
     * Parses the "result" extra as a JSON object. Every getString here throws JSONException when
     * its key is absent, so the payload must carry alert, attachment, schoolId, standard,
     * division, date and content, plus sent_by or title for the alert types that read them.
     */
    @SuppressLint("SetTextI18n")
    private void setDataFromNotification(Bundle extras) throws JSONException {
        String data = extras.getString("result");
        JSONObject obj = new JSONObject(data);
        // The alert value, compared ignoring case, decides the title text, where the sender comes
        // from, icon 3 and the analytics event.
        String key = obj.getString("alert");

        Log.e("json",key + " " + obj);
        attachments = obj.getString("attachment");
        schoolID = obj.getString("schoolId");

        if (obj.getString("standard") != null)
            standard = obj.getString("standard");


        // Division text "null", in any letter case, becomes empty; any other value gets a " - "
        // prefix. Example: alert "Homework", standard "5" and division "B" give the title
        // "Homework for 5 - B" and the header "Homework Details"; with division "null" the title
        // is "Homework for 5".
        if (obj.getString("division") != null){
            division = obj.getString("division");
            if(division.equalsIgnoreCase("null"))
                division = "";
            else division = " - " + obj.getString("division");
        }
        else division = "";

        tv_title.setText(key + " for " + standard + division);
        tv_header.setText(key + " Details");

        date = obj.getString("date");
        details = obj.getString("content");


        if (date.length() <= 2 || date == null) {
            hmc_date.setVisibility(View.GONE);
        }else {
            hmc_date.setVisibility(View.VISIBLE);
            tv_date.setText(date);
        }

        if (details.length() <= 2 || details == null) {
            hmc_details.setVisibility(View.GONE);
        }else {
            hmc_details.setVisibility(View.VISIBLE);
            tv_details.setText(details);
        }

        // Messages and homework show the sender from "sent_by" with the user icon. Circulars reuse
        // the sender row for the "title" value with the subject icon. Any other alert hides the
        // row without reading either key.
        if(key.equalsIgnoreCase("message") || key.equalsIgnoreCase("homework")){
            hmc_sent_by.setVisibility(View.VISIBLE);
            sent_by = obj.getString("sent_by");

            if (sent_by.length() <= 2 || sent_by == null) {
                hmc_sent_by.setVisibility(View.GONE);
            }else {
                hmc_sent_by.setVisibility(View.VISIBLE);
                tv_sent_by.setText(sent_by);
            }
            iv_hmc_icon_3.setImageDrawable(Constants.USER_ICON);
        }
        else if(key.equalsIgnoreCase("circular")){
            hmc_sent_by.setVisibility(View.VISIBLE);
            sent_by = obj.getString("title");

            if (sent_by.length() <= 2 || sent_by == null) {
                hmc_sent_by.setVisibility(View.GONE);
            }else {
                hmc_sent_by.setVisibility(View.VISIBLE);
                tv_sent_by.setText(sent_by);
            }
            iv_hmc_icon_3.setImageDrawable(Constants.SUBJECT_ICON);
        }
        else {
            hmc_sent_by.setVisibility(View.GONE);
        }


        if (attachments == null || attachments.length() <= 2) {
            hmc_download.setVisibility(View.GONE);
        }else {
            hmc_download.setVisibility(View.VISIBLE);
            tv_download.setOnClickListener(new downloadAttachments(attachments));
        }

        // Each of the three alert types logs its own event and uses the same name for item id,
        // item name and content type; any other alert logs nothing.
        if (key.equalsIgnoreCase("message")) {
            bundleFirebase = new Bundle();
            bundleFirebase.putString(FirebaseAnalytics.Param.ITEM_ID,"MessageNotificationReceived");
            bundleFirebase.putString(FirebaseAnalytics.Param.ITEM_NAME,"MessageNotificationReceived");
            bundleFirebase.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"MessageNotificationReceived");
            analytics.logEvent("MessageNotificationReceived",bundleFirebase);
            analytics.setAnalyticsCollectionEnabled(true);
            // Both session settings are in milliseconds: 2000 is two seconds and 300000 is five
            // minutes.
            analytics.setMinimumSessionDuration(2000);
            analytics.setSessionTimeoutDuration(300000);
        }

        else if (key.equalsIgnoreCase("homework")){
            bundleFirebase = new Bundle();
            bundleFirebase.putString(FirebaseAnalytics.Param.ITEM_ID,"HomeworkNotificationReceived");
            bundleFirebase.putString(FirebaseAnalytics.Param.ITEM_NAME,"HomeworkNotificationReceived");
            bundleFirebase.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"HomeworkNotificationReceived");
            analytics.logEvent("HomeworkNotificationReceived",bundleFirebase);
            analytics.setAnalyticsCollectionEnabled(true);
            analytics.setMinimumSessionDuration(2000);
            analytics.setSessionTimeoutDuration(300000);
        }

        else if (key.equalsIgnoreCase("circular")){
            bundleFirebase = new Bundle();
            bundleFirebase.putString(FirebaseAnalytics.Param.ITEM_ID,"CircularNotificationReceived");
            bundleFirebase.putString(FirebaseAnalytics.Param.ITEM_NAME,"CircularNotificationReceived");
            bundleFirebase.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"CircularNotificationReceived");
            analytics.logEvent("CircularNotificationReceived",bundleFirebase);
            analytics.setAnalyticsCollectionEnabled(true);
            analytics.setMinimumSessionDuration(2000);
            analytics.setSessionTimeoutDuration(300000);
        }
    }

    /**
     * Click listener bound to one attachments string. Each tap shows the container and replaces
     * whatever sits in fragment_container with a new AttachmentFragment, which receives the string
     * under the "downloadAbles" argument key.
     */
    private class downloadAttachments implements View.OnClickListener{

        String attachmentName;
        downloadAttachments(String attachmentName){
            this.attachmentName = attachmentName;
        }

        @Override
        public void onClick(View v) {
            fragment_parent.setVisibility(View.VISIBLE);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            AttachmentFragment fragment = new AttachmentFragment();
            Bundle bundle = new Bundle();
            bundle.putString("downloadAbles", attachmentName);
            fragment.setArguments(bundle);
            // replace removes the fragments already added to this container, so repeated taps
            // leave only the newest AttachmentFragment.
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Binds all views and sets the three fixed icons. It also adds the underline flag to the
     * download text's existing paint flags and keeps the fragment container hidden until a
     * download tap.
     */
    private void hmcInit(){
        tv_header = (TextView) findViewById(R.id.header_text);
        tv_date = (TextView) findViewById(R.id.date);
        tv_details = (TextView) findViewById(R.id.details);
        tv_sent_by = (TextView) findViewById(R.id.sent_by);
        tv_download = (TextView) findViewById(R.id.download);
        tv_download.setPaintFlags(tv_download.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_title = (TextView) findViewById(R.id.hmc_title);

        hmc_date = (LinearLayout) findViewById(R.id.hmc_date);
        hmc_details = (LinearLayout) findViewById(R.id.hmc_details);
        hmc_sent_by = (LinearLayout) findViewById(R.id.hmc_sent_by);
        hmc_download = (LinearLayout) findViewById(R.id.hmc_download);

        iv_hmc_icon_1 = (ImageView) findViewById(R.id.hmc_icon_1);
        iv_hmc_icon_2 = (ImageView) findViewById(R.id.hmc_icon_2);
        iv_hmc_icon_3 = (ImageView) findViewById(R.id.hmc_icon_3);
        iv_hmc_icon_4 = (ImageView) findViewById(R.id.hmc_icon_4);
        iv_hmc_icon_1.setImageDrawable(Constants.CALENDER_ICON);
        iv_hmc_icon_2.setImageDrawable(Constants.DESCRIPTION_ICON);
        iv_hmc_icon_4.setImageDrawable(Constants.DOWNLOAD_ICON);

        fragment_parent = (LinearLayout) findViewById(R.id.fragment_container_parent);
        fragment_parent.setVisibility(View.GONE);
    }

    /**
     * Only the container's visibility changes; the fragment stays attached, and the next download
     * tap replaces it.
     */
    public void EndFragment(View view) {
        fragment_parent.setVisibility(View.GONE);
    }

    /**
     * Runs the normal back handling and then finish, so this screen closes either way.
     */
    public void BackToPrevious(View view) {
        onBackPressed();
        finish();
    }

}
