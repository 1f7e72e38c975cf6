/*
 * Shows the signed-in student's circulars as a list read from a local data source, filtered by the
 * class saved in shared preferences. onCreate binds the views, then loads the student's class and
 * name, then fills the RecyclerView. That order matters because the list query uses the class read
 * in the second step. Tapping an item reaches onClick, which maps the view id back to a circular,
 * reformats its date and opens a detail screen with the circular's fields as extras. A swipe
 * refresh path pulls new data over the network and reloads the list, but the refresh layout starts
 * disabled.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.garnedor.intellinectsschool.stxaviers.DataCallback;
import com.garnedor.intellinectsschool.stxaviers.Network;
import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.adapters.CircularTableAdapter;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.CircularDataSource;
import com.garnedor.intellinectsschool.stxaviers.models.Circular;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SecureCircularsActivity extends AppCompatActivity implements View.OnClickListener {

    TextView tv_name,tv_class,tv_header;
    LinearLayout fragment_parent;
    RecyclerView recyclerView;
    LinearLayout layout_circulars_available,layout_circulars_unavailable;
    CircularTableAdapter adapter;
    /**
     * Holds the list from the most recent load; onClick indexes into it, so it must match what the
     * adapter is showing.
     */
    List<Circular> circularList;
    RecyclerView.LayoutManager layoutManager;
    SwipeRefreshLayout refreshLayout;
    /**
     * download keeps the attachment of the most recently tapped circular.
     */
    String student_class,student_name,student_std,student_div,download;
    SharedPreferences sharedPreferences;
    ImageView no_data_img;
    FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_circulars);
        analytics = FirebaseAnalytics.getInstance(this);

        // Views must be bound first because setStudentData writes into tv_name and tv_class;
        // fetchSecureCirculars then needs the student_std that setStudentData reads.
        circularInit();
        setStudentData();
        fetchSecureCirculars();
    }

    private void circularInit() {
        tv_name = findViewById(R.id.secure_circulars_child_name);
        tv_class = findViewById(R.id.secure_circulars_child_class);
        recyclerView = findViewById(R.id.circular_recycler);
        layoutManager = new LinearLayoutManager(this);

        fragment_parent = findViewById(R.id.fragment_container_parent);
        // Starts hidden; it is handed to the adapter and hidden again by EndFragment.
        fragment_parent.setVisibility(View.GONE);

        tv_header = findViewById(R.id.header_text);

        no_data_img = findViewById(R.id.no_data_img);
        // MULTIPLY tints the placeholder image by multiplying each pixel's channels with the dark
        // primary color.
        no_data_img.getDrawable().setColorFilter(ResourcesCompat.getColor(getResources(),R.color.colorPrimaryDark,null), PorterDuff.Mode.MULTIPLY);

        tv_header.setText("Circulars");

        refreshLayout = findViewById(R.id.refresh_circulars);
        layout_circulars_available = findViewById(R.id.secure_circulars_available);
        layout_circulars_unavailable = findViewById(R.id.secure_circulars_unavailable);

        refreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(this, R.color.white));
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimaryDark), ContextCompat.getColor(this, R.color.colorPrimaryDark), ContextCompat.getColor(this, R.color.colorPrimaryDark));
        refreshLayout.setOnRefreshListener(new Refresh());
        // Disabled, so the pull gesture does not start a refresh even though a listener is
        // attached.
        refreshLayout.setEnabled(false);
    }

    private class Refresh implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            // When offline, the spinner is just stopped and the current list stays as it is.
            if (Network.isInternetAvailable(SecureCircularsActivity.this)) {
                Network.getSecureMessagesRefresh(SecureCircularsActivity.this,
                        new DataCallback() {
                            @Override
                            public void onSuccess(String result) {
                                // Rebuilds the list from the local source, so it shows whatever
                                // the network call stored; the spinner is cleared only after that
                                // reload.
                                fetchSecureCirculars();
                                Toast.makeText(SecureCircularsActivity.this, "Refreshed", Toast.LENGTH_LONG).show();
                                refreshLayout.setRefreshing(false);
                            }
                        });
            } else {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    private void fetchSecureCirculars() {
        CircularDataSource dataSource = new CircularDataSource();
        // student_std comes from shared preferences and is null if no class was saved.
        circularList = dataSource.getAllCirculars(this,student_std);

        // An empty result swaps in the no-data layout and leaves any earlier adapter attached.
        if (circularList.size()<1){
            layout_circulars_available.setVisibility(View.GONE);
            layout_circulars_unavailable.setVisibility(View.VISIBLE);
        }else {
            layout_circulars_available.setVisibility(View.VISIBLE);
            layout_circulars_unavailable.setVisibility(View.GONE);

            // A new adapter is made on every load, so a refresh replaces the whole list rather
            // than updating it in place.
            adapter = new CircularTableAdapter(circularList,SecureCircularsActivity.this,fragment_parent);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
    }


    private void setStudentData() {
        // Missing keys return null, and the concatenation then renders as the text null - null.
        sharedPreferences = getSharedPreferences("St. Xaviers APP", MODE_PRIVATE);
        student_std = sharedPreferences.getString("schoolClass", null);
        student_div = sharedPreferences.getString("schoolDiv", null);
        student_name = sharedPreferences.getString("sName", null);
        student_class = student_std+" - "+student_div;
        tv_name.setText(student_name);
        tv_class.setText(student_class);
    }



    /**
     * Public with a single View parameter, the form Android needs for an onClick handler declared
     * in a layout.
     */
    public void BackToPrevious(View view) {
        onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A view id of 0 is ignored; for example, id 3 selects circularList index 2.
        if (id != 0) {
            id = id - 1; // the row's id is its table position; position 0 is the table's header
            Log.e("rid", String.valueOf(id));
            String date = circularList.get(id).getPostDate();
            Log.e("DATE",""+date);
            // Converts the stored yyyy-MM-dd post date to dd-MM and drops the year, so a value
            // with month 03 and day 15 becomes 15-03.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat simpleDateFormatFinal = new SimpleDateFormat("dd-MM");
            Date d=null;
            try {
                d = simpleDateFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "CircularDetails");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "CircularDetails");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CircularDetails");
            // Logged on every tap. The collection and session settings below are also applied
            // again each time, with a 2000 ms minimum session and a 300000 ms (five minute)
            // timeout.
            analytics.logEvent("CircularDetails", bundle);
            analytics.setAnalyticsCollectionEnabled(true);
            analytics.setMinimumSessionDuration(2000);
            analytics.setSessionTimeoutDuration(300000);

            String date_final = d != null ? simpleDateFormatFinal.format(d) : date;
            String details = circularList.get(id).getPostContent();
            String subject = circularList.get(id).getPostTitle();
            // Kept in the field as well as sent as an extra.
            download = circularList.get(id).getPostAttachment();

            Intent intent = new Intent(SecureCircularsActivity.this, SecureHMCDetailsActivity.class);
            intent.putExtra("header","Circular");
            intent.putExtra("title","Circular for "+student_std+" "+student_div);
            intent.putExtra("date", date_final);
            intent.putExtra("details", details);
            // The post title is sent under the key sent_by.
            intent.putExtra("sent_by", subject);
            intent.putExtra("attachments", download);
            Log.e("DATA",date_final+" "+details+" "+subject+" "+download);
            startActivity(intent);
        }
    }

    public void EndFragment(View view) {
        // Hides the container that was passed to the adapter, closing whatever it was showing.
        fragment_parent.setVisibility(View.GONE);
    }
}
