/*
 * Shows the signed-in home grid of tiles, fetches the student's secure data once on entry, and
 * routes each tile tap to its screen. onCreate loads the layout and then
 * NewSecureLoginActivityInit, which builds the tile columns, reads the stored profile and calls
 * fetchSecureData. That method blocks the screen with a non-cancelable progress dialog until the
 * chained Network callbacks dismiss it. LaunchNewSecureIntent turns a tile's label into a class
 * name and an index. For most tiles it uses a stored FacilityDetails record and checkClassDetails
 * to choose between the real screen and an information page. Logout wipes the preferences and the
 * local tables, then restarts the app at SplashActivity.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.garnedor.intellinectsschool.stxaviers.Constants;
import com.garnedor.intellinectsschool.stxaviers.DataCallback;
import com.garnedor.intellinectsschool.stxaviers.DrawablePainter;
import com.garnedor.intellinectsschool.stxaviers.Network;
import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.CircularDataSource;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.ClassTimetableDataSource;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.EventDataSource;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.ExamTimetableDataSource;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.FacilityDataSource;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.HomeworkDataSource;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.MessageDataSource;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.NewsDataSource;
import com.garnedor.intellinectsschool.stxaviers.models.FacilityDetails;
import com.garnedor.intellinectsschool.stxaviers.utils.NewSecureLoginLayoutSetter;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every method here that reads preferences uses the same preference file, "St. Xaviers APP", so
 * values written by one method are seen by all the others.
 */
