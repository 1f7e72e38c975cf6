/*
 * Lists the stored homework for the student's standard and division, both read from
 * SharedPreferences, and opens SecureHMCDetailsActivity for a tapped entry. onCreate binds the
 * views, then runs setStudentData before fetchSecureHomework, because the query uses the values
 * setStudentData loads. fetchSecureHomework replaces homeworkList and switches between the list
 * layout and the no-data layout; onClick reads from that same field, so it sees the latest fetch.
 * A swipe calls the network refresh and, on success, re-reads the local data source.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.garnedor.intellinectsschool.stxaviers.DataCallback;
import com.garnedor.intellinectsschool.stxaviers.Network;
import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.adapters.HomeworkTableAdapter;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.HomeworkDataSource;
import com.garnedor.intellinectsschool.stxaviers.models.Homework;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SecureHomeworkActivity extends AppCompatActivity implements View.OnClickListener {

    TextView tv_name, tv_class, tv_header;
    ImageView no_data_img;
    SwipeRefreshLayout refreshLayout;

    LinearLayout fragment_parent;
    LinearLayout layout_hw_available,
            layout_hw_unavailable;

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    HomeworkTableAdapter adapter;

    String student_name, student_class,student_std, student_div;
    SharedPreferences sharedPreferences;

    List<Homework> homeworkList;

    FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_homework);

        analytics = FirebaseAnalytics.getInstance(this);

        tv_name = (TextView) findViewById(R.id.secure_hw_child_name);
        tv_class = (TextView) findViewById(R.id.secure_hw_child_class);
        tv_header = (TextView) findViewById(R.id.header_text);
        no_data_img = (ImageView) findViewById(R.id.no_data_img);
        // Tints the no-data image by multiplying its drawable with colorPrimaryDark.
        no_data_img.getDrawable().setColorFilter(ResourcesCompat.getColor(getResources(),R.color.colorPrimaryDark, null), PorterDuff.Mode.MULTIPLY);

        tv_header.setText(R.string.homework);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_hw);
        layout_hw_available = (LinearLayout) findViewById(R.id.secure_homework_available);
        layout_hw_unavailable= (LinearLayout) findViewById(R.id.secure_homework_unavailable);
        fragment_parent = (LinearLayout) findViewById(R.id.fragment_container_parent);
        fragment_parent.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.hw_recycler);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Order matters: fetchSecureHomework filters by student_std and student_div, which
        // setStudentData fills.
        setStudentData();
        fetchSecureHomework();

        refreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(this, R.color.white));
        // All three spinner colours are the same primary dark colour.
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimaryDark),
                ContextCompat.getColor(this, R.color.colorPrimaryDark),
                ContextCompat.getColor(this,R.color.colorPrimaryDark));

        refreshLayout.setOnRefreshListener(new Refresh());
    }

    /**
     * Uses the same "St. Xaviers APP" preferences file from which SecureLearningActivity reads the
     * login values. A missing key returns null, and string concatenation then prints it as "null",
     * so the class line can read "null - null"; standard "5" and division "B" give "5 - B".
     */
    private void setStudentData() {
        sharedPreferences = getSharedPreferences("St. Xaviers APP", MODE_PRIVATE);
        student_std = sharedPreferences.getString("schoolClass",null);
        student_div = sharedPreferences.getString("schoolDiv",null);
        student_name = sharedPreferences.getString("sName", null);
        student_class = student_std + " - " + student_div;
        tv_name.setText(student_name);
        tv_class.setText(student_class);
    }

    /**
     * Queries homework for the loaded standard and division. An empty list shows the unavailable
     * layout; otherwise a new adapter is built over the list, given this activity and the fragment
     * container, and set on the RecyclerView in place of any earlier one.
     */
    private void fetchSecureHomework() {

        HomeworkDataSource dataSource = new HomeworkDataSource();
        homeworkList = dataSource.getAllHomeworkStdDiv(student_std,student_div);

        if (homeworkList.size() < 1) {
            layout_hw_available.setVisibility(View.GONE);
            layout_hw_unavailable.setVisibility(View.VISIBLE);
        }
        else {
            layout_hw_available.setVisibility(View.VISIBLE);
            layout_hw_unavailable.setVisibility(View.GONE);

            adapter = new HomeworkTableAdapter(homeworkList, this, fragment_parent);
            recyclerView.setAdapter(adapter);
        }
    }

    public void BackToPrevious(View view) {
        onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v){

        // The clicked view's id is used directly as an index into homeworkList, and an id of 0 is
        // ignored.
        int pos = v.getId();

        if(pos != 0){

            String temp_date = homeworkList.get(pos).getDate();
            // A stored yyyy-MM-dd value is shown as day and month only, dropping the year; if
            // parsing fails, date stays null and the stored text is passed on unchanged.
            SimpleDateFormat databaseFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM");

            Date date = null;

            try {
                // Parse the stored date.
                date = databaseFormat.parse(temp_date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID,"HomeworkDetails");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,"HomeworkDetails");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"HomeworkDetails");
            // Logs one HomeworkDetails event per opened entry, with the same name in all three
            // parameters.
            analytics.logEvent("HomeworkDetails",bundle);
            analytics.setAnalyticsCollectionEnabled(true);
            analytics.setMinimumSessionDuration(2000);
            analytics.setSessionTimeoutDuration(300000);

            String dateOfDisplay = date != null ? displayFormat.format(date) : temp_date;
            String content = homeworkList.get(pos).getContent();
            String subject = homeworkList.get(pos).getSubject();
            String attachments = homeworkList.get(pos).getImage();

            Intent i = new Intent(this, SecureHMCDetailsActivity.class);

            // Because the header contains "Homework", the detail screen picks the subject icon
            // whenever it shows a sender row. The title joins standard and division with a space,
            // for example "Homework for 5 B", unlike the " - " on this screen's class line.
            i.putExtra("header", "Homework");
            i.putExtra("title","Homework for " + student_std + " " + student_div);
            i.putExtra("date", dateOfDisplay);
            i.putExtra("details", content);
            i.putExtra("subject", subject);
            // The detail screen shows its download row only when this image value is longer than
            // two characters.
            i.putExtra("attachments", attachments);
            startActivity(i);

        }
    }

    /**
     * Hides the fragment container that was handed to the adapter; the View parameter fits a click
     * handler's signature.
     */
    public void EndFragment(View view) {
        fragment_parent.setVisibility(View.GONE);
    }

    /**
     * With a connection, asks Network to refresh; its onSuccess rebuilds the list from the local
     * source, shows a toast and stops the spinner. Without a connection the spinner stops at once
     * and nothing is fetched.
     */
    private class Refresh implements SwipeRefreshLayout.OnRefreshListener{

        @Override
        public void onRefresh() {

            if(Network.isInternetAvailable(SecureHomeworkActivity.this)){
                Network.getSecureMessagesRefresh(SecureHomeworkActivity.this, new DataCallback() {
                    @Override
                    public void onSuccess(@NonNull String data) {
                        fetchSecureHomework();
                        Toast.makeText(SecureHomeworkActivity.this,"Refreshed",Toast.LENGTH_LONG).show();
                        refreshLayout.setRefreshing(false);
                    }
                });
            } else {
                refreshLayout.setRefreshing(false);
            }
        }
    }

}
