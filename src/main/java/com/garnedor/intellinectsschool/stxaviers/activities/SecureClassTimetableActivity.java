/*
 * Builds a weekly class timetable for the student's class and division as two TableLayouts filled
 * at runtime from a local data source. onCreate binds the views, clears both tables, reads class,
 * division and name from shared preferences, then queries the source. The preference step must
 * come first because the query uses student_std and student_div. The first table holds the time
 * column with Monday to Wednesday; the second repeats the time column with Thursday to Saturday.
 * Each row is styled cell by cell, the first data entry is drawn as the heading row, and rows
 * whose cells name a break are shaded gray.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.ClassTimetableDataSource;
import com.garnedor.intellinectsschool.stxaviers.models.TimeTableDetails;

import java.util.ArrayList;

import org.json.JSONException;

public class SecureClassTimetableActivity extends AppCompatActivity {

    /**
     * Both tables share the same row count and a time column, so they can be read side by side as
     * one week.
     */
    TableLayout tableLayout_1,tableLayout_2;
    TextView tv_name,tv_class,tv_header;
    SwipeRefreshLayout refreshLayout;
    String student_class,student_name,student_std,student_div;
    SharedPreferences sharedPreferences;
    /**
     * Toggled in fetchSecureTimetable: available when the query returns a list, unavailable when
     * it returns null.
     */
    LinearLayout layout_ctt_available,layout_ctt_unavailable;
    ImageView no_data_img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_class_timetable);

        tv_name = findViewById(R.id.secure_ctt_child_name);
        tv_class = findViewById(R.id.secure_ctt_child_class);

        tv_header = findViewById(R.id.header_text);

        no_data_img = findViewById(R.id.no_data_img);
        // Tints the placeholder image with the dark primary color by multiplying its pixels.
        no_data_img.getDrawable().setColorFilter(ResourcesCompat.getColor(getResources(),R.color.colorPrimaryDark,null), PorterDuff.Mode.MULTIPLY);

        tv_header.setText(R.string.class_timetable);
        tableLayout_1 = findViewById(R.id.secure_ctt_table_1);
        tableLayout_2 = findViewById(R.id.secure_ctt_table_2);

        // Removes whatever the layout file placed in the tables, so only the rows built in
        // fetchSecureTimetable appear.
        tableLayout_1.removeAllViews();
        tableLayout_2.removeAllViews();

        refreshLayout = findViewById(R.id.refresh_ctt);

        layout_ctt_available = findViewById(R.id.secure_ctt_available);
        layout_ctt_unavailable = findViewById(R.id.secure_ctt_unavailable);

        // A JSONException from the query is only printed, and the tables keep whatever rows were
        // added before it.
        try {
            setTimetableData();
            fetchSecureTimetable();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        refreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(this, R.color.white));
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimaryDark), ContextCompat.getColor(this, R.color.colorPrimaryDark), ContextCompat.getColor(this, R.color.colorPrimaryDark));
        refreshLayout.setOnRefreshListener(new Refresh());
        // Disabled, so the pull gesture never reaches the Refresh listener.
        refreshLayout.setEnabled(false);

    }



    private class Refresh implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {

        }
    }


    private void fetchSecureTimetable() throws JSONException {
        ClassTimetableDataSource dataSource = new ClassTimetableDataSource();
        // The source is opened here and closed at the end of this method, so any query must sit
        // between the two calls.
        dataSource.open(this);

        ArrayList<TimeTableDetails> timeTableDetails = dataSource.getClassTimetable(student_std,student_div);

        // A null result shows the no-data layout. An empty list instead keeps the table layout
        // visible with no rows added.
        if (timeTableDetails != null) {
            layout_ctt_available.setVisibility(View.VISIBLE);
            layout_ctt_unavailable.setVisibility(View.GONE);

            if (timeTableDetails.size() > 0) {
                Log.e("SIZE",String.valueOf(timeTableDetails.size())+" ");

                // Each list entry becomes one row in the first table: time first, then Monday,
                // Tuesday and Wednesday.
                for (int i = 0; i < timeTableDetails.size(); i++) {
                    //getting row data from arraylist
                    TimeTableDetails timeTableModel = timeTableDetails.get(i);

                    //create new row 1
                    TableRow tableRow = new TableRow(this);
                    // A weight sum of 4 equals four cells of weight 1, so each cell takes a
                    // quarter of the row.
                    tableRow.setWeightSum(4f);
                    tableRow.setGravity(Gravity.CENTER);

                    //create view
                    View view_line_table_row = new View(this);
                    view_line_table_row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1));
                    view_line_table_row.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));

                    //create textview loop for all cols
                    for (int j = 0; j < 4; j++) {

                        // Every cell starts with 20 px padding, black text and the bordered cell
                        // background; the branches below restyle it according to its row.
                        TextView textView = new TextView(this);
                        textView.setGravity(Gravity.CENTER);
                        textView.setPadding(20, 20, 20, 20);
                        textView.setTextColor(Color.parseColor("#000000"));
                        textView.setBackgroundResource(R.drawable.secure_msg_table_cell_bg);

                        // A width of 0 lets TableRow share out the row width by weight alone,
                        // ignoring how long each cell's text is.
                        TableRow.LayoutParams textViewParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1f);
                        textView.setLayoutParams(textViewParams);
                        /*The weight of 1f gives each column an equal width.*/

                        //using conditions to find out the column
                        if (j == 0) {
                            // Entry i == 0 is the heading row: bold white text with 30 px padding
                            // on the dark primary color, which replaces the cell background set
                            // above.
                            if (i == 0) {
                                textView.setTypeface(null, Typeface.BOLD);
                                textView.setPadding(30, 30, 30, 30);
                                textView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));
                                textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));

                            } else {
                                // All other rows get black text and the bordered cell background
                                // again.
                                textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
                                textView.setBackgroundResource(R.drawable.secure_msg_table_cell_bg);

                            }


                            // Column 0 always holds the period's time.
                            textView.setText(timeTableModel.getTime());
                        }else if (j == 1) {
                            if (i == 0) {
                                textView.setTypeface(null, Typeface.BOLD);
                                textView.setPadding(30, 30, 30, 30);
                                textView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));
                                textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));

                            } else {
                                textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
                                textView.setBackgroundResource(R.drawable.secure_msg_table_cell_bg);

                            }

                            // Columns 1 to 3 use the same styling and take Monday, Tuesday and
                            // Wednesday in turn.
                            textView.setText(timeTableModel.getMon());
                        }else if (j == 2) {
                            if (i == 0) {
                                textView.setTypeface(null, Typeface.BOLD);
                                textView.setPadding(30, 30, 30, 30);
                                textView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));
                                textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));

                            } else {
                                textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
                                textView.setBackgroundResource(R.drawable.secure_msg_table_cell_bg);

                            }

                            textView.setText(timeTableModel.getTue());
                        }else if (j == 3) {
                            if (i == 0) {
                                textView.setTypeface(null, Typeface.BOLD);
                                textView.setPadding(30, 30, 30, 30);
                                textView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));
                                textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                            } else {
                                textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
                                textView.setBackgroundResource(R.drawable.secure_msg_table_cell_bg);
                            }

                            textView.setText(timeTableModel.getWed());
                        }

                        /* break periods get a gray row */
                        if (textView.getText().toString().equalsIgnoreCase("first break") || textView.getText().toString().equalsIgnoreCase("second break") || textView.getText().toString().equalsIgnoreCase("Break")
                                || textView.getText().toString().equalsIgnoreCase("Recess") || textView.getText().toString().equalsIgnoreCase("Lunch Break") || textView.getText().toString().equalsIgnoreCase("Short Break")
                                || textView.getText().toString().equalsIgnoreCase("Short Recess")) {
                            // The row color is set once per cell, so the last cell that sets it
                            // wins. For cells reading a time, Math, --, Recess, the row turns
                            // white at columns 0 and 1, stays white at column 2 and ends gray at
                            // column 3. Matching ignores case but needs the whole text, so a cell
                            // reading Recess Time does not count.
                            tableRow.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.gray, null));
                        }else {
                            if (i == 0) {
                                // The heading row keeps the dark primary color behind its cells.
                                tableRow.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));
                            } else if (!textView.getText().toString().equalsIgnoreCase("--")) {
                                // A cell reading -- leaves the row color as the earlier cells set
                                // it.
                                tableRow.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                            }
                        }

                        // Cells are added in column order 0 to 3, matching the heading row's
                        // columns.
                        tableRow.addView(textView);

                    }


                    tableLayout_1.addView(tableRow);
                }

                // A second pass walks the same list to build the second table: the time again,
                // then Thursday, Friday and Saturday.
                for (int k = 0; k < timeTableDetails.size(); k++) {
                    //getting row data from arraylist
                    TimeTableDetails timeTableModel = timeTableDetails.get(k);

                    //create new row 2
                    TableRow tableRow = new TableRow(this);
                    // Same four-cell layout as the first table.
                    tableRow.setWeightSum(4f);
                    tableRow.setGravity(Gravity.CENTER);

                    //create view
                    View view_line_table_row = new View(this);
                    view_line_table_row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1));
                    view_line_table_row.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));

                    //create textview loop for all cols
                    for (int l = 0; l < 4; l++) {
                        // Cells here start without the bordered background. Every branch below
                        // sets a background, so the result matches the first table.
                        TextView textView = new TextView(this);
                        textView.setGravity(Gravity.CENTER);
                        textView.setPadding(20, 20, 20, 20);
                        textView.setTextColor(Color.parseColor("#000000"));

                        TableRow.LayoutParams textViewParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1);
                        textView.setLayoutParams(textViewParams);
                        /*The weight of 1 gives each column an equal width.*/

                        //using conditions to find out the column
                        if (l == 0) {
                            // Heading styling for k == 0, as in the first table.
                            if (k == 0) {
                                textView.setTypeface(null, Typeface.BOLD);
                                textView.setPadding(30, 30, 30, 30);
                                textView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));
                                textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));

                            } else {
                                textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
                                textView.setBackgroundResource(R.drawable.secure_msg_table_cell_bg);

                            }


                            textView.setText(timeTableModel.getTime());
                        } else if (l == 1) {
                            if (k == 0) {
                                textView.setTypeface(null, Typeface.BOLD);
                                textView.setPadding(30, 30, 30, 30);
                                textView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));
                                textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));

                            } else {
                                textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
                                textView.setBackgroundResource(R.drawable.secure_msg_table_cell_bg);

                            }

                            // Columns 1 to 3 take Thursday, Friday and Saturday.
                            textView.setText(timeTableModel.getThur());
                        } else if (l == 2) {
                            if (k == 0) {
                                textView.setTypeface(null, Typeface.BOLD);
                                textView.setPadding(30, 30, 30, 30);
                                textView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));
                                textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));

                            } else {
                                textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
                                textView.setBackgroundResource(R.drawable.secure_msg_table_cell_bg);

                            }

                            textView.setText(timeTableModel.getFri());
                        } else if (l == 3) {
                            if (k == 0) {
                                textView.setTypeface(null, Typeface.BOLD);
                                textView.setPadding(30, 30, 30, 30);
                                textView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));
                                textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                            } else {
                                textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
                                textView.setBackgroundResource(R.drawable.secure_msg_table_cell_bg);
                            }
                            textView.setText(timeTableModel.getSat());
                        }

                        /* break periods get a gray row */
                        if (textView.getText().toString().equalsIgnoreCase("first break") || textView.getText().toString().equalsIgnoreCase("second break") || textView.getText().toString().equalsIgnoreCase("Break")
                                || textView.getText().toString().equalsIgnoreCase("Recess") || textView.getText().toString().equalsIgnoreCase("Lunch Break") || textView.getText().toString().equalsIgnoreCase("Short Break")
                                || textView.getText().toString().equalsIgnoreCase("Short Recess")) {
                            // Same break rule as the first table: the last cell that sets the row
                            // color decides it.
                            tableRow.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.gray, null));
                        }else {
                            if (k == 0) {
                                tableRow.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));
                            } else if (!textView.getText().toString().equalsIgnoreCase("--")) {
                                tableRow.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                            }
                        }

                        tableRow.addView(textView);

                    }


                    // Rows are added in the same order as in the first table, so row k here lines
                    // up with row k there.
                    tableLayout_2.addView(tableRow);
                }
            }
        } else {
            layout_ctt_available.setVisibility(View.GONE);
            layout_ctt_unavailable.setVisibility(View.VISIBLE);
        }
        // Closes the source opened at the start of the method.
        dataSource.close(this);
    }



    /**
     * Reads the saved class, division and name; a missing key gives null, which prints as null in
     * the class line.
     */
    private void setTimetableData() {
        sharedPreferences = getSharedPreferences("St. Xaviers APP", MODE_PRIVATE);
        student_std = sharedPreferences.getString("schoolClass", null);
        student_div = sharedPreferences.getString("schoolDiv", null);
        student_name = sharedPreferences.getString("sName", null);
        // Joins standard and division with a spaced hyphen, so 5 and A give 5 - A.
        student_class = student_std+" - "+student_div;
        tv_name.setText(student_name);
        tv_class.setText(student_class);
    }


    /**
     * Public with a single View parameter so a layout can bind it as an onClick handler.
     */
    public void BackToPrevious(View view) {
        onBackPressed();
        finish();
    }

    /**
     * Only calls the default back behavior.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
