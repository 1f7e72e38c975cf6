/*
 * Shows the locally stored secure events as a list grouped under month headings, with
 * pull-to-refresh that asks the network layer for fresh events and then rebuilds the list.
 * onCreate binds the views and calls EventInit. EventInit reads events from EventDataSource and
 * passes them through createList, which interleaves month-name strings with Event objects and
 * gives each event one of three colour/icon styles. It then hands that mixed list to
 * EventsAdapter. When the built list is empty, a no-data layout replaces the RecyclerView.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.garnedor.intellinectsschool.stxaviers.DataCallback;
import com.garnedor.intellinectsschool.stxaviers.Network;
import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.adapters.EventsAdapter;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.EventDataSource;
import com.garnedor.intellinectsschool.stxaviers.models.Event;
import com.garnedor.intellinectsschool.stxaviers.utils.Util;

import java.util.ArrayList;
import java.util.Collections;

public class SecureEventsActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    RecyclerView.Adapter adapter;
    RequestQueue requestQueue;
    TextView tv_header;
    LinearLayout nda_layout;

    RecyclerView.LayoutManager layoutManager;
    /**
     * left_colors, right_colors and icons are read at the same index, so index n of each forms one
     * style; createList only uses indices 0 to 2, so each array needs at least three entries.
     */
    int[] left_colors = {Color.parseColor("#322435"), Color.parseColor("#023a47"), Color.parseColor("#4c3000")};
    int[] right_colors = {Color.parseColor("#8a638f"), Color.parseColor("#0bc1f0"), Color.parseColor("#ffa200")};
    int[] icons = {R.drawable.logo1, R.drawable.logo2, R.drawable.logo3};
    /**
     * Holds the month name of the event most recently processed by createList and is overwritten
     * on every iteration.
     */
    String sMonth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_events);

        tv_header = (TextView) findViewById(R.id.header_text);
        tv_header.setText(R.string.events);
        nda_layout = (LinearLayout) findViewById(R.id.no_data_available_layout);

        requestQueue = Volley.newRequestQueue(SecureEventsActivity.this);
        recyclerView = (RecyclerView) findViewById(R.id.events_recycler);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.event_refresh_layout);
        layoutManager = new LinearLayoutManager(this);

        EventInit();

    }


    /**
     * Runs both on create and after each successful refresh, so every call builds a new adapter
     * from the data source and registers a new refresh listener, which replaces the previous one.
     */
    private void EventInit() {
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        ArrayList<Object> objectList = createList(EventDataSource.getAllSecureEvents(SecureEventsActivity.this));
        // createList adds a heading only together with an event, so a size of zero means there are
        // no events to show.
        if (objectList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            nda_layout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            nda_layout.setVisibility(View.GONE);
            adapter = new EventsAdapter(objectList, this);
            recyclerView.setAdapter(adapter);
        }

        refreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(this, R.color.white));
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimaryDark),
                ContextCompat.getColor(this, R.color.colorPrimaryDark),
                ContextCompat.getColor(this, R.color.colorPrimaryDark));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Network.getRefreshedEvents(SecureEventsActivity.this, new DataCallback() {
                    @Override
                    public void onSuccess(@NonNull String result) {
                        // The result string is not used; the list is rebuilt from EventDataSource,
                        // and only after that is the spinner stopped.
                        EventInit();
                        refreshLayout.setRefreshing(false);
                        Toast.makeText(SecureEventsActivity.this, "Refreshed", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    // Groups the sorted events under month headers, cycling through three colour/icon styles per month
    public ArrayList<Object> createList(ArrayList<Event> events) {

        // Sorts the caller's list in place by Event's natural ordering; the grouping below depends
        // on that order placing events of one month next to each other, otherwise a month heading
        // is emitted again.
        Collections.sort(events);
        ArrayList<Object> dataObjectList = new ArrayList<>();
        try {

            // An empty string marks that no heading has been emitted yet, so the first event
            // always opens a month group.
            String currentMonth = "";
            // Style index for the next event in the current month group.
            int count = 0;
            for (int i = 0; i < events.size(); i++) {
                String date = Util.getDateFromTimestamp(events.get(i).getEventTimeline().getStartDate());
                String month[] = date.split("-");
                // The date string is split on "-" and its second field is read as a 1-based month
                // number, shifted to 0-based for Util.getMonthFrom; a missing or non-numeric field
                // throws and ends the loop through the catch below.
                sMonth = Util.getMonthFrom(Integer.parseInt(month[1]) - 1);
                Log.e("Month ", "Date " + month[0]);
                Log.e("Month ", "Month " + month[1] + " , Month : " + sMonth);
                Log.e("Month ", "Year " + month[2]);
                if (currentMonth.equals("")) {
                    currentMonth = sMonth;
                    dataObjectList.add(sMonth);
                    events.get(i).setLeftColor(left_colors[count]);
                    events.get(i).setRightColor(right_colors[count]);
                    events.get(i).setIcon(icons[count]);
                    count += 1;
                    dataObjectList.add(events.get(i));
                } else if (currentMonth.equals(sMonth)) {
                    // Wraps the index back to 0 after style 2 so it stays inside the three-entry
                    // arrays.
                    if (count > 2) {
                        count = 0;
                    }
                    events.get(i).setLeftColor(left_colors[count]);
                    events.get(i).setRightColor(right_colors[count]);
                    Log.e("COUNT 2", String.valueOf(count));
                    events.get(i).setIcon(icons[count]);
                    count += 1;
                    dataObjectList.add(events.get(i));
                } else {
                    currentMonth = sMonth;
                    dataObjectList.add(sMonth);
                    events.get(i).setLeftColor(left_colors[0]);
                    events.get(i).setRightColor(right_colors[0]);
                    events.get(i).setIcon(icons[0]);
                    dataObjectList.add(events.get(i));
                    count = 1;
                }
            }

        } catch (Exception e) {
            // Any failure while parsing a date stops the loop, and the headings and events added
            // so far are still returned, so the list can be partial.
            Log.e("", "" + e.toString());

        }
        return dataObjectList;
    }

    /**
     * Takes a View so a layout click attribute can call it; it defers to onBackPressed, which
     * finishes the activity.
     */
    public void BackToHome(View parent) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
