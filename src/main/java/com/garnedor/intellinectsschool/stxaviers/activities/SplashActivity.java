/*
 * Runs DrawablePainter and logs the stored one-time-logout flag to Crashlytics. It performs a
 * forced logout once when the version name contains "10.12" or cannot be read, and after 1500 ms
 * opens HomeActivity and closes itself. The flag "temp_logout_key_2" is set to true right after
 * the logout, so later launches only log "False". logoutProcedure clears the logged-in flag and
 * empties the tables of eight local data sources.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.garnedor.intellinectsschool.stxaviers.DrawablePainter;
import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.CircularDataSource;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.ClassTimetableDataSource;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.EventDataSource;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.ExamTimetableDataSource;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.FacilityDataSource;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.HomeworkDataSource;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.MessageDataSource;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.NewsDataSource;

public class SplashActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        new DrawablePainter(this).paintDrawables();
        SharedPreferences mPrefs = getSharedPreferences("St. Xaviers APP", MODE_PRIVATE);
        // Logs the flag's value before any change, so the report shows whether this launch may
        // trigger the logout.
        Crashlytics.log(Log.ERROR, "temp_logout_key_1", String.valueOf(mPrefs.getBoolean("temp_logout_key_2", false)));
        // One-time forced logout on version 10.12 (or when the version can't be read)
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // contains matches the text anywhere in the version name, so both "10.12" and
            // "110.125" qualify.
            if (version.contains("10.12")) {
                if (!mPrefs.getBoolean("temp_logout_key_2", false)) {
                    Crashlytics.log(Log.ERROR, "Logout", "True");
                    logoutProcedure();
                    // The flag is written only after logoutProcedure returns. If logoutProcedure
                    // throws inside this try, the catch below still sees the flag as false and
                    // runs the logout again.
                    mPrefs.edit().putBoolean("temp_logout_key_2", true).apply();
                } else {
                    Crashlytics.log(Log.ERROR, "Logout", "False");
                }
            }
        } catch (Exception e) {
            // Any exception in the try, such as a failed package lookup, takes the same one-time
            // logout path as a matching version.
            if (!mPrefs.getBoolean("temp_logout_key_2", false)) {
                Crashlytics.log(Log.ERROR, "Logout", "True");
                logoutProcedure();
                mPrefs.edit().putBoolean("temp_logout_key_2", true).apply();
            } else {
                Crashlytics.log(Log.ERROR, "Logout", "False");
            }
        }


        // Handler() binds to the current thread's looper, here the main thread, so the Runnable
        // runs on the UI thread after the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(SplashActivity.this, HomeActivity.class);
                startActivity(i);
                // Finishing removes the splash from the back stack, so pressing back in
                // HomeActivity does not return here.
                finish();
            }
        }, 1500);
    }

    /**
     * Marks the user as logged out by setting "loggedInFlag" to false, then opens, clears and
     * closes each of the eight data sources in turn. The preference change is applied before any
     * table is touched.
     */
    private void logoutProcedure() {
        SharedPreferences.Editor editor = getSharedPreferences("St. Xaviers APP", MODE_PRIVATE).edit();
        editor.putBoolean("loggedInFlag", false);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
        NewsDataSource newsDataSource = new NewsDataSource();
        newsDataSource.open(this);
        newsDataSource.deleteTables(this);
        newsDataSource.close(this);

        EventDataSource eventDataSource = new EventDataSource();
        eventDataSource.open(this);
        eventDataSource.deleteTables(this);
        eventDataSource.close(this);

        CircularDataSource circularDataSource = new CircularDataSource();
        circularDataSource.open(this);
        circularDataSource.deleteTables(this);
        circularDataSource.close(this);

        HomeworkDataSource homeworkDataSource = new HomeworkDataSource();
        homeworkDataSource.open(this);
        homeworkDataSource.deleteTables(this);
        homeworkDataSource.close(this);

        MessageDataSource messageDataSource = new MessageDataSource();
        messageDataSource.open(this);
        messageDataSource.deleteTables(this);
        messageDataSource.close(this);

        ClassTimetableDataSource classTimetableDataSource = new ClassTimetableDataSource();
        classTimetableDataSource.open(this);
        classTimetableDataSource.deleteTables(this);
        classTimetableDataSource.close(this);

        ExamTimetableDataSource examTimetableDataSource = new ExamTimetableDataSource();
        examTimetableDataSource.open(this);
        examTimetableDataSource.deleteTables(this);
        examTimetableDataSource.close(this);

        FacilityDataSource facilityDataSource = new FacilityDataSource();
        facilityDataSource.open(this);
        facilityDataSource.deleteTables(this);
        facilityDataSource.close(this);
    }
}
