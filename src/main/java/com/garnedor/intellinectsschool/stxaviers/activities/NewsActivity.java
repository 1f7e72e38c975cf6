/*
 * Shows the school news list held in the local NewsDataSource store, and swaps to a placeholder
 * image when the store is empty. onCreate binds the swipe-hint panel and calls newsInit, which
 * wires the views and runs fetchNewsData once. A swipe-to-refresh asks Network.getNews for news
 * and, on success, runs fetchNewsData again, so the list always comes from the local store rather
 * than from the reply string. A one-time swipe hint is gated by a flag in the shared "St. Xaviers
 * APP" preferences file.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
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

import com.garnedor.intellinectsschool.stxaviers.Constants;
import com.garnedor.intellinectsschool.stxaviers.DataCallback;
import com.garnedor.intellinectsschool.stxaviers.Network;
import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.adapters.NewsListAdapter;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.NewsDataSource;
import com.garnedor.intellinectsschool.stxaviers.models.News;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class NewsActivity extends AppCompatActivity {

    /**
     * Reused by every fetchNewsData call, and each call attaches it to the RecyclerView again
     * along with a new adapter.
     */
    RecyclerView.LayoutManager layoutManager;
    NewsListAdapter adapter;
    ArrayList<News> arrayList;
    LinearLayout linearLayout;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    ImageView iv_nda;
    LinearLayout fragment_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        // Bound before newsInit runs because fetchNewsData, called from there, toggles this hint
        // panel.
        fragment_layout = findViewById(R.id.fragment_swipe_down);

        newsInit();
    }

    private void newsInit() {
        TextView headerText = findViewById(R.id.header_text);
        headerText.setText(R.string.news);
        headerText.setVisibility(View.VISIBLE);

        recyclerView = findViewById(R.id.news_refresh_layout);
        layoutManager = new LinearLayoutManager(this);
        swipeRefreshLayout = findViewById(R.id.news_swipe_layout);
        swipeRefreshLayout.setColorSchemeColors(ResourcesCompat.getColor(getResources(), R.color.colorPrimaryDark, null));

        linearLayout = findViewById(R.id.nda_layout);
        iv_nda = findViewById(R.id.nda_image);
        // The placeholder shown through nda_layout when the store holds no news.
        iv_nda.setImageDrawable(Constants.NDA_IMAGE);

        // Runs before the refresh listener is registered, so the first list shows whatever is
        // already stored locally.
        fetchNewsData();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                Network.getNews(NewsActivity.this, new DataCallback() {
                    @Override
                    public void onSuccess(@NotNull String data) {


                        // The data string is ignored; the list is rebuilt by reading the local
                        // store again.
                        fetchNewsData();
                        // The spinner is stopped and the toast shown only if the swipe still shows
                        // as refreshing.
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(NewsActivity.this, "Refreshed", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

    }

    private void fetchNewsData() {
        NewsDataSource newsDataSource = new NewsDataSource();
        newsDataSource.open(this);
        arrayList = newsDataSource.getAllNews(this);
        // Closed right after reading; arrayList keeps the loaded items.
        newsDataSource.close(this);
        if (arrayList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);

            SharedPreferences prefs = getSharedPreferences("St. Xaviers APP", MODE_PRIVATE);
            // 0, which is also the default when the key is absent, means the hint was never shown.
            // It is then shown once and 1 is stored, so the next non-empty load hides it.
            int isSeen = prefs.getInt(Constants.SWIPE_NEWS, 0);
            if (isSeen == 0) {
                fragment_layout.setVisibility(View.VISIBLE);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(Constants.SWIPE_NEWS, 1);
                editor.apply();
            } else {
                fragment_layout.setVisibility(View.GONE);
            }

            // A new adapter over the freshly read list replaces the previous one on each load.
            adapter = new NewsListAdapter(arrayList, this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
        }
    }

    public void BackToPrevious(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calling finish after super closes the activity even if the back handling left it open.
        finish();
    }

    /**
     * Layout click handler that dismisses the swipe hint; the stored flag is already 1 by the time
     * the hint is visible.
     */
    public void EndFragment(View view) {
        fragment_layout.setVisibility(View.GONE);
    }
}
