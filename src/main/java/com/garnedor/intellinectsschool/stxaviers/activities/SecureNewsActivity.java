/*
 * Lists secure news items from a local data source and reloads them after a swipe refresh. On
 * first launch only, a swipe-down hint is shown, and a flag in shared preferences keeps it from
 * appearing again. NewsInit opens the secure source, reads every item into a new adapter, wires
 * the refresh listener and then closes the source. A successful network refresh just runs NewsInit
 * again, which rebuilds both the list and the listener.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.intellinectsschool.stxaviers.Constants;
import com.garnedor.intellinectsschool.stxaviers.DataCallback;
import com.garnedor.intellinectsschool.stxaviers.Network;
import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.adapters.NewsListAdapter;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.NewsDataSource;
import com.garnedor.intellinectsschool.stxaviers.models.News;

import java.util.ArrayList;

public class SecureNewsActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;
    SwipeRefreshLayout refreshLayout;
    LinearLayout linearLayout;
TextView tv_header;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_news);
        tv_header = (TextView) findViewById(R.id.header_text);
        tv_header.setText(R.string.news);
        linearLayout = (LinearLayout) findViewById(R.id.fragment_swipe_down);
        SharedPreferences sharedPreferences = getSharedPreferences("St. Xaviers APP", MODE_PRIVATE);
        // A missing key reads as 0, so a fresh install shows the hint; the flag is written as 1
        // straight away, so the hint shows only once even if the user never dismisses it.
        if (sharedPreferences.getInt(Constants.SWIPE_NEWS, 0) == 0) {
            linearLayout.setVisibility(View.VISIBLE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(Constants.SWIPE_NEWS, 1);
            editor.apply();
        } else {
            linearLayout.setVisibility(View.GONE);
        }
        NewsInit();
    }

    //Method to initialise Views of Secure activity.
    private void NewsInit() {

        recyclerView = (RecyclerView) findViewById(R.id.news_recycler_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.news_refresh_layout);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        NewsDataSource newsDataSource = new NewsDataSource();
        // The source is opened before reading and closed at the end of this method, after the
        // listener is set; the listener's callback reopens it by calling NewsInit again.
        newsDataSource.openSecure(this);
        ArrayList<News> news = newsDataSource.getAllSecureNews(this);
        adapter =new NewsListAdapter(news,SecureNewsActivity.this);
        recyclerView.setAdapter(adapter);

        refreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(this, R.color.white));
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimaryDark),
                ContextCompat.getColor(this, R.color.colorPrimaryDark),
                ContextCompat.getColor(this, R.color.colorPrimaryDark));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                Network.getSecureNews(SecureNewsActivity.this, new DataCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // notifyDataSetChanged acts on the current adapter, and NewsInit then
                        // replaces that adapter with one built from freshly read data.
                        adapter.notifyDataSetChanged();
                        NewsInit();
                        refreshLayout.setRefreshing(false);
                        Toast.makeText(SecureNewsActivity.this, "Refreshed", Toast.LENGTH_LONG).show();
                    }
                });

            }
        });

newsDataSource.closeSecure(this);

    }

    public void BackToHome(View view) {
        onBackPressed();
        finish();
    }

    /**
     * Hides the swipe hint panel that onCreate shows on first launch.
     */
    public void EndFragment(View view) {
        linearLayout.setVisibility(View.GONE);
    }
}
