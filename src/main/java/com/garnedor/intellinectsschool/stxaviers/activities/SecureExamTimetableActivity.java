/*
 * Shows the signed-in student's name and class and builds one table per exam from the locally
 * stored exam timetable for that student's class. onCreate binds the views and fills the student
 * header from shared preferences via setTimetableData. It then calls fetchSecureTimetable, which
 * opens ExamTimetableDataSource, walks the exam names, queries each one for the stored class and
 * passes non-empty results to setTable. setTable builds a five-column TableLayout with a bold
 * header row and one row per exam entry, and appends it to exam_table_holder. Pull-to-refresh is
 * styled but switched off, so the tables are built once per creation.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.ExamTimetableDataSource;
import com.garnedor.intellinectsschool.stxaviers.models.ExamTimetable;
import com.garnedor.intellinectsschool.stxaviers.models.ExamTimetableDetails;

import java.util.ArrayList;

import org.json.JSONException;

public class SecureExamTimetableActivity extends AppCompatActivity {

    TextView tv_name, tv_class, tv_header;
    /**
     * Both the student header and the timetable query read the "St. Xaviers APP" preferences; its
     * "schoolClass" value is shown as the standard and is also the filter for timetable rows.
     */
    SharedPreferences sharedPreferences;
    String student_std, student_div, student_class, student_name;

    LinearLayout layout_ett_available, layout_ett_unavailable, exam_table_holder;
    SwipeRefreshLayout refreshLayout;
    ImageView no_data_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_exam_timetable);

        tv_name = (TextView) findViewById(R.id.secure_ett_child_name);
        tv_class = (TextView) findViewById(R.id.secure_ett_child_class);
        tv_header = (TextView) findViewById(R.id.header_text);

        no_data_img = (ImageView) findViewById(R.id.no_data_img);
        // Tints the image's drawable in place with colorPrimaryDark using MULTIPLY blending, which
        // multiplies each pixel by that colour.
        no_data_img.getDrawable().setColorFilter(ResourcesCompat.getColor(getResources(),R.color.colorPrimaryDark, null), PorterDuff.Mode.MULTIPLY);

        tv_header.setText(R.string.exam_timetable);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_ett);
        layout_ett_available = (LinearLayout) findViewById(R.id.secure_ett_available);
        layout_ett_unavailable = (LinearLayout) findViewById(R.id.secure_ett_unavailable);
        exam_table_holder = (LinearLayout) findViewById(R.id.exam_table_holder);

        // setTimetableData fills the header first; a JSONException from fetchSecureTimetable is
        // only printed, leaving the screen as far as it had been built.
        try {
            setTimetableData();
            fetchSecureTimetable();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        refreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(this, R.color.white));
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimaryDark),
                ContextCompat.getColor(this, R.color.colorPrimaryDark),
                ContextCompat.getColor(this, R.color.colorPrimaryDark));
        // Disabling the layout turns off the pull gesture, so nothing on this screen starts a
        // refresh.
        refreshLayout.setEnabled(false);
    }

    private void fetchSecureTimetable() throws JSONException {

        ExamTimetableDataSource examTimetableDataSource = new ExamTimetableDataSource();
        // The data source is opened before any query and closed at the end of this method.
        examTimetableDataSource.open(SecureExamTimetableActivity.this);

        ArrayList<String> examList = examTimetableDataSource.getExamNames();
        examTimetableDataSource.getStandards();
        SharedPreferences sharedPreferences = getSharedPreferences("St. Xaviers APP", MODE_PRIVATE);
        // The stored class filters every exam query below; if the key is missing, null is passed
        // on as the standard.
        String class_std = sharedPreferences.getString("schoolClass", null);

        // A null list and an empty list are both treated as no timetable. The available layout is
        // shown as soon as any exam name exists, even if no exam has rows for this class, in which
        // case the holder stays empty.
        if (examList != null) {
            if (examList.size() > 0) {
                layout_ett_unavailable.setVisibility(View.GONE);
                layout_ett_available.setVisibility(View.VISIBLE);
                for (int i = 0; i < examList.size(); i++) {
                    Log.e("for loop ",examList.get(i)+"   "+class_std);
                    ArrayList<ExamTimetable> timetables = examTimetableDataSource.getExamTimeTableExamAndStandardWise(examList.get(i),class_std);
                    Log.e("timetabless ",timetables+"*****"+timetables.size());
                    // Exams with no rows for this class produce no table; the others are drawn in
                    // the order of examList.
                    if(timetables.size()>0) {
                        setTable(timetables, i);
                    }
                }
            } else {
                layout_ett_unavailable.setVisibility(View.VISIBLE);
                layout_ett_available.setVisibility(View.GONE);
            }
        } else {
            layout_ett_unavailable.setVisibility(View.VISIBLE);
            layout_ett_available.setVisibility(View.GONE);
        }
        examTimetableDataSource.close(SecureExamTimetableActivity.this);
    }

    /**
     * Only the first ExamTimetable in the list is drawn, and its detail list supplies the rows;
     * that list must be non-empty, because the header pass reads element 0 and get(0) on an empty
     * list throws IndexOutOfBoundsException.
     */
    private void setTable(ArrayList<ExamTimetable> timetables,int i) {

        TableLayout tableLayout = new TableLayout(this);
        ViewGroup.LayoutParams lparms = new TableLayout.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        tableLayout.setLayoutParams(lparms);
        ArrayList<ExamTimetableDetails> examTimetableDetails = timetables.get(0).getExam_details();
        Log.e("timetable",timetables.get(0).getExam_details().toString());

        // Row -1 is the header row, the rest are one row per exam entry
        for (int j = -1; j < examTimetableDetails.size(); j++) {
            ExamTimetableDetails timetableDetails = null;
            if (j == -1) {
                timetableDetails = examTimetableDetails.get(0);
            } else {
                timetableDetails = examTimetableDetails.get(j);
            }
            TableRow row = new TableRow(this);
            // A weight sum of 5, with each cell at width 0 and weight 1, gives five equal columns
            // whatever the text length.
            row.setWeightSum(5);
            row.setGravity(Gravity.CENTER);

            View view = new View(SecureExamTimetableActivity.this);
            view.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            view.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));

            if (j == -1) {
                for (int k = 0; k < 5; k++) {


                    TextView textView = new TextView(this);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(Color.parseColor("#000000"));
                    textView.setBackgroundResource(R.drawable.secure_msg_table_cell_bg);
                    TableRow.LayoutParams textParams = new TableRow.LayoutParams(
                            0, TableRow.LayoutParams.MATCH_PARENT, 1);
                    textView.setLayoutParams(textParams);
                    textView.setTextSize(13);
                    textView.setTypeface(null, Typeface.BOLD);
                    textView.setPadding(30, 30, 30, 30);
                    // This solid colour replaces the cell drawable set a few lines above, and the
                    // white text replaces the black, so header cells look different from data
                    // cells only through these later calls.
                    textView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));
                    textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                    // Header column order (date, time, subject, type, syllabus) must match the
                    // order the data branch below fills cells in.
                    if (k == 0)
                        textView.setText(R.string.date_sm);
                    else if (k == 1)
                        textView.setText(R.string.time_sm);
                    else if (k == 2)
                        textView.setText(R.string.subject_sm);
                    else if (k == 3)
                        textView.setText(R.string.type_sm);
                    else if (k == 4)
                        textView.setText(R.string.syllabus_sm);

                    row.addView(textView);

                }
            } else {
                for (int l = 0; l < 5; l++) {
                    TextView textView = new TextView(this);
                    textView.setGravity(Gravity.CENTER);
                    textView.setPadding(20, 20, 20, 20);
                    textView.setTextColor(Color.parseColor("#000000"));
                    textView.setBackgroundResource(R.drawable.secure_msg_table_cell_bg);

                    TableRow.LayoutParams textParams1 = new TableRow.LayoutParams(
                            0, TableRow.LayoutParams.MATCH_PARENT, 1);
                    textView.setLayoutParams(textParams1);

                    if (l == 0) {
                        textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
                        textView.setBackgroundResource(R.drawable.secure_msg_table_cell_bg);
                        String edate = timetableDetails.getExam_date();
                        // Drops everything from the last "-" onward, so "A-B-C" shows as "A-B"; a
                        // value with no "-" makes lastIndexOf return -1, and substring then throws
                        // StringIndexOutOfBoundsException.
                        textView.setText(edate.substring(0, edate.lastIndexOf("-")));
                    } else if (l == 1) {
                        textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
                        textView.setBackgroundResource(R.drawable.secure_msg_table_cell_bg);
                        textView.setText(timetableDetails.getExam_time());
                    } else if (l == 2) {
                        textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
                        textView.setBackgroundResource(R.drawable.secure_msg_table_cell_bg);
                        textView.setText(timetableDetails.getSubject());
                    } else if (l == 3) {
                        textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
                        textView.setBackgroundResource(R.drawable.secure_msg_table_cell_bg);
                        textView.setText(timetableDetails.getType_of_paper());
                    } else if (l == 4) {
                        textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
                        textView.setBackgroundResource(R.drawable.secure_msg_table_cell_bg);
                        textView.setText(timetableDetails.getSyllabus());
                    }

                    row.addView(textView);
                }
            }
            tableLayout.addView(row);
        }

        // Each call adds another table below the earlier ones and nothing clears the holder first,
        // so running fetchSecureTimetable twice would show every table twice.
        exam_table_holder.addView(tableLayout);

    }

    private void setTimetableData() {
        // Missing keys come back as null, and Java string concatenation renders null as "null", so
        // absent class and division give "null - null".
        sharedPreferences = getSharedPreferences("St. Xaviers APP", MODE_PRIVATE);
        student_std = sharedPreferences.getString("schoolClass", null);
        student_div = sharedPreferences.getString("schoolDiv", null);
        student_name = sharedPreferences.getString("sName", null);
        student_class = student_std + " - " + student_div;
        tv_name.setText(student_name);
        tv_class.setText(student_class);
    }

    /**
     * Takes a View so a layout click attribute can call it, then leaves the screen.
     */
    public void BackToPrevious(View parent) {
        onBackPressed();
        finish();
    }
}
