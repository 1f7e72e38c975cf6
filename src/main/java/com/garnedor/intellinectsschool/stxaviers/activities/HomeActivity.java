/*
 * Runs the app's home screen: on creation it stores the Firebase messaging token, asks for
 * phone-state, storage and SMS permissions one after another, and on the first fully granted,
 * online run fetches news, events and videos and then checks the Play Store for a newer version.
 * The navigation drawer and the login or child-selection area are built from shared-preference
 * state, chiefly the loggedInFlag and terms_accepted booleans, the saved childData JSON and the
 * indexed post-login menu entries. The public methods taking a View read a label from the clicked
 * view, log an analytics event and route to other activities or web pages. Logging out, whether
 * confirmed by the user or prompted on the term end date, clears every preference and every local
 * data table and restarts at the splash screen.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.garnedor.intellinectsschool.stxaviers.Constants;
import com.garnedor.intellinectsschool.stxaviers.DataCallback;
import com.garnedor.intellinectsschool.stxaviers.Network;
import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.SelectChildFragment;
import com.garnedor.intellinectsschool.stxaviers.adapters.NavAdapter;
import com.garnedor.intellinectsschool.stxaviers.adapters.SelectChildRecyclerAdapter;
import com.garnedor.intellinectsschool.stxaviers.adapters.SelectChildRecyclerAdapterPostLogin;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.CircularDataSource;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.ClassTimetableDataSource;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.EventDataSource;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.ExamTimetableDataSource;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.FacilityDataSource;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.HomeworkDataSource;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.MessageDataSource;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.NewsDataSource;
import com.garnedor.intellinectsschool.stxaviers.models.Child;
import com.garnedor.intellinectsschool.stxaviers.models.NavItems;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class HomeActivity extends AppCompatActivity {
    /**
     * Static, so it is shared across instances and survives the trip out to the system settings
     * screen; permissionSettings sets it just before leaving, and onResume reruns the permission
     * chain once and clears it.
     */
    static boolean settingsLaunched;
    ActionBarDrawerToggle toggle;
    RecyclerView recyclerView;
    NavAdapter navAdapter;
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView sc_recycler;
    RecyclerView.LayoutManager sc_layoutManager;
    TextView tv_dyn_login;
    /**
     * Drawer entries built in InitialiseHome, either from the post-login items saved in
     * preferences or from the fixed arrays in Constants.
     */
    ArrayList<NavItems> navArray;
    RecyclerView.Adapter adapter;

    ImageView iv_dyn_login, iv_logout;
    /**
     * Tells NavAdapter which menu was built: 1 for the post-login menu, 2 for the default menu,
     * and it stays 0 if the chosen loop had no items to add.
     */
    int drawerCheck = 0;
    /**
     * Blocking "Loading..." dialog owned by fetchData; it is set back to null once the news
     * request answers so that later code never dismisses a stale dialog.
     */
    ProgressDialog progressDialog;
    /**
     * Stays null when checkPlayServices fails, because it is only assigned after that check
     * succeeds.
     */
    FirebaseAnalytics analytics;

    /**
     * Each request code routes the system's answer to its own case in onRequestPermissionsResult,
     * which is what chains the three permission requests together.
     */
    private static final int PERMISSION_REQUEST_PHONE_STATE_CODE = 1;
    private static final int PERMISSION_REQUEST_MEDIA_CODE = 2;
    private static final int PERMISSION_REQUEST_SMS_CODE = 3;
    /**
     * Passed along when the app-details settings screen is opened; recovery after the user comes
     * back is driven by settingsLaunched in onResume.
     */
    private static final int REQUEST_PERMISSION_SETTING = 123;
    /**
     * Filled by setChildData, which appends to this list and returns the same instance.
     */
    ArrayList<Child> childList = new ArrayList<>();
    Bundle bundle;
    LinearLayout home_wv_tab;
    LinearLayout init_view, final_view;
    LinearLayout sc_frag_container, sc_frag_container_parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Every method here reads and writes the same private preferences file, so keys written in
        // one place (fcm_token, loggedInFlag, childData and so on) are read in another.
        SharedPreferences pref = getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);
        final SharedPreferences.Editor prefsEditor = pref.edit();
        if (checkPlayServices()) {
            analytics = FirebaseAnalytics.getInstance(this);
        }
        // The token arrives asynchronously; passing the activity scopes the listener to this
        // activity's lifecycle, and the token is saved under fcm_token for code that registers the
        // device with the server.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(HomeActivity.this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String newToken = instanceIdResult.getToken();
                prefsEditor.putString("fcm_token", newToken).apply();
                Log.e("FCMToken", "received");
            }
        });
        // setPermission runs first and, when all permissions are already granted and the device is
        // online, starts fetchData on the first run of the process.
        setPermission();
        // CURRENT_DATE must be set before the comparison below and before updateFcmKey, because
        // both read it.
        getCurrentDate();
        // Both values are compared as plain text, so the prompt appears only when the stored term
        // end date string equals today's dd-MM-yyyy string exactly, ignoring case.
        if (Constants.TERM_END_DATE.equalsIgnoreCase(Constants.CURRENT_DATE)) {
            Logout();
        }
        // Builds the drawer and the home views; it must come before any code that touches the
        // views it looks up.
        InitialiseHome();
        if (pref.getBoolean("loggedInFlag", false)) {
            // The FCM key and facility refresh are attempted only for a logged-in user, since
            // updateFacilities sends the stored username and password.
            updateFcmKey();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here keeps the progress dialog from outliving the activity's window when the
        // user leaves while a request is in flight.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. For a user-resolvable problem it also
     * shows a non-cancelable dialog that sends the user to the store listing for Play services;
     * for other failures it returns false silently.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                new AlertDialog.Builder(HomeActivity.this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.google_play_services)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                try {
                                    // Tries the store app's market scheme first and, if no app
                                    // handles it, falls back to the store's web page in a browser.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
                                }
                            }
                        })
                        .setCancelable(false)
                        .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_alert_box, null))
                        .show();
            }
            return false;
        }
        return true;
    }

    /**
     * Formats today as a two-digit day, two-digit month and four-digit year separated by hyphens;
     * Locale.ENGLISH keeps the digits Western whatever the device language, so the string compares
     * equal to dates written elsewhere in the same pattern.
     */
    private void getCurrentDate() {
        SimpleDateFormat sdf;
        Date date = new Date();
        sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        Constants.CURRENT_DATE = sdf.format(date);
    }

    /**
     * Parses a dd-MM-yyyy string into epoch milliseconds at local midnight, so comparing two
     * results compares calendar days: a later day always gives a larger number.
     */
    long dateToTimestamp(String date) {
        Date d = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        try {
            d = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.e("Today is ", "*****" + d.getTime());
        return d.getTime();
    }

    /**
     * Runs at most once per calendar day. It compares the stored last-update day (defaulting to a
     * fixed early day, so a fresh install always qualifies) with today, and only the success
     * callback advances the stored day, so a failed update is retried on the next launch.
     */
    private void updateFcmKey() {
        final SharedPreferences pref = getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);
        if (Network.isInternetAvailable(this)) {
            if (dateToTimestamp(pref.getString(Constants.LAST_FCM_UPDATE_DATE, "01-07-2017")) < (dateToTimestamp(Constants.CURRENT_DATE))) {
                Network.updateFcmKeyData(this, new DataCallback() {
                    @Override
                    public void onSuccess(@NotNull String result) {
                        Log.e("response of fcm", result + "***********");
                        pref.edit().putString(Constants.LAST_FCM_UPDATE_DATE, Constants.CURRENT_DATE).apply();
                    }
                });
                // The facility refresh is launched alongside the key update and so follows the
                // same once-per-day schedule; it is not waiting for the key update to succeed.
                updateFacilities(HomeActivity.this);
            }
        }
    }

    /**
     * Sends the stored username and password and handles the reply. A reply containing "Error" or
     * "Check user details" is treated as outdated registration details and prompts a logout; any
     * other reply is parsed as JSON and its facility_details array is written to the local
     * facility store. The context must be an Activity, because it is cast to one.
     */
    public void updateFacilities(final Context context) {
        SharedPreferences pref = context.getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);
        Network.updateFacilities(context, pref.getString("username", ""), pref.getString("password", ""), new DataCallback() {
            @Override
            public void onSuccess(@NotNull String result) {
                if (result.contains("Error") || result.contains("Check user details")) {
                    // Showing a dialog on a finishing activity would fail, because its window is
                    // being torn down, so the prompt is skipped in that case.
                    if (!((Activity) context).isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                        builder.setMessage("Some information has been updated please log out and register again.")
                                .setCancelable(false)
                                .setTitle("Update").setCancelable(false)
                                .setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Logs out through the same path as the toolbar logout
                                        // button: preferences and all local tables are cleared and
                                        // the app restarts at the splash screen.
                                        logoutProcedure();
                                    }
                                });
                        // "Not Now" only closes the dialog, so the same prompt appears again on
                        // the next day's refresh.
                        builder.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } else {
                    try {
                        JSONObject json = new JSONObject(result);
                        JSONArray array = json.getJSONArray("facility_details");
                        // The store is opened, written and closed in sequence; setFacilityData
                        // receives the raw JSON array and handles the row mapping itself.
                        FacilityDataSource source = new FacilityDataSource();
                        source.open(context);
                        source.setFacilityData(array, context);
                        source.close(context);
                        Log.e("Facilities", "Updated");
                    } catch (Exception e) {
                        Log.e("Json Error", "Facility Update");
                    }

                }
            }
        });

    }

    /**
     * Does nothing when offline. Otherwise it shows a blocking progress dialog and requests news,
     * and the reply string decides what follows: a timeout or no-connection marker shows a toast,
     * and any other reply starts the video, event and token requests and then the Play Store
     * version check.
     */
    private void fetchData() {
        if (Network.isInternetAvailable(this)) {
            progressDialog = new ProgressDialog(HomeActivity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            Network.getNews(this, new DataCallback() {
                @Override
                public void onSuccess(@NotNull String result) {
                    // These markers are matched as substrings of the callback result, so any reply
                    // containing them is treated as a failure, whatever else it contains.
                    if (result.contains("Request timeout")) {
                        Toast.makeText(HomeActivity.this, "There is an issue with connecting to our server....", Toast.LENGTH_LONG).show();
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // Clearing the reference lets onPause and later callbacks see that no
                            // dialog is pending.
                            progressDialog = null;
                        }
                    } else if (result.contains("NoConnection")) {

                        Toast.makeText(HomeActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            progressDialog = null;
                        }
                    } else {
                        // These three calls take no callback here, so they run in the background
                        // and the dialog is dismissed without waiting for them.
                        Network.getYoutubeVideos(HomeActivity.this);
                        Network.getEvents(HomeActivity.this);
                        Network.sendTokenPostLogin();
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            progressDialog = null;
                            try {
                                // The check runs only inside the progressDialog null test, so it
                                // starts once per successful fetch that still holds its dialog
                                // reference.
                                GetVersionCode getVersionCode = new GetVersionCode();
                                getVersionCode.execute();
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Wires the drawer toggle to the toolbar, builds the drawer menu and sets up the login label
     * and child list. Post-login menu entries are read from indexed keys: with
     * navItemsPostLogin_size set to 3, the names come from navItemsPostLogin_0 to _2 and the icons
     * from navIconPostLogin_0 to _2.
     */
    private void InitialiseHome() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(toggle);
        recyclerView = (RecyclerView) findViewById(R.id.nav_recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        navArray = new ArrayList<>();
        SharedPreferences sharedPreferences = getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);
        int item_size = sharedPreferences.getInt("navItemsPostLogin_size", 0);
        String navItemsArray[] = new String[item_size];
        int navIconArray[] = new int[item_size];
        // Missing keys give a null name and a zero icon id rather than failing, so the array
        // length always equals the stored size.
        for (int i = 0; i < item_size; i++) {
            navItemsArray[i] = sharedPreferences.getString("navItemsPostLogin_" + i, null);
            navIconArray[i] = sharedPreferences.getInt("navIconPostLogin_" + i, 0);
        }
        Crashlytics.log(Log.ERROR, "LoginFlag", String.valueOf(sharedPreferences.getBoolean("loggedInFlag", false)));
        if (sharedPreferences.getBoolean("loggedInFlag", false)) {
            for (int i = 0; i < navItemsArray.length; i++) {
                // The white icon is taken from the Constants array at the same index, so that
                // array must hold at least as many entries as the stored item count.
                NavItems navItems = new NavItems(navItemsArray[i], navIconArray[i], Constants.NAV_ICONS_POST_LOGIN_WHITE[i]);
                navArray.add(navItems);
                drawerCheck = 1;
            }
        } else {
            // The default menu's length is driven by NAV_ICONS, so NAV_ITEMS and NAV_ICONS_WHITE
            // must be at least as long.
            for (int i = 0; i < Constants.NAV_ICONS.length; i++) {
                NavItems navItems = new NavItems(Constants.NAV_ITEMS[i], Constants.NAV_ICONS[i], Constants.NAV_ICONS_WHITE[i]);
                navArray.add(navItems);
                drawerCheck = 2;
            }
        }
        navAdapter = new NavAdapter(navArray, this, drawerLayout, drawerCheck);
        recyclerView.setAdapter(navAdapter);
        tv_dyn_login = (TextView) findViewById(R.id.tv_dyn_login);
        iv_dyn_login = (ImageView) findViewById(R.id.iv_dyn_login);
        sc_recycler = (RecyclerView) findViewById(R.id.home_select_child_recycler);
        sc_layoutManager = new LinearLayoutManager(this);
        sc_recycler.setLayoutManager(sc_layoutManager);

        init_view = (LinearLayout) findViewById(R.id.init_view);
        final_view = (LinearLayout) findViewById(R.id.final_view);
        home_wv_tab = (LinearLayout) findViewById(R.id.home_wv_tab);
        SharedPreferences preferences = getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);
        // Four states decide the view: logged in with terms accepted shows the final view with the
        // child list; logged in without acceptance shows the terms label; not logged in with no
        // stored mobile number shows register; otherwise login. The label chosen here is what
        // LaunchLoginIntent later switches on.
        if (preferences.getBoolean("loggedInFlag", false)) {
            if (preferences.getBoolean("terms_accepted", false)) {
                init_view.setVisibility(View.GONE);
                final_view.setVisibility(View.VISIBLE);
                setLayoutPostLogin();
            } else {
                init_view.setVisibility(View.VISIBLE);
                final_view.setVisibility(View.GONE);
                tv_dyn_login.setText(R.string.terms_and_conditions);

            }
        } else if (preferences.getString("key_of_mobile_number", null) == null) {
            tv_dyn_login.setText(R.string.register);

        } else {
            tv_dyn_login.setText(R.string.login);
        }
        sc_frag_container_parent = (LinearLayout) findViewById(R.id.sc_frag_container_parent);
        sc_frag_container = (LinearLayout) findViewById(R.id.sc_frag_container);
        iv_logout = (ImageView) findViewById(R.id.logout);
        iv_logout.setImageDrawable(Constants.LOGOUT_BUTTON);
        // The logout icon is only useful with a session, so it is hidden for users who are not
        // logged in.
        if (!sharedPreferences.getBoolean("loggedInFlag", false)) {
            iv_logout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the saved children in a horizontal, divided list on the home screen. An empty or
     * unparsable childData string yields an empty list, which falls through to the plain adapter.
     */
    private void setLayoutPostLogin() {
        SharedPreferences preferences = getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);
        String jsonString = preferences.getString("childData", "");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(HomeActivity.this, LinearLayoutManager.HORIZONTAL, false);
        sc_recycler.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(sc_recycler.getContext(),
                linearLayoutManager.getOrientation());
        sc_recycler.addItemDecoration(dividerItemDecoration);
        // The list's size does not depend on its contents, which lets RecyclerView skip relayout
        // when items change.
        sc_recycler.setHasFixedSize(true);
        ArrayList<Child> childArrayList = setChildData(jsonString);
        Log.e("size", String.valueOf(childArrayList.size()));
        // Exactly one child uses the plain adapter; two or more use the post-login adapter, which
        // also receives home_wv_tab so that selecting a child can affect that tab area.
        if (childArrayList.size() == 1) {
            adapter = new SelectChildRecyclerAdapter(childArrayList, HomeActivity.this);
            sc_recycler.setAdapter(adapter);
        } else if (childArrayList.size() > 1) {
            adapter = new SelectChildRecyclerAdapterPostLogin(childArrayList, HomeActivity.this, home_wv_tab);
            sc_recycler.setAdapter(adapter);
        } else if (childArrayList.size() == 3) {
            adapter = new SelectChildRecyclerAdapterPostLogin(childArrayList, HomeActivity.this, home_wv_tab);
            sc_recycler.setAdapter(adapter);
        } else {
            adapter = new SelectChildRecyclerAdapter(childArrayList, HomeActivity.this);
            sc_recycler.setAdapter(adapter);
        }
    }

    /**
     * Only a return from the settings screen reruns the chain; clearing the flag keeps ordinary
     * resumes from showing the permission dialogs again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (settingsLaunched) {
            setPermission();
            settingsLaunched = false;
        }
    }

    /**
     * The && short-circuits, so the first missing permission shows its explanation, returns false
     * and stops the chain; the rest continues from onRequestPermissionsResult. Only when all three
     * are already granted does it go on to the network step.
     */
    public void setPermission() {
        // Permissions are asked one at a time; each grant triggers the next request
        if (askPhoneStatePermission() && askMediaPermission() && askSMSPermission()) {
            if (Network.isInternetAvailable(this)) {
                // FIRST_RUN is static, so news is fetched once per process; both logout paths set
                // it back to true.
                if (Constants.FIRST_RUN) {
                    fetchData();
                    Constants.FIRST_RUN = false;
                }

            } else {
                new AlertDialog.Builder(HomeActivity.this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.no_internet)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // fetchData checks connectivity itself, so pressing OK while still
                                // offline does nothing.
                                fetchData();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_alert_box, null))
                        .show();
            }
        }
    }

    /**
     * Returns true when READ_PHONE_STATE is already granted. Otherwise it shows a non-cancelable
     * explanation and returns false, and the real request is made from the OK button, with the
     * answer arriving under request code 1.
     */
    private boolean askPhoneStatePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            new android.app.AlertDialog.Builder(HomeActivity.this)
                    .setMessage(getResources().getText(R.string.phoneState_Text))
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Runtime requests exist only from API 23 on; on earlier versions
                            // permissions are granted at install, so this branch is not reached
                            // there.
                            if (Build.VERSION.SDK_INT >= 23) {
                                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                                    ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_PHONE_STATE_CODE);
                                } else {
                                    ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_PHONE_STATE_CODE);
                                }
                            }
                        }
                    }).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same pattern for WRITE_EXTERNAL_STORAGE: returns true when granted, otherwise explains,
     * returns false and requests from the OK button under request code 2.
     */
    private boolean askMediaPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            new android.app.AlertDialog.Builder(HomeActivity.this)
                    .setMessage(getResources().getText(R.string.media_text))
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (Build.VERSION.SDK_INT >= 23) {
                                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_MEDIA_CODE);
                                } else {
                                    ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_MEDIA_CODE);
                                }
                            }
                        }
                    }).show();


            return false;
        } else {
            return true;
        }
    }

    /**
     * Same pattern for READ_SMS under request code 3; this is the last link in the chain, and its
     * grant leads to the data fetch.
     */
    private boolean askSMSPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            new android.app.AlertDialog.Builder(HomeActivity.this)
                    .setMessage(getResources().getText(R.string.SMS_text))
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (Build.VERSION.SDK_INT >= 23) {
                                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_SMS)) {
                                    ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.READ_SMS}, PERMISSION_REQUEST_SMS_CODE);
                                } else {
                                    ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.READ_SMS}, PERMISSION_REQUEST_SMS_CODE);
                                }
                            }
                        }
                    }).show();


            return false;
        } else {


            return true;
        }
    }


    /**
     * Used after any denial: opens this app's details page in the system settings, found through a
     * package URI, and sets settingsLaunched before leaving so that onResume restarts the chain
     * when the user returns.
     */
    private void permissionSettings() {
        new android.app.AlertDialog.Builder(HomeActivity.this)
                .setMessage("We are redirecting you to Settings page. Please enable all the permissions.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        settingsLaunched = true;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                        Toast toast = Toast.makeText(getApplication(), "Please Enable All the Permissions", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    }
                }).show();

    }

    /**
     * Some of the log tags below are longer than the platform's tag length limit, which lint would
     * otherwise flag.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {

            case PERMISSION_REQUEST_PHONE_STATE_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("PERMISSION_REQUEST_PHONE_STATE_CODE", "Granted");
                    askMediaPermission();
                } else {
                    permissionSettings();
                }
                return;
            case PERMISSION_REQUEST_MEDIA_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("PERMISSION_REQUEST_MEDIA_CODE", "Granted");
                    askSMSPermission();
                } else {
                    permissionSettings();
                }
                return;
            case PERMISSION_REQUEST_SMS_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("PERMISSION_REQUEST_SMS_CODE", "Granted");
                    // When online, this first block fetches and clears FIRST_RUN, so the online
                    // branch of the second block then does nothing; when offline, only the second
                    // block acts and shows the retry dialog.
                    if (Network.isInternetAvailable(this)) {
                        if (Constants.FIRST_RUN) {
                            fetchData();
                            Constants.FIRST_RUN = false;
                        }

                    }
                    if (Network.isInternetAvailable(this)) {
                        if (Constants.FIRST_RUN) {
                            fetchData();
                            Constants.FIRST_RUN = false;
                        }

                    } else {
                        new AlertDialog.Builder(HomeActivity.this)
                                .setTitle(R.string.app_name)
                                .setMessage(R.string.no_internet)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        fetchData();
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_alert_box, null))
                                .show();
                    }
                } else {
                    permissionSettings();
                }
                return;
        }
    }

    /**
     * Syncing after onCreate's state restore makes the toolbar's drawer icon match whether the
     * drawer is open.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        toggle.syncState();
    }

    /**
     * Reads the label of the home_tv inside the clicked view, logs an analytics event named after
     * it, and routes on the lowercased label. For example, a label of "News" logs "NewsActivity"
     * and matches the "news" case. Labels with no case are only logged.
     */
    public void LaunchHomeIntent(View view) {
        TextView tv = (TextView) view.findViewById(R.id.home_tv);

        bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, tv.getText().toString() + "Activity");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, tv.getText().toString() + "Activity");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, tv.getText().toString() + "Activity");
        analytics.logEvent(tv.getText().toString() + "Activity", bundle);
        analytics.setAnalyticsCollectionEnabled(true);
        analytics.setMinimumSessionDuration(2000);
        analytics.setSessionTimeoutDuration(300000);
        switch (tv.getText().toString().toLowerCase()) {
            // Mirrors loginProcess, except that a fully logged-in user opens SelectChildActivity
            // instead of the in-page child fragment.
            case "login":
                SharedPreferences pref = getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);
                if (pref.getBoolean("loggedInFlag", false)) {
                    if (pref.getBoolean("terms_accepted", false)) {
                        startActivity(new Intent(HomeActivity.this, SelectChildActivity.class));
                    } else {
                        startActivity(new Intent(HomeActivity.this, TermsAndConditionsActivity.class));
                    }
                } else {
                    if (pref.getString("key_of_mobile_number", null) == null) {
                        startActivity(new Intent(HomeActivity.this, RegisterActivity.class));
                    } else {
                        startActivity(new Intent(HomeActivity.this, LoginActivity.class));
                    }
                }
                break;
            case "news":
                startActivity(new Intent(HomeActivity.this, NewsActivity.class));
                break;
            case "events":
                startActivity(new Intent(HomeActivity.this, SecureEventsActivity.class));
                break;

        }
    }

    /**
     * Routes the user by session state: fully logged in shows the child-selection fragment in its
     * container, logged in without accepted terms opens the terms screen, and otherwise register
     * or login depends on whether a mobile number is stored.
     */
    private void loginProcess() {
        SharedPreferences pref = getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);
        if (pref.getBoolean("loggedInFlag", false)) {
            if (pref.getBoolean("terms_accepted", false)) {
                sc_frag_container_parent.setVisibility(View.VISIBLE);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // replace swaps out any fragment already in the container, so repeated taps do not
                // stack copies; EndFragment only hides the container again.
                transaction.replace(R.id.sc_frag_container, new SelectChildFragment());
                transaction.commit();
            } else {
                startActivity(new Intent(HomeActivity.this, TermsAndConditionsActivity.class));
            }
        } else {
            if (pref.getString("key_of_mobile_number", null) == null) {
                startActivity(new Intent(HomeActivity.this, RegisterActivity.class));
            } else {
                startActivity(new Intent(HomeActivity.this, LoginActivity.class));
            }
        }
    }

    /**
     * Reads the label of the home_wv inside the clicked view, logs it like LaunchHomeIntent, and
     * opens the matching page. The YouTube entry has its own activity; the other cases pass their
     * Constants URL to WebViewActivity under the "URL" extra. The intent is built up front but is
     * only started by the web cases.
     */
    public void LaunchWebView(View view) {
        String url;
        TextView tv = (TextView) view.findViewById(R.id.home_wv);
        Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);

        bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, tv.getText().toString() + "Activity");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, tv.getText().toString() + "Activity");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, tv.getText().toString() + "Activity");
        analytics.logEvent(tv.getText().toString() + "Activity", bundle);
        analytics.setAnalyticsCollectionEnabled(true);
        analytics.setMinimumSessionDuration(2000);
        analytics.setSessionTimeoutDuration(300000);
        switch (tv.getText().toString().toLowerCase()) {
            case "youtube":
                startActivity(new Intent(HomeActivity.this, YoutubeActivity.class));
                break;
            case "school website":
                url = Constants.SCHOOL_WEBSITE;
                intent.putExtra("URL", url);
                startActivity(intent);
                break;
            case "facebook":
                url = Constants.FACEBOOK_URL;
                intent.putExtra("URL", url);
                startActivity(intent);
                break;
            case "principal's message":
                url = Constants.PRINCIPALS_MESSAGE_URL;
                intent.putExtra("URL", url);
                startActivity(intent);
                break;
            case "facilities":
                url = Constants.FACILITIES_URL;
                intent.putExtra("URL", url);
                startActivity(intent);
                break;
            case "contact us":
                url = Constants.CONTACT_US;
                intent.putExtra("URL", url);
                startActivity(intent);
                break;
            case "about us":
                url = Constants.ABOUT_US;
                intent.putExtra("URL", url);
                startActivity(intent);
                break;
        }
    }

    /**
     * Prompted from onCreate when today equals the term end date. On confirmation it clears all
     * preferences, resets the static run flags, empties TERM_END_DATE so the date check no longer
     * matches, deletes the tables of eight local data sources and restarts at the splash screen;
     * declining leaves the session as it is.
     */
    public void Logout() {
        new android.support.v7.app.AlertDialog.Builder(HomeActivity.this)
                .setTitle("Maple Grove Academy")
                .setMessage(R.string.term_end_logout)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SharedPreferences pref = getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);
                        // clear removes every key in the file, including the login flag,
                        // credentials, child data, saved menu entries and stored dates, so the
                        // next start behaves like a fresh install apart from the database.
                        pref.edit().clear().apply();
                        Constants.FIRST_RUN = true;
                        Constants.NEW_SECURE_LOGIN_REQUEST_LIMITER = 5;
                        Constants.TERM_END_DATE = "";
                        Toast.makeText(HomeActivity.this, "Logged out successfully.", Toast.LENGTH_LONG).show();
                        // Each data source is opened, has its tables deleted and is closed before
                        // the next, so no two are open at once.
                        NewsDataSource datasource = new NewsDataSource();
                        datasource.open(HomeActivity.this);
                        datasource.deleteTables(HomeActivity.this);
                        datasource.close(HomeActivity.this);

                        EventDataSource eventDataSource = new EventDataSource();
                        eventDataSource.open(HomeActivity.this);
                        eventDataSource.deleteTables(HomeActivity.this);
                        eventDataSource.close(HomeActivity.this);

                        CircularDataSource circularDataSource = new CircularDataSource();
                        circularDataSource.open(HomeActivity.this);
                        circularDataSource.deleteTables(HomeActivity.this);
                        circularDataSource.close(HomeActivity.this);

                        HomeworkDataSource homeworkDataSource = new HomeworkDataSource();
                        homeworkDataSource.open(HomeActivity.this);
                        homeworkDataSource.deleteTables(HomeActivity.this);
                        homeworkDataSource.close(HomeActivity.this);

                        MessageDataSource messageDataSource = new MessageDataSource();
                        messageDataSource.open(HomeActivity.this);
                        messageDataSource.deleteTables(HomeActivity.this);
                        messageDataSource.close(HomeActivity.this);

                        ClassTimetableDataSource classTimetableDataSource = new ClassTimetableDataSource();
                        classTimetableDataSource.open(HomeActivity.this);
                        classTimetableDataSource.deleteTables(HomeActivity.this);
                        classTimetableDataSource.close(HomeActivity.this);

                        ExamTimetableDataSource examTimetableDataSource = new ExamTimetableDataSource();
                        examTimetableDataSource.open(HomeActivity.this);
                        examTimetableDataSource.deleteTables(HomeActivity.this);
                        examTimetableDataSource.close(HomeActivity.this);

                        FacilityDataSource facilityDataSource = new FacilityDataSource();
                        facilityDataSource.open(HomeActivity.this);
                        facilityDataSource.deleteTables(HomeActivity.this);
                        facilityDataSource.close(HomeActivity.this);

                        Intent intent = new Intent(HomeActivity.this, SplashActivity.class);
                        // The flags remove the activities above and in the task, so back
                        // navigation cannot return to screens from the old session.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_alert_box, null))
                .show();
    }

    /**
     * Switches on the label of tv_dyn_login, not on the clicked view. Every listed label goes to
     * loginProcess, which decides again from preferences, so the label only has to match one case
     * in lowercase; unmatched text does nothing.
     */
    public void LaunchLoginIntent(View view) {
        TextView tv = (TextView) findViewById(R.id.tv_dyn_login);
        switch (tv.getText().toString().toLowerCase()) {
            case "register":
                loginProcess();
                break;
            case "login":
                loginProcess();
                break;
            case "terms and condition":
                loginProcess();
                break;
            case "select child":
                loginProcess();
                break;
        }
    }

    /**
     * Only the container is hidden; the fragment stays attached until loginProcess replaces it.
     */
    public void EndFragment(View view) {
        sc_frag_container_parent.setVisibility(View.GONE);
    }

    /**
     * Parses the saved child array into Child objects. Each object must have all nine string keys;
     * an entry missing one is skipped while the rest are kept. If the whole string fails to parse
     * (for example the empty default), the error is logged and the list is returned unchanged.
     */
    private ArrayList<Child> setChildData(String jsonString) {
        try {
            JSONArray childArray = new JSONArray(jsonString);
            Log.e("", "JSON" + childArray.length());
            for (int i = 0; i < childArray.length(); i++) {
                try {
                    JSONObject jb = childArray.getJSONObject(i);
                    Child child = new Child(jb.getString("studentId"), jb.getString("name"), jb.getString("schoolClass"),
                            jb.getString("schoolDiv"), jb.getString("studentProfile"), jb.getString("attendanceType"), jb.getString("intellinectid"), jb.getString("schoolBoard"), jb.getString("studentPassword"));
                    childList.add(child);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.e("", "" + e.toString());
        }
        return childList;
    }

    /**
     * Logs a Logout analytics event and asks for confirmation; only "yes" runs logoutProcedure.
     */
    public void Logout(View view) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Logout");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Logout");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Logout");
        analytics.logEvent("Logout", bundle);
        analytics.setAnalyticsCollectionEnabled(true);
        analytics.setMinimumSessionDuration(2000);
        analytics.setSessionTimeoutDuration(300000);
        new android.support.v7.app.AlertDialog.Builder(HomeActivity.this)
                .setTitle("Maple Grove Academy")
                .setMessage("Are you sure you want to logout?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        logoutProcedure();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_alert_box, null))
                .show();
    }

    /**
     * Shared logout path for the toolbar button and the outdated-details prompt. Unlike the
     * term-end Logout it leaves TERM_END_DATE untouched and starts the splash screen with NEW_TASK
     * and CLEAR_TASK, so the splash becomes the root of a fresh task and this activity is
     * finished.
     */
    private void logoutProcedure() {
        SharedPreferences pref = getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);
        pref.edit().clear().apply();
        Constants.FIRST_RUN = true;
        Constants.NEW_SECURE_LOGIN_REQUEST_LIMITER = 5;
        Toast.makeText(HomeActivity.this, "Logged out successfully.", Toast.LENGTH_LONG).show();
        NewsDataSource datasource = new NewsDataSource();
        datasource.open(HomeActivity.this);
        datasource.deleteTables(HomeActivity.this);
        datasource.close(HomeActivity.this);

        EventDataSource eventDataSource = new EventDataSource();
        eventDataSource.open(HomeActivity.this);
        eventDataSource.deleteTables(HomeActivity.this);
        eventDataSource.close(HomeActivity.this);

        CircularDataSource circularDataSource = new CircularDataSource();
        circularDataSource.open(HomeActivity.this);
        circularDataSource.deleteTables(HomeActivity.this);
        circularDataSource.close(HomeActivity.this);

        HomeworkDataSource homeworkDataSource = new HomeworkDataSource();
        homeworkDataSource.open(HomeActivity.this);
        homeworkDataSource.deleteTables(HomeActivity.this);
        homeworkDataSource.close(HomeActivity.this);

        MessageDataSource messageDataSource = new MessageDataSource();
        messageDataSource.open(HomeActivity.this);
        messageDataSource.deleteTables(HomeActivity.this);
        messageDataSource.close(HomeActivity.this);

        ClassTimetableDataSource classTimetableDataSource = new ClassTimetableDataSource();
        classTimetableDataSource.open(HomeActivity.this);
        classTimetableDataSource.deleteTables(HomeActivity.this);
        classTimetableDataSource.close(HomeActivity.this);

        ExamTimetableDataSource examTimetableDataSource = new ExamTimetableDataSource();
        examTimetableDataSource.open(HomeActivity.this);
        examTimetableDataSource.deleteTables(HomeActivity.this);
        examTimetableDataSource.close(HomeActivity.this);

        FacilityDataSource facilityDataSource = new FacilityDataSource();
        facilityDataSource.open(HomeActivity.this);
        facilityDataSource.deleteTables(HomeActivity.this);
        facilityDataSource.close(HomeActivity.this);

        Intent intent = new Intent(HomeActivity.this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    // Reads the published version from the Play Store page and offers an update if it is newer
    private class GetVersionCode extends AsyncTask<Void, String, String> {
        /**
         * Read when the task object is built, on the UI thread, which is why the constructor
         * declares NameNotFoundException.
         */
        String currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

        private GetVersionCode() throws PackageManager.NameNotFoundException {
        }

        /**
         * Loads the app's store page with a 30000 ms timeout and a desktop browser user agent,
         * takes the first element marked itemprop softwareVersion and returns its own text. Any
         * failure returns null, including a page with no such element, where first() yields null
         * and the following call throws.
         */
        @Override
        protected String doInBackground(Void... voids) {
            String onlineVersion = null;
            try {
                onlineVersion = Jsoup.connect("http://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div[itemprop=softwareVersion]")
                        .first()
                        .ownText();
                Log.e("Play store Version : ", onlineVersion);
                return onlineVersion;
            } catch (Exception e) {
                return onlineVersion;
            }
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            if (onlineVersion != null && !onlineVersion.isEmpty()) {
                if (Float.valueOf(currentVersion) < Float.valueOf(onlineVersion)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                    builder.setMessage("An update is available, " +
                            "please update to the current version of the application.").setCancelable(false)
                            .setTitle("Update").setCancelable(false)
                            .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Opens the app's own store listing; the dialog gives no other
                                    // way to continue the update.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                    startActivity(intent);
                                }
                            });
                    builder.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();

                }
            }

            // These logs run whether or not the dialog was shown, recording both version strings
            // for comparison.
            Log.d("play store url", "https://play.google.com/store/apps/details?id=" + getPackageName());
            Log.d("update", "Current version " + currentVersion + "playstore version " + onlineVersion);

        }

    }


}
