/*
 * Routes to CalendarActivity according to the "attendanceType" value in the shared "St. Xaviers
 * APP" preferences. In onCreate, "daily" shows only the daily link, opens the current month and
 * then finishes this screen. "monthly" and "termwise" each show only their own link and open the
 * calendar with a "from" extra, keeping this screen underneath. Any other value, including the
 * empty default, launches nothing and leaves all three links as the layout declares them, and the
 * click listeners let the user reopen the matching calendar view.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.garnedor.intellinectsschool.stxaviers.R;

import java.util.Calendar;

public class SecureAttendanceActivity extends AppCompatActivity {

    String attendanceType;
    TextView tv_daily, tv_monthly, tv_term_wise;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_attendance);

        tv_daily = findViewById(R.id.attendance_daily);
        tv_monthly = findViewById(R.id.attendance_monthly);
        tv_term_wise = findViewById(R.id.attendance_term_wise);

        SharedPreferences sharedPreferences = getSharedPreferences("St. Xaviers APP", MODE_PRIVATE);
        // A missing key yields "", which matches no branch. Matching ignores case, so "Daily" also
        // selects the daily path.
        attendanceType = sharedPreferences.getString("attendanceType", "");

        if (attendanceType.equalsIgnoreCase("daily")) {
            tv_daily.setVisibility(View.VISIBLE);
            tv_monthly.setVisibility(View.GONE);
            tv_term_wise.setVisibility(View.GONE);

            Intent intent = new Intent(SecureAttendanceActivity.this, CalendarActivity.class);
            Calendar calendar = Calendar.getInstance();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Calendar.MONTH counts from 0, so adding 1 gives a 1-based month; in March, get
            // returns 2 and "pos" is 3.
            intent.putExtra("pos", calendar.get(Calendar.MONTH) + 1);
            intent.putExtra("year", calendar.get(Calendar.YEAR));
            startActivity(intent);
            // Because of finish, going back from the calendar skips this screen when attendance is
            // daily.
            finish();
        } else if (attendanceType.equalsIgnoreCase("monthly")) {
            tv_daily.setVisibility(View.GONE);
            tv_monthly.setVisibility(View.VISIBLE);
            tv_term_wise.setVisibility(View.GONE);
            Intent intentMonth = new Intent(SecureAttendanceActivity.this, CalendarActivity.class);
            intentMonth.putExtra("from", "monthly");
            startActivity(intentMonth);
        } else if (attendanceType.equalsIgnoreCase("termwise")) {
            tv_daily.setVisibility(View.GONE);
            tv_monthly.setVisibility(View.GONE);
            tv_term_wise.setVisibility(View.VISIBLE);
            Intent intentTerm = new Intent(SecureAttendanceActivity.this, CalendarActivity.class);
            intentTerm.putExtra("from", "termwise");
            startActivity(intentTerm);
        }

        // Registered after the automatic launch, so the links work when the user comes back in the
        // monthly or termwise cases. Unlike the daily launch in onCreate, this one adds no flag
        // and keeps this screen.
        tv_daily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SecureAttendanceActivity.this, CalendarActivity.class);
                Calendar calendar = Calendar.getInstance();
                intent.putExtra("pos", calendar.get(Calendar.MONTH) + 1);
                intent.putExtra("year", calendar.get(Calendar.YEAR));
                startActivity(intent);
            }
        });

        tv_monthly.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SecureAttendanceActivity.this, CalendarActivity.class);
                intent.putExtra("from", "monthly");
                startActivity(intent);
            }
        });

        tv_term_wise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SecureAttendanceActivity.this, CalendarActivity.class);
                intent.putExtra("from", "termwise");
                startActivity(intent);
            }
        });
    }

    public void BackToPrevious(View view) {
        // finish after onBackPressed closes the screen even when the back handling has not already
        // done so.
        onBackPressed();
        finish();
    }
}
