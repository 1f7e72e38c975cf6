/*
 * Shows a student's daily attendance on a Caldroid month calendar, colouring each day by its
 * status code, with a legend grid below it. onCreate reads the month and year to open from the
 * launching intent and installs the calendar fragment. createArray then parses the attendance JSON
 * cached in shared preferences into one DailyMain per month. populateCalendar picks the selected
 * month and its two neighbours from that list, and SetCalendar clears and paints the date cells.
 * Swiping to another month calls populateCalendar again through the listener and reuses the parsed
 * list, so createArray must fill it before any month change.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.adapters.AttendanceAdapter;
import com.garnedor.intellinectsschool.stxaviers.models.DailyDetails;
import com.garnedor.intellinectsschool.stxaviers.models.DailyMain;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarActivity extends AppCompatActivity {

    private CaldroidFragment caldroidFragment;

    String schoolId = "";
    String role = "";
    Long userId;

    GridView grid_view;
    TextView tv_header;

    /**
     * Labels for the legend grid, handed to AttendanceAdapter in onCreate.
     */
    String[] mStringLegendNames = new String[]
            {
                    "Present", "Absent", "Sick Leave", "Half Day", "Extra-curricular", "Holiday", "Other", "Weekly off"
            };

    ArrayList<DailyDetails> mArrDeselect;
    /**
     * Every month parsed by createArray, in the order of the JSON array; each render searches the
     * whole list.
     */
    ArrayList<DailyMain> mArrMainDailyDetails;

    /**
     * Month (1 to 12) and year the calendar opens on; later swipes pass their own values to
     * populateCalendar and do not update these.
     */
    int mIntMonth, mIntYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        tv_header = (TextView) findViewById(R.id.header_text);
        tv_header.setText(R.string.attendance);
        grid_view = (GridView) findViewById(R.id.attendance_grid_view);

        mArrMainDailyDetails = new ArrayList<>();
        mArrDeselect = new ArrayList<>();

        // Session values from the shared app preferences file; missing keys give null strings and
        // a user id of 0.
        SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences("St. Xaviers APP", MODE_PRIVATE);
        schoolId = sharedPrefs.getString("key_of_school_id", null);
        userId = sharedPrefs.getLong("key_of_uid", 0);
        role = sharedPrefs.getString("key_of_role", null);

        AttendanceAdapter attendanceAdapter = new AttendanceAdapter(CalendarActivity.this, mStringLegendNames);
        grid_view.setAdapter(attendanceAdapter);

        // Calendar.MONTH counts from 0, so the default adds 1 to match the 1-based month numbers
        // stored from the JSON and compared in populateCalendar.
        mIntMonth = getIntent().getIntExtra("pos", Calendar.getInstance().get(Calendar.MONTH) + 1);
        mIntYear = getIntent().getIntExtra("year", Calendar.getInstance().get(Calendar.YEAR));

        //draw the calendar
        caldroidFragment = new CaldroidFragment();
        Bundle args = new Bundle();
        args.putInt(CaldroidFragment.MONTH, mIntMonth);
        args.putInt(CaldroidFragment.YEAR, mIntYear);
        args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
        args.putBoolean(CaldroidFragment.SQUARE_TEXT_VIEW_CELL, true);
        caldroidFragment.setArguments(args);

        // The fragment must exist before createArray runs, because SetCalendar marks dates on it
        // directly.
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendar, caldroidFragment);
        t.commit();

        //attach the listener
        caldroidFragment.setCaldroidListener(listener);

        // A JSONException stops parsing before populateCalendar is reached, so the calendar shows
        // with no days marked.
        try {
            createArray();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a cached response shaped as daily_attendance: an array of objects with month, year
     * and daily_details, where daily_details maps each day number to a status code. Each array
     * entry becomes one DailyMain holding a DailyDetails per day, and the list is then rendered
     * for the opening month.
     */
    private void createArray() throws JSONException {
        SharedPreferences pref = getSharedPreferences("St. Xaviers APP", MODE_PRIVATE);
        String responseAttendance = pref.getString("attendance_resp", null);

        String mSTR_Date;
        DailyMain tempMain;
        JSONObject jAttendanceResponse = new JSONObject(responseAttendance);
        //retrieve daily attendance
        JSONArray jDailyAttendance = jAttendanceResponse.getJSONArray("daily_attendance");

        for (int i = 0; i < jDailyAttendance.length(); i++) {
            //init every main object
            tempMain = new DailyMain();
            //object storing each month data
            JSONObject jCurMonthData = jDailyAttendance.getJSONObject(i);
            JSONObject jCurMonthDailyDetails = jCurMonthData.getJSONObject("daily_details");

            //init every list object
            ArrayList<DailyDetails> listDetails = new ArrayList<>();

            int month = jCurMonthData.getInt("month");
            int year = jCurMonthData.getInt("year");

            tempMain.setMonth(month);
            tempMain.setYear(year);

            HashMap<Integer, String> inner = new HashMap<>();
            // Key order follows the JSON object's iterator; order does not matter, because each
            // day is painted independently.
            for (Iterator<String> iterator1 = jCurMonthDailyDetails.keys(); iterator1.hasNext(); ) {

                String date = iterator1.next();
                String marked_date = jCurMonthDailyDetails.getString(date);
                Log.e("", "in attendance activity h ");
                DailyDetails details = new DailyDetails();

                // Day key 7 with month 3 joins as 7-3- followed by the year, which
                // SimpleDateFormat with dd-MM-yyyy still accepts, since single digits parse.
                mSTR_Date = date + "-" + month + "-" + year;
                details.setDaily_date(mSTR_Date);

                Log.e("", "Date i : " + mSTR_Date);
                Log.e("", "value  j : " + marked_date);
                details.setStatus(marked_date);
                listDetails.add(details);
                Log.e("", "in attendance activity hk ");
            }

            tempMain.setMArrDailyDetails(listDetails);
            mArrMainDailyDetails.add(tempMain); // adding all months.

        }
        // Renders the opening month; later months are rendered from onChangeMonth.
        populateCalendar(mArrMainDailyDetails, mIntMonth, mIntYear);


    }

    /* function to display next, previous and current attendance list for a particular month selected */

    private void populateCalendar(ArrayList<DailyMain> dailyMainList, int mIntSelectedMonth, int mIntSelectedYear) {
        // The neighbour lists start empty, so SetCalendar can loop over them when the data has no
        // entry for a neighbouring month.
        ArrayList<DailyDetails> mArrListSelectedMonth = new ArrayList<>();
        ArrayList<DailyDetails> mArrListNextMonth = new ArrayList<>();
        ArrayList<DailyDetails> mArrListPreviousMonth = new ArrayList<>();
        for (int i = 0; i < dailyMainList.size(); i++) {
            // Months from the selected one, across years, so December and January are neighbours
            int monthsAway = (dailyMainList.get(i).getYear() - mIntSelectedYear) * 12 + dailyMainList.get(i).getMonth() - mIntSelectedMonth;
            // For selected month 12 and an entry for month 1 of the next year, (1)*12 + 1 - 12 =
            // 1, so that entry becomes the next month. If two entries share a month, the later one
            // in the list wins.
            if (monthsAway == 0)
                mArrListSelectedMonth = dailyMainList.get(i).getMArrDailyDetails();

            if (monthsAway == 1)
                mArrListNextMonth = dailyMainList.get(i).getMArrDailyDetails();

            if (monthsAway == -1)
                mArrListPreviousMonth = dailyMainList.get(i).getMArrDailyDetails();
        }

        if (mArrListSelectedMonth != null) {

            SetCalendar(mArrListSelectedMonth, (mIntSelectedMonth), mArrListNextMonth, mArrListPreviousMonth);
        }
    }

    /**
     * Clears marks on the neighbouring months' dates, then sets a background and text colour for
     * each date of the selected month, and finally refreshes the grid.
     */
    private void SetCalendar(ArrayList<DailyDetails> dailyDetailSelectedMonth, int month, ArrayList<DailyDetails> dailyDetailsNextMonth, ArrayList<DailyDetails> dailyDetailsPreviousMonth) {

        try {
            //clear any earlier marks on the next and previous month dates

            for (int y = 0; y < dailyDetailsNextMonth.size(); y++) {
                // Marks stay on the fragment after a swipe, so dates painted while a neighbour was
                // the selected month are cleared here. Otherwise its overflow days would keep
                // their old colours.
                Date dateToSearch = (new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse(dailyDetailsNextMonth.get(y).getDaily_date()));
                caldroidFragment.clearBackgroundDrawableForDate(dateToSearch);
                caldroidFragment.clearTextColorForDate(dateToSearch);
            }
            for (int x = 0; x < dailyDetailsPreviousMonth.size(); x++) {
                Date dateToSearch = (new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse(dailyDetailsPreviousMonth.get(x).getDaily_date()));
                caldroidFragment.clearBackgroundDrawableForDate(dateToSearch);
                caldroidFragment.clearTextColorForDate(dateToSearch);
            }


            // A status matching none of the codes below reuses the previous date's colours, or
            // white and 0 for the first date.
            ColorDrawable background = new ColorDrawable(ResourcesCompat.getColor(getResources(), R.color.white, null));
            int textColor = 0;
            for (int i = 0; i < dailyDetailSelectedMonth.size(); i++) {
                Date dateToSearch = (new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse(dailyDetailSelectedMonth.get(i).getDaily_date()));
                String cur_status = dailyDetailSelectedMonth.get(i).getStatus();
                if (caldroidFragment != null) {
                    Log.e("HERE", String.valueOf(dateToSearch));

                    // equalsIgnoreCase compares the whole string, so "hd" does not match the "h"
                    // branch and reaches its own.
                    if (cur_status.equalsIgnoreCase("p")) {
                        background = new ColorDrawable(ResourcesCompat.getColor(getResources(), R.color.present, null));
                        // textColor holds a colour resource id, not a resolved colour, and is
                        // passed to setTextColorForDate as such.
                        textColor = R.color.black;
                    } else if (cur_status.equalsIgnoreCase("h")) {
                        background = new ColorDrawable(ResourcesCompat.getColor(getResources(), R.color.holiday, null));
                        textColor = R.color.white;
                    } else if (cur_status.equalsIgnoreCase("w")) {
                        background = new ColorDrawable(ResourcesCompat.getColor(getResources(), R.color.weekly_off, null));
                        textColor = R.color.white;
                    } else if (cur_status.equalsIgnoreCase("s")) {
                        background = new ColorDrawable(ResourcesCompat.getColor(getResources(), R.color.sick_leave, null));
                        textColor = R.color.white;
                    } else if (cur_status.equalsIgnoreCase("a")) {
                        background = new ColorDrawable(ResourcesCompat.getColor(getResources(), R.color.absent, null));
                        textColor = R.color.white;
                    } else if (cur_status.equalsIgnoreCase("e")) {
                        background = new ColorDrawable(ResourcesCompat.getColor(getResources(), R.color.extra_curricular, null));
                        textColor = R.color.white;
                    } else if (cur_status.equalsIgnoreCase("o")) {
                        background = new ColorDrawable(ResourcesCompat.getColor(getResources(), R.color.other, null));
                        textColor = R.color.white;
                    } else if (cur_status.equalsIgnoreCase("hd")) {
                        background = new ColorDrawable(ResourcesCompat.getColor(getResources(), R.color.half_day, null));
                        textColor = R.color.white;
                    } else if (cur_status.equalsIgnoreCase("1")) {
                        background = new ColorDrawable(ResourcesCompat.getColor(getResources(), R.color.no_record, null));
                        textColor = R.color.white;
                    }

                    // Later calls for the same date overwrite the earlier background and text
                    // colour.
                    caldroidFragment.setBackgroundDrawableForDate(background, dateToSearch);
                    caldroidFragment.setTextColorForDate(textColor, dateToSearch);
                }
            }

        } catch (Exception e) {
            // Any failure, such as an unparsable date, stops marking the remaining dates;
            // refreshView below still runs.
            Log.e("", "" + e.toString());
        }
        // Set and clear calls only change the fragment's stored colours; refreshView redraws the
        // grid so they appear.
        caldroidFragment.refreshView();
    }

    /**
     * Takes a View so it can serve as a click handler; it closes the activity.
     */
    public void BackToPrevious(View view) {
        onBackPressed();
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Attached to the fragment in onCreate; only month changes trigger work.
     */
    public CaldroidListener listener = new CaldroidListener() {
        @Override
        public void onSelectDate(Date date, View view) {
        }

        @Override
        public void onCaldroidViewCreated() {
        }

        @Override
        public void onChangeMonth(int month, int year) {
            String text = "month: " + month + " year: " + year;

            // Caldroid passes the new month and year; the stored list is re-searched, so months
            // missing from the data show unmarked.
            populateCalendar(mArrMainDailyDetails, month, year);
        }

        @Override
        public void onLongClickDate(Date date, View view) {

        }
    };


}