public class NewSecureLoginActivity extends AppCompatActivity {
    LinearLayout linearLayoutParent;
    LinearLayout linearLayoutCol1;
    LinearLayout linearLayoutCol2;
    Context context;
    ProgressDialog progressDialog;
    /**
     * Both header icons get their drawables from Constants in onCreate, and the logout icon is
     * hidden there.
     */
    ImageView iv_back_arrow, iv_logout;
    /**
     * Starts as the text "null", but NewSecureLoginActivityInit replaces it with the stored school
     * id, or with a real null when no id is stored.
     */
    String SCHOOL_ID = "null";
    /**
     * Created in onCreate and reused by LaunchNewSecureIntent and Logout, which both log events
     * through it.
     */
    FirebaseAnalytics analytics;
    /**
     * Replaced with a new Bundle on each tile tap or logout, so no event carries parameters left
     * over from an earlier one.
     */
    Bundle bundleFirebase;
    /**
     * Shared by the tile branches that launch a screen directly; each branch assigns a fresh
     * Intent before starting it.
     */
    Intent intent;
    SharedPreferences sharedPreferences;
    /**
     * Filled from preferences during init with "" as the default; checkClassDetails later
     * overwrites standard with a fresh read, so that method never relies on this cached copy.
     */
    String name, standard, division;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_secure_login);
        // The painter runs before Constants.BACK_ARROW and Constants.LOGOUT_BUTTON are read on the
        // next lines.
        new DrawablePainter(this).paintDrawables();
        analytics = FirebaseAnalytics.getInstance(this);
        iv_back_arrow = (ImageView) findViewById(R.id.back_arrow);
        iv_logout = (ImageView) findViewById(R.id.logout);
        iv_back_arrow.setImageDrawable(Constants.BACK_ARROW);
        iv_logout.setImageDrawable(Constants.LOGOUT_BUTTON);
        // The logout icon stays hidden on this screen, so Logout runs only if something else
        // invokes it.
        iv_logout.setVisibility(View.GONE);
        NewSecureLoginActivityInit();
    }

    /**
     * Must run after setContentView, because it looks up the three tile containers by id and hands
     * them to the layout setter before any data fetch starts.
     */
    private void NewSecureLoginActivityInit() {
        // Stored so that the anonymous callbacks and dialogs can reach the activity without
        // qualifying this.
        context = this;
        sharedPreferences = getSharedPreferences("St. Xaviers APP", MODE_PRIVATE);
        // A missing key gives null here, not the initial text "null".
        SCHOOL_ID = sharedPreferences.getString("key_of_school_id", null);
        linearLayoutParent = (LinearLayout) findViewById(R.id.new_secure_login_layout_parent);
        linearLayoutCol1 = (LinearLayout) findViewById(R.id.new_secure_login_layout_parent_col_1);
        linearLayoutCol2 = (LinearLayout) findViewById(R.id.new_secure_login_layout_parent_col_2);
        NewSecureLoginLayoutSetter nsls = new NewSecureLoginLayoutSetter();
        // The setter fills the parent and the two columns with tiles; each tile's onClick calls
        // LaunchNewSecureIntent with the tile's view.
        nsls.setLayout(this, linearLayoutParent, linearLayoutCol1, linearLayoutCol2);
        SharedPreferences shref = getSharedPreferences("St. Xaviers APP", MODE_PRIVATE);
        // Profile values default to an empty string when no login has stored them yet.
        name = shref.getString("name", "");
        standard = shref.getString("schoolClass", "");
        division = shref.getString("schoolDiv", "");
        // Called last, so the tiles are already on screen behind the progress dialog.
        fetchSecureData();
    }

    /**
     * Runs only when Network.isInternetAvailable reports a connection; otherwise it shows an alert
     * and fetches nothing. In that case the NSL flag is also left unset.
     */
    private void fetchSecureData() {
        if (Network.isInternetAvailable(context)) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(R.string.app_name);
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(true);
            // The dialog is non-cancelable, so the user cannot dismiss it; only
            // dismissProgressDialog closes it, either from a callback below or from onDestroy.
            progressDialog.setCancelable(false);
            progressDialog.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_alert_box, null));
            progressDialog.show();
            SharedPreferences sharedPreferences = getSharedPreferences("St. Xaviers APP", MODE_PRIVATE);
            SharedPreferences.Editor shedit = sharedPreferences.edit();
            // The NSL flag is written with apply, which saves in the background. It is set as soon
            // as the fetch starts, before the server has answered.
            shedit.putBoolean("NSL", true);
            shedit.apply();
            // The profile request comes first, and every other request waits for its callback. A
            // timeout therefore stops the whole chain before any further requests are sent.
            Network.getStudentProfileData(NewSecureLoginActivity.this, new DataCallback() {
                @Override
                public void onSuccess(String result) {
                    // The timeout is found by looking for the substring "Request timeout" in the
                    // result text. Any other text, including an error that lacks that phrase,
                    // counts as success.
                    if (result.contains("Request timeout")) {
                        Toast.makeText(context, "There is an issue with connecting to our server....", Toast.LENGTH_LONG).show();
                        dismissProgressDialog();
                    } else {
                        // These six calls take no callback, so the code does not wait for them;
                        // the dialog can close before they finish.
                        Network.getSecureCirculars(context);
                        Network.getSecureMessages(context);
                        Network.getSecureHomework(context);
                        Network.getClassTimetable(context);
                        Network.getExamTimeTable(context);
                        Network.getAttendance(context);
                        // Only the profile-attendance callback closes the dialog. The spinner
                        // stays up until that request reports back, whatever happens to the six
                        // calls above.
                        Network.getStudentProfileAttendance(NewSecureLoginActivity.this, new DataCallback() {
                            @Override
                            public void onSuccess(@NotNull String result) {
                                dismissProgressDialog();
                            }
                        });
                    }
                }
            });
        } else {
            // The offline alert only closes itself. Nothing is retried, so the user must reopen
            // the screen to fetch again.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("St. Xaviers APP");
            alert.setMessage(R.string.no_internet);
            alert.setIcon(R.drawable.ic_alert_box);
            alert.setCancelable(false);
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.create().show();
        }
    }

    /**
     * The null check covers the offline path, where the dialog is never created. The isShowing
     * check makes repeat calls harmless.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Closing the dialog before super.onDestroy keeps a showing dialog from outliving its
        // activity window, which Android reports as a leaked window.
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Called from each tile with the tapped view; the label inside it, with spaces removed,
     * decides both the analytics event name and the screen. For example, the label "Class
     * Timetable" becomes "ClassTimetable", giving the class name
     * <package>.activities.SecureClassTimetableActivity and the index 6.
     */
    public void LaunchNewSecureIntent(View view) {
        String className;
        TextView tv_label = (TextView) view.findViewById(R.id.nsl_tv);
        int tileIndex = 0;
        // Built before the index is chosen, but used only by the branches that launch by name. For
        // those branches a matching activity must exist, or startActivity throws
        // ActivityNotFoundException.
        className = this.getPackageName() + ".activities." + "Secure" + tv_label.getText().toString().replaceAll(" ", "") + "Activity";
        Log.e("Class name", className);
        bundleFirebase = new Bundle();
        // The same derived name is used as the event name and as its item id, item name and
        // content type, so each tile logs as its own event.
        bundleFirebase.putString(FirebaseAnalytics.Param.ITEM_ID, "Secure" + tv_label.getText().toString().replaceAll(" ", "") + "Activity");
        bundleFirebase.putString(FirebaseAnalytics.Param.ITEM_NAME, "Secure" + tv_label.getText().toString().replaceAll(" ", "") + "Activity");
        bundleFirebase.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Secure" + tv_label.getText().toString().replaceAll(" ", "") + "Activity");
        analytics.logEvent("Secure" + tv_label.getText().toString().replaceAll(" ", "") + "Activity", bundleFirebase);
        analytics.setAnalyticsCollectionEnabled(true);
        // Both durations are in milliseconds: 2000 is two seconds, and 300 * 1000 is 300000, or
        // five minutes.
        analytics.setMinimumSessionDuration(2000);
        analytics.setSessionTimeoutDuration(300 * 1000);
        // This source is opened once and used for most facility lookups below. Cases 1 and 2 make
        // their own unopened instances.
        FacilityDataSource fds = new FacilityDataSource();
        fds.open(this);
        // Map the tapped tile label to the screen it opens
        switch (tv_label.getText().toString().replaceAll(" ", "")) {
            case "Events": {
                tileIndex = 1;
                break;
            }
            case "News": {
                tileIndex = 0;
                break;
            }
            case "Messages": {
                tileIndex = 2;
                break;
            }
            case "Homework": {
                tileIndex = 3;
                break;
            }
            case "StudentProfile": {
                tileIndex = 4;
                break;
            }
            case "Circulars": {
                tileIndex = 5;
                break;
            }
            case "ClassTimetable": {
                tileIndex = 6;
                break;
            }
            case "ExamTimetable": {
                tileIndex = 7;
                break;
            }
            case "Attendance": {
                tileIndex = 8;
                break;
            }
            case "Evaluation": {
                tileIndex = 9;
                break;
            }
            case "Learning": {
                tileIndex = 10;
                break;
            }
            case "Library": {
                tileIndex = 11;
                break;
            }
            case "BusTracking": {
                tileIndex = 12;
                break;
            }
            case "Settings": {
                tileIndex = 13;
                break;
            }
            case "Quiz": {
                tileIndex = 14;
                break;
            }
            case "FAQ": {
                tileIndex = 15;
                break;
            }
            case "Feedback": {
                tileIndex = 16;
                break;
            }
            // Unlike the other labels, this one keeps its hyphen, because only spaces are removed.
            // Case 17 launches an explicit class, so the hyphen never reaches a class name.
            case "Help-Ticket": {
                tileIndex = 17;
                break;
            }
            // An unknown label gives -1, which matches no case in the second switch. Nothing
            // opens, but the analytics event has already been logged.
            default: {
                tileIndex = -1;
                break;
            }
        }
        // Gated tiles follow one pattern. A facility that is active ("1") and allows the student's
        // board and class opens its real screen. Otherwise NativeWebViewAdvertisement opens and
        // shows the facility's details text under the tile's header. Index values do not follow
        // the order of the cases.
        switch (tileIndex) {
            case 0: {
                // The lookup name must match the stored facility's name exactly, for example
                // "News" here and "Class Timetable" in case 6. These names do not always match the
                // tile label.
                FacilityDetails fds_sec_news = fds.getFacilityByName(NewSecureLoginActivity.this, "News");
                // getActive is compared to "1" by calling equals on it, so the record and its
                // active value must be non-null, or this throws.
                if (fds_sec_news.getActive().equals("1")) {
                    // A facility that is active but not offered to this board and class falls
                    // through to the same details page as an inactive one.
                    if (checkClassDetails(fds_sec_news.getClass_details())) {
                        Intent newsIntent = new Intent();
                        newsIntent.setClassName(this, className);
                        startActivity(newsIntent);
                    } else {
                        Intent nativeIntent = new Intent(this, NativeWebViewAdvertisement.class);
                        // NO_ANIMATION opens the page without a transition. SINGLE_TOP reuses the
                        // page if it is already on top instead of stacking a second copy.
                        nativeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        nativeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // The details text comes from the facility record. The header, quiz header
                        // and icon extras are fixed for each tile.
                        nativeIntent.putExtra("static_text_to_display", fds_sec_news.getDetails());
                        nativeIntent.putExtra("static_page_header", "News");
                        nativeIntent.putExtra("static_quiz_header", "News");
                        nativeIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                        startActivity(nativeIntent);
                    }
                } else {
                    Intent nativeIntent = new Intent(this, NativeWebViewAdvertisement.class);
                    nativeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    nativeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    nativeIntent.putExtra("static_text_to_display", fds_sec_news.getDetails());
                    nativeIntent.putExtra("static_page_header", "News");
                    nativeIntent.putExtra("static_quiz_header", "News");
                    nativeIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                    startActivity(nativeIntent);
                }
                break;
            }
            case 6: {
                // This lookup uses the spaced name "Class Timetable", while the class name came
                // from the unspaced label.
                FacilityDetails fds_cls_timetable = fds.getFacilityByName(NewSecureLoginActivity.this, "Class Timetable");
                if (fds_cls_timetable.getActive().equals("1")) {
                    if (checkClassDetails(fds_cls_timetable.getClass_details())) {
                        intent = new Intent();
                        intent.setClassName(this, className);
                        startActivity(intent);
                    } else {
                        Intent nativeIntent = new Intent(this, NativeWebViewAdvertisement.class);
                        nativeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        nativeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        nativeIntent.putExtra("static_text_to_display", fds_cls_timetable.getDetails());
                        nativeIntent.putExtra("static_page_header", "Class Timetable");
                        nativeIntent.putExtra("static_quiz_header", "Class Timetable");
                        nativeIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                        startActivity(nativeIntent);
                    }
                } else {
                    Intent nativeIntent = new Intent(this, NativeWebViewAdvertisement.class);
                    nativeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    nativeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    nativeIntent.putExtra("static_text_to_display", fds_cls_timetable.getDetails());
                    nativeIntent.putExtra("static_page_header", "Class Timetable");
                    nativeIntent.putExtra("static_quiz_header", "Class Timetable");
                    nativeIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                    startActivity(nativeIntent);
                }
                break;
            }
            case 1: {
                // The Events tile looks up the singular facility name "Event", using a new
                // FacilityDataSource instance rather than fds.
                FacilityDetails fds_sec_event = new FacilityDataSource().getFacilityByName(NewSecureLoginActivity.this, "Event");
                if (fds_sec_event.getActive().equals("1")) {
                    if (checkClassDetails(fds_sec_event.getClass_details())) {
                        intent = new Intent();
                        intent.setClassName(this, className);
                        startActivity(intent);
                    } else {
                        Intent nativeIntent = new Intent(this, NativeWebViewAdvertisement.class);
                        nativeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        nativeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        nativeIntent.putExtra("static_text_to_display", fds_sec_event.getDetails());
                        nativeIntent.putExtra("static_page_header", "Event");
                        nativeIntent.putExtra("static_quiz_header", "Event");
                        nativeIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                        startActivity(nativeIntent);
                    }
                } else {
                    Intent nativeIntent = new Intent(this, NativeWebViewAdvertisement.class);
                    nativeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    nativeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    nativeIntent.putExtra("static_text_to_display", fds_sec_event.getDetails());
                    nativeIntent.putExtra("static_page_header", "Event");
                    nativeIntent.putExtra("static_quiz_header", "Event");
                    nativeIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                    startActivity(nativeIntent);
                }
                break;
            }
            case 2: {
                // Likewise, Messages looks up the singular name "Message" through a new instance.
                FacilityDetails fds_sec_msg = new FacilityDataSource().getFacilityByName(NewSecureLoginActivity.this, "Message");
                if (fds_sec_msg.getActive().equals("1")) {
                    if (checkClassDetails(fds_sec_msg.getClass_details())) {
                        intent = new Intent();
                        intent.setClassName(this, className);
                        startActivity(intent);
                    } else {
                        Intent nativeIntent = new Intent(this, NativeWebViewAdvertisement.class);
                        nativeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        nativeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        nativeIntent.putExtra("static_text_to_display", fds_sec_msg.getDetails());
                        nativeIntent.putExtra("static_page_header", "Message");
                        nativeIntent.putExtra("static_quiz_header", "Message");
                        nativeIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                        startActivity(nativeIntent);
                    }
                } else {
                    Intent nativeIntent = new Intent(this, NativeWebViewAdvertisement.class);
                    nativeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    nativeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    nativeIntent.putExtra("static_text_to_display", fds_sec_msg.getDetails());
                    nativeIntent.putExtra("static_page_header", "Message");
                    nativeIntent.putExtra("static_quiz_header", "Message");
                    nativeIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                    startActivity(nativeIntent);
                }
                break;
            }
            case 3: {
                FacilityDetails fds_sec_hmwk = fds.getFacilityByName(NewSecureLoginActivity.this, "Homework");
                if (fds_sec_hmwk.getActive().equals("1")) {
                    if (checkClassDetails(fds_sec_hmwk.getClass_details())) {
                        intent = new Intent();
                        intent.setClassName(this, className);
                        startActivity(intent);
                    } else {
                        Intent nativeIntent = new Intent(this, NativeWebViewAdvertisement.class);
                        nativeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        nativeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        nativeIntent.putExtra("static_text_to_display", fds_sec_hmwk.getDetails());
                        nativeIntent.putExtra("static_page_header", "Homework");
                        nativeIntent.putExtra("static_quiz_header", "Homework");
                        nativeIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                        startActivity(nativeIntent);
                    }
                } else {
                    Intent nativeIntent = new Intent(this, NativeWebViewAdvertisement.class);
                    nativeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    nativeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    nativeIntent.putExtra("static_text_to_display", fds_sec_hmwk.getDetails());
                    nativeIntent.putExtra("static_page_header", "Homework");
                    nativeIntent.putExtra("static_quiz_header", "Homework");
                    nativeIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                    startActivity(nativeIntent);
                }
                break;
            }
            // The student-profile tile skips the facility and class checks and always launches the
            // class named from its label.
            case 4: {
                intent = new Intent();
                intent.setClassName(this, className);
                startActivity(intent);
                break;
            }
            case 5: {
                // The Circulars tile looks up the singular name "Circular".
                FacilityDetails fds_sec_cir = fds.getFacilityByName(NewSecureLoginActivity.this, "Circular");
                if (fds_sec_cir.getActive().equals("1")) {
                    if (checkClassDetails(fds_sec_cir.getClass_details())) {
                        intent = new Intent();
                        intent.setClassName(this, className);
                        startActivity(intent);
                    } else {
                        Intent nativeIntent = new Intent(this, NativeWebViewAdvertisement.class);
                        nativeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        nativeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        nativeIntent.putExtra("static_text_to_display", fds_sec_cir.getDetails());
                        nativeIntent.putExtra("static_page_header", "Circular");
                        nativeIntent.putExtra("static_quiz_header", "Circular");
                        nativeIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                        startActivity(nativeIntent);
                    }
                } else {
                    Intent nativeIntent = new Intent(this, NativeWebViewAdvertisement.class);
                    nativeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    nativeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    nativeIntent.putExtra("static_text_to_display", fds_sec_cir.getDetails());
                    nativeIntent.putExtra("static_page_header", "Circular");
                    nativeIntent.putExtra("static_quiz_header", "Circular");
                    nativeIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                    startActivity(nativeIntent);
                }
                break;
            }
            case 7: {
                FacilityDetails fds_sec_tmtbl = fds.getFacilityByName(NewSecureLoginActivity.this, "Exam Timetable");
                if (fds_sec_tmtbl.getActive().equals("1")) {
                    if (checkClassDetails(fds_sec_tmtbl.getClass_details())) {
                        intent = new Intent();
                        intent.setClassName(this, className);
                        startActivity(intent);
                    } else {
                        Intent nativeIntent = new Intent(this, NativeWebViewAdvertisement.class);
                        nativeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        nativeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        nativeIntent.putExtra("static_text_to_display", fds_sec_tmtbl.getDetails());
                        nativeIntent.putExtra("static_page_header", "Exam Timetable");
                        nativeIntent.putExtra("static_quiz_header", "Exam Timetable");
                        nativeIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                        startActivity(nativeIntent);
                    }
                } else {
                    Intent nativeIntent = new Intent(this, NativeWebViewAdvertisement.class);
                    nativeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    nativeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    nativeIntent.putExtra("static_text_to_display", fds_sec_tmtbl.getDetails());
                    nativeIntent.putExtra("static_page_header", "Exam Timetable");
                    nativeIntent.putExtra("static_quiz_header", "Exam Timetable");
                    nativeIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                    startActivity(nativeIntent);
                }
                break;
            }
            case 8: {
                FacilityDetails fds_sec_attd = fds.getFacilityByName(NewSecureLoginActivity.this, "Attendance");
                if (fds_sec_attd.getActive().equals("1")) {
                    if (checkClassDetails(fds_sec_attd.getClass_details())) {
                        intent = new Intent();
                        intent.setClassName(this, className);
                        startActivity(intent);
                    } else {
                        Intent nativeIntent = new Intent(this, NativeWebViewAdvertisement.class);
                        nativeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        nativeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        nativeIntent.putExtra("static_text_to_display", fds_sec_attd.getDetails());
                        nativeIntent.putExtra("static_page_header", "Attendance");
                        nativeIntent.putExtra("static_quiz_header", "Attendance");
                        nativeIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                        startActivity(nativeIntent);
                    }
                } else {
                    Intent nativeIntent = new Intent(this, NativeWebViewAdvertisement.class);
                    nativeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    nativeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    nativeIntent.putExtra("static_text_to_display", fds_sec_attd.getDetails());
                    nativeIntent.putExtra("static_page_header", "Attendance");
                    nativeIntent.putExtra("static_quiz_header", "Attendance");
                    nativeIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                    startActivity(nativeIntent);
                }
                break;
            }
            case 9: {
                FacilityDetails fds_sec_eval = fds.getFacilityByName(NewSecureLoginActivity.this, "Evaluation");
                if (fds_sec_eval.getActive().equals("1")) {
                    if (checkClassDetails(fds_sec_eval.getClass_details())) {
                        // Evaluation and Learning launch fixed activity classes instead of the
                        // derived name and pass the facility's link under the "link" extra.
                        Intent evalIntent = new Intent(this, SecureEvaluationActivity.class);
                        evalIntent.putExtra("link", fds_sec_eval.getLink());
                        startActivity(evalIntent);
                    } else {
                        Intent nativeIntent = new Intent(this, NativeWebViewAdvertisement.class);
                        nativeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        nativeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        nativeIntent.putExtra("static_text_to_display", fds_sec_eval.getDetails());
                        nativeIntent.putExtra("static_page_header", "Evaluation");
                        nativeIntent.putExtra("static_quiz_header", "Evaluation");
                        nativeIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                        startActivity(nativeIntent);
                    }
                } else {
                    Intent nativeIntent = new Intent(this, NativeWebViewAdvertisement.class);
                    nativeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    nativeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    nativeIntent.putExtra("static_text_to_display", fds_sec_eval.getDetails());
                    nativeIntent.putExtra("static_page_header", "Evaluation");
                    nativeIntent.putExtra("static_quiz_header", "Evaluation");
                    nativeIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                    startActivity(nativeIntent);
                }
                break;
            }
            case 10: {
                // The stored facility name "Learning Management" differs from the tile label
                // "Learning", which is also the header on the details page.
                FacilityDetails fds_sec_lerning = fds.getFacilityByName(NewSecureLoginActivity.this, "Learning Management");
                if (fds_sec_lerning.getActive().equals("1")) {
                    if (checkClassDetails(fds_sec_lerning.getClass_details())) {
                        Intent learningIntent = new Intent(this, SecureLearningActivity.class);
                        learningIntent.putExtra("link", fds_sec_lerning.getLink());
                        startActivity(learningIntent);
                    } else {
//                       Launch Advertisement
                        Intent nativeIntent = new Intent(context, NativeWebViewAdvertisement.class);
                        nativeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        nativeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        nativeIntent.putExtra("static_text_to_display", fds_sec_lerning.getDetails());
                        nativeIntent.putExtra("static_page_header", "Learning");
                        nativeIntent.putExtra("static_quiz_header", "Learning");
                        nativeIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                        context.startActivity(nativeIntent);
                    }
                } else {
//                   Launch Advertisement
                    Intent nativeIntent = new Intent(context, NativeWebViewAdvertisement.class);
                    nativeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    nativeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    nativeIntent.putExtra("static_text_to_display", fds_sec_lerning.getDetails());
                    nativeIntent.putExtra("static_page_header", "Learning");
                    nativeIntent.putExtra("static_quiz_header", "Learning");
                    nativeIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                    context.startActivity(nativeIntent);
                }
                break;
            }
            case 11: {
                // The facility is stored as "Library Management"; the details page is headed
                // "Library".
                FacilityDetails fds_sec_lib = fds.getFacilityByName(NewSecureLoginActivity.this, "Library Management");
                if (fds_sec_lib.getActive().equals("1")) {
                    if (checkClassDetails(fds_sec_lib.getClass_details())) {
                        intent = new Intent();
                        intent.setClassName(this, className);
                        startActivity(intent);
                    } else {
//                       Launch Advertisement
                        Intent nativeIntent = new Intent(this, NativeWebViewAdvertisement.class);
                        nativeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        nativeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        nativeIntent.putExtra("static_text_to_display", fds_sec_lib.getDetails());
                        nativeIntent.putExtra("static_page_header", "Library");
                        nativeIntent.putExtra("static_quiz_header", "Library");
                        nativeIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                        startActivity(nativeIntent);
                    }
                } else {
//                   Launch Advertisement
                    Intent nativeIntent = new Intent(this, NativeWebViewAdvertisement.class);
                    nativeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    nativeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    nativeIntent.putExtra("static_text_to_display", fds_sec_lib.getDetails());
                    nativeIntent.putExtra("static_page_header", "Library");
                    nativeIntent.putExtra("static_quiz_header", "Library");
                    nativeIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                    startActivity(nativeIntent);
                }
                break;
            }
            // Bus tracking, settings, FAQ and help-ticket tiles open fixed screens with no
            // facility or class check.
            case 12: {
                intent = new Intent(this, BusTrackingActivity.class);
                startActivity(intent);
                break;
            }
            case 13: {
                intent = new Intent(this, SecureSettingsActivity.class);
                startActivity(intent);
                break;
            }
            case 14: {
                FacilityDetails fds_sec_quiz = fds.getFacilityByName(NewSecureLoginActivity.this, "Quiz");
                if (fds_sec_quiz.getActive().equals("1")) {
                    if (checkClassDetails(fds_sec_quiz.getClass_details())) {
                        intent = new Intent();
                        intent.setClassName(this, className);
                        startActivity(intent);
                    } else {
//                       Launch Advertisement
                        Intent nativeIntent = new Intent(this, NativeWebViewAdvertisement.class);
                        nativeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        nativeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        nativeIntent.putExtra("static_text_to_display", fds_sec_quiz.getDetails());
                        nativeIntent.putExtra("static_page_header", "Quiz");
                        nativeIntent.putExtra("static_quiz_header", "Quiz");
                        nativeIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                        startActivity(nativeIntent);
                    }
                } else {
//                   Launch Advertisement
                    Intent nativeIntent = new Intent(this, NativeWebViewAdvertisement.class);
                    nativeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    nativeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    nativeIntent.putExtra("static_text_to_display", fds_sec_quiz.getDetails());
                    nativeIntent.putExtra("static_page_header", "Quiz");
                    nativeIntent.putExtra("static_quiz_header", "Quiz");
                    nativeIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                    startActivity(nativeIntent);
                }
                break;
            }
            case 15: {
                intent = new Intent(this, WebViewActivity.class);
                // FAQ opens the general web view with the URL from Constants.FAQ_URL under the
                // "URL" extra.
                intent.putExtra("URL", Constants.FAQ_URL);
                startActivity(intent);
                break;
            }
            case 16: {
                FacilityDetails fds_sec_fdb = fds.getFacilityByName(NewSecureLoginActivity.this, "Feedback");
                if (fds_sec_fdb.getActive().equals("1")) {
                    if (checkClassDetails(fds_sec_fdb.getClass_details())) {
                        intent = new Intent();
                        intent.setClassName(this, className);
                        startActivity(intent);
                    } else {
//                       Launch Advertisement
                        Intent nativeIntent = new Intent(this, NativeWebViewAdvertisement.class);
                        nativeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        nativeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        nativeIntent.putExtra("static_text_to_display", fds_sec_fdb.getDetails());
                        nativeIntent.putExtra("static_page_header", "Feedback");
                        nativeIntent.putExtra("static_quiz_header", "Feedback");
                        nativeIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                        startActivity(nativeIntent);
                    }
                } else {
//                   Launch Advertisement
                    Intent nativeIntent = new Intent(this, NativeWebViewAdvertisement.class);
                    nativeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    nativeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    nativeIntent.putExtra("static_text_to_display", fds_sec_fdb.getDetails());
                    nativeIntent.putExtra("static_page_header", "Feedback");
                    nativeIntent.putExtra("static_quiz_header", "Feedback");
                    nativeIntent.putExtra("native_web_view_image_icon", R.drawable.academics_icon);
                    startActivity(nativeIntent);
                }
                break;
            }
            // This is the last case, so leaving out break has no effect.
            case 17: {
                intent = new Intent(this, TickectHelpActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Returns true when any entry's board text contains the stored "schoolBoard" value and that
     * entry's "class" array holds a string equal to the stored "schoolClass". For example,
     * [{"board":"CBSE,ICSE","class":["5","6"]}] with board "CBSE" and class "6" gives true. With
     * class "7" it gives false.
     */
    public boolean checkClassDetails(String class_details) {
        boolean flag = false;
        try {
            // Text that is not a JSON array, or a null argument, ends in the catch below, and the
            // method returns false.
            JSONArray class_details_array = new JSONArray(class_details);
            for (int i = 0; i < class_details_array.length(); i++) {
                JSONObject jobj = class_details_array.getJSONObject(i);
                // Preferences are read again for each entry, so the check always uses the latest
                // stored class and board. It also overwrites the standard field.
                SharedPreferences shre = getSharedPreferences("St. Xaviers APP", MODE_PRIVATE);
                standard = shre.getString("schoolClass", "");
                String schoolboard = shre.getString("schoolBoard", "");
                // The board test is a substring match, not equality, so a board string listing
                // several boards matches any one of them.
                if (jobj.getString("board").contains(schoolboard)) {
                    JSONArray classes = jobj.getJSONArray("class");
                    for (int j = 0; j < classes.length(); j++) {
                        // Classes are compared as exact strings, so "6" does not match "06" or the
                        // number 6.
                        if (classes.getString(j).equals(standard)) {
                            flag = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Called from the back-arrow icon. CLEAR_TASK together with NEW_TASK removes every activity in
     * the task, so HomeActivity becomes the only screen, and finish closes this one.
     */
    public void BackToPrevious(View view) {
        Intent back = new Intent(this, HomeActivity.class);
        back.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(back);
        finish();
    }

    /**
     * The system back action is handled the same way as the arrow, with HomeActivity started in a
     * cleared task.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent back = new Intent(this, HomeActivity.class);
        back.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(back);
        finish();
    }

    /**
     * The logout event is logged as soon as the dialog opens, before the user confirms, so a
     * cancelled logout is still counted.
     */
    public void Logout(View view) {
        bundleFirebase = new Bundle();
        bundleFirebase.putString(FirebaseAnalytics.Param.ITEM_ID, "Logout");
        bundleFirebase.putString(FirebaseAnalytics.Param.ITEM_NAME, "Logout");
        bundleFirebase.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Logout");
        analytics.logEvent("Logout", bundleFirebase);
        analytics.setAnalyticsCollectionEnabled(true);
        analytics.setMinimumSessionDuration(2000);
        analytics.setSessionTimeoutDuration(300 * 1000);
        // The dialog is built on the context field, which means NewSecureLoginActivityInit must
        // have run first.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context)
                .setTitle("St. Xaviers APP")
                .setMessage("Are you sure you want to logout?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SharedPreferences shref = getSharedPreferences("St. Xaviers APP", MODE_PRIVATE);
                        // Clearing the preference file removes every stored value, including the
                        // login profile, the school id and the NSL flag.
                        shref.edit().clear().apply();
                        // Resetting these Constants values restores the start-up state, so the
                        // next launch behaves like a first run.
                        Constants.FIRST_RUN = true;
                        Constants.NEW_SECURE_LOGIN_REQUEST_LIMITER = 5;
                        Toast.makeText(NewSecureLoginActivity.this, "Logged out successfully.", Toast.LENGTH_LONG).show();
                        // Each of the eight local data sources is opened, cleared with
                        // deleteTables and closed in turn, so no cached records remain for the
                        // next user.
                        NewsDataSource dataSource=new NewsDataSource();
                        dataSource.open(NewSecureLoginActivity.this);
                        dataSource.deleteTables(NewSecureLoginActivity.this);
                        dataSource.close(NewSecureLoginActivity.this);
                        EventDataSource eventDataSource=new EventDataSource();
                        eventDataSource.open(NewSecureLoginActivity.this);
                        eventDataSource.deleteTables(NewSecureLoginActivity.this);
                        eventDataSource.close(NewSecureLoginActivity.this);
                        CircularDataSource circularDataSource=new CircularDataSource();
                        circularDataSource.open(NewSecureLoginActivity.this);
                        circularDataSource.deleteTables(NewSecureLoginActivity.this);
                        circularDataSource.close(NewSecureLoginActivity.this);
                        HomeworkDataSource homeworkDataSource=new HomeworkDataSource();
                        homeworkDataSource.open(NewSecureLoginActivity.this);
                        homeworkDataSource.deleteTables(NewSecureLoginActivity.this);
                        homeworkDataSource.close(NewSecureLoginActivity.this);
                        MessageDataSource messageDataSource=new MessageDataSource();
                        messageDataSource.open(NewSecureLoginActivity.this);
                        messageDataSource.deleteTables(NewSecureLoginActivity.this);
                        messageDataSource.close(NewSecureLoginActivity.this);
                        ClassTimetableDataSource classTimetableDataSource=new ClassTimetableDataSource();
                        classTimetableDataSource.open(NewSecureLoginActivity.this);
                        classTimetableDataSource.deleteTables(NewSecureLoginActivity.this);
                        classTimetableDataSource.close(NewSecureLoginActivity.this);
                        ExamTimetableDataSource examTimetableDataSource=new ExamTimetableDataSource();
                        examTimetableDataSource.open(NewSecureLoginActivity.this);
                        examTimetableDataSource.deleteTables(NewSecureLoginActivity.this);
                        examTimetableDataSource.close(NewSecureLoginActivity.this);
                        FacilityDataSource facilityDataSource=new FacilityDataSource();
                        facilityDataSource.open(NewSecureLoginActivity.this);
                        facilityDataSource.deleteTables(NewSecureLoginActivity.this);
                        facilityDataSource.close(NewSecureLoginActivity.this);
                        Intent intent;
                        // NEW_TASK together with CLEAR_TASK drops every screen in the task, so
                        // Back cannot return to this signed-in view after logout.
                        intent = new Intent(NewSecureLoginActivity.this, SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    // Choosing No only closes the dialog. The analytics event logged earlier stays
                    // recorded.
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertBuilder.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_alert_box, null)).show();
    }
}
