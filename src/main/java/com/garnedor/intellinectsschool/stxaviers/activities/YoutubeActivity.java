/*
 * Lists videos from a YouTube API response cached in shared preferences under YT RESP. onCreate
 * records whether the YouTube app package is installed and then runs youtubeInit. youtubeInit
 * binds the views and, only when the cache is present, calls getVideos, which parses the cache
 * into YoutubeVideo items for YoutubeVideosAdapter. onActivityResult reports player start failures
 * for request code 1, and BackToPrevious closes the screen.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.adapters.YoutubeVideosAdapter;
import com.garnedor.intellinectsschool.stxaviers.models.YoutubeVideo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;

    YoutubeVideosAdapter adapter;
    ArrayList<YoutubeVideo> arrayList;

    TextView tv_header;
    SharedPreferences sharedPreferences;

    SwipeRefreshLayout refreshLayout;

    boolean installed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        installed = appInstalledOrNot("com.google.android.youtube");
        youtubeInit();
    }

    /**
     * Asks the PackageManager for the package. NameNotFoundException means the package is absent
     * and gives false; any package that is found gives true.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager packageManager = getPackageManager();
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    private void youtubeInit() {
        sharedPreferences = getSharedPreferences("St. Xaviers APP", MODE_PRIVATE);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.yt_refresh);
        // Disabled so that the pull gesture never starts a refresh; the layout only wraps the
        // list.
        refreshLayout.setEnabled(false);

        recyclerView = (RecyclerView) findViewById(R.id.yt_videos_recycler);

        tv_header = (TextView) findViewById(R.id.header_text);
        tv_header.setText(R.string.youtube);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        arrayList = new ArrayList<>();

        // With no cached response, getVideos is not called, no adapter is attached and the list
        // stays empty.
        if (sharedPreferences.getString("YT RESP", null) != null)
            getVideos(sharedPreferences.getString("YT RESP", null));
    }

    private void getVideos(String yt_resp) {
        try {
            JSONObject jsonObject = new JSONObject(yt_resp);
            JSONArray jsonArray = jsonObject.getJSONArray("items");
            Log.e("Array", jsonArray + " ");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                JSONObject id_obj = obj.getJSONObject("id");
                // Only items whose id object has videoId become rows; all other items are skipped
                // without notice.
                if (id_obj.has("videoId")) {
                    JSONObject snippet = obj.getJSONObject("snippet");

                    // publishedAt is yyyy-mm-ddThh:mm:ss...; shown as dd-mm-yyyy
                    String dateSource = snippet.getString("publishedAt");
                    // Keeps the part before T and reverses its dash-separated pieces. A value of
                    // the form A-B-C followed by T and a time becomes C-B-A.
                    String dSplit = dateSource.substring(0, dateSource.indexOf("T"));
                    String[] splitDate = dSplit.split("-");
                    String date = splitDate[2] + "-" + splitDate[1] + "-" + splitDate[0];

                    // Needs snippet.title, snippet.description and thumbnails.default.url. A
                    // missing one throws JSONException and ends the loop.
                    YoutubeVideo video = new YoutubeVideo(id_obj.getString("videoId"), snippet.getString("title"), snippet.getJSONObject("thumbnails").getJSONObject("default").getString("url"), date, snippet.getString("description"));
                    arrayList.add(video);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached even after a JSONException, so the adapter shows the videos parsed before the
        // failure, or none.
        adapter = new YoutubeVideosAdapter(arrayList, YoutubeActivity.this);
        recyclerView.setAdapter(adapter);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reports only a failed result for request code 1. isUserRecoverableError chooses between
        // the library's own error dialog, shown with request code 0, and a long toast that names
        // the reason.
        if (requestCode == 1 && resultCode != RESULT_OK) {
            YouTubeInitializationResult errorReason = YouTubeStandalonePlayer.getReturnedInitializationResult(data);
            if (errorReason.isUserRecoverableError()) {
                errorReason.getErrorDialog(this, 0).show();
            } else {
                String errorMessage = "PLAYER ERROR!!" + errorReason.toString();
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Has the signature Android needs for a layout onClick handler. It runs the normal back
     * handling and then finish, which closes the screen even if back handling did not.
     */
    public void BackToPrevious(View view) {
        onBackPressed();
        finish();
    }
}
