/*
 * Logs the student into a web page by posting the stored credentials to a link passed in the
 * intent, then shows the page in a full-screen WebView. A non-cancelable progress dialog appears
 * when each page starts loading and is dismissed when it finishes. Files the page offers are
 * handed to the system DownloadManager together with the page's cookies and user agent. A
 * broadcast receiver registered for each download opens the finished file with a matching app. The
 * Back key steps through web history before leaving the activity.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.garnedor.intellinectsschool.stxaviers.R;

public class SecureLearningActivity extends AppCompatActivity {

    /**
     * Target URL from the "link" extra; it stays null when the intent carries no extras.
     */
    String link;
    public static boolean flag = false;
    WebView webView;

    /**
     * Shared by every receiver: mDownloadedFileID holds only the most recently enqueued download,
     * and -1 means none is pending.
     */
    private DownloadManager mDownloadManager;
    private long mDownloadedFileID;

    private Context mContext;
    private DownloadManager.Request request;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extra = getIntent().getExtras();

        setContentView(R.layout.activity_secure_learning);

        mContext = this;

        // The user cannot dismiss it, so it stays up from onPageStarted until onPageFinished.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setIndeterminate(true);
        progress.setMessage("Loading...");
        progress.setTitle(R.string.app_name);
        progress.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_logo,null));
        progress.setCancelable(false);


        // This WebView replaces the layout set above as the whole content view.
        webView = new WebView(this);
        setContentView(webView);

        SharedPreferences sharedPreferences = getSharedPreferences("St. Xaviers APP", MODE_PRIVATE);
        String garnedor_id = sharedPreferences.getString("garnedor_id",null);
        String studentPassword = sharedPreferences.getString("studentPassword",null);

        if (extra != null)
            link = extra.getString("link");
        String url = link;
        // Form body with each credential URL-encoded, so characters such as "&" or "=" inside a
        // value do not split the fields.
        String postData = "username=" + Uri.encode(garnedor_id) + "&password=" + Uri.encode(studentPassword);

        Log.e("url for learning", url+"learning");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("url",url+"url");
                progress.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                Log.e("finished url",url+"url");
                progress.dismiss();
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, final String contentDisposition, final String mimetype, long contentLength) {

                // A new receiver is registered at each download start. Example: downloads A and
                // then B start, so the field holds B and both receivers ignore A's completion.
                // When B completes, the first receiver to handle it opens the file, sets the field
                // to -1 and unregisters; the other then finds -1 and unregisters too.
                BroadcastReceiver onComplete = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context ctxt, Intent intent) {

                        if (mDownloadedFileID == -1) { // no pending download
                            unregisterReceiver(this);
                            return;
                        }
                        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != mDownloadedFileID)
                            return; // an earlier download

                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setDataAndType(mDownloadManager.getUriForDownloadedFile(mDownloadedFileID),
                                mDownloadManager.getMimeTypeForDownloadedFile(mDownloadedFileID));
                        // If no installed app handles this URI and MIME type,
                        // ActivityNotFoundException is caught and a toast is shown instead.
                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            mContext.startActivity(install);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(mContext, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                        }

                        mDownloadedFileID = -1;
                        unregisterReceiver(this);
                    }
                };

                registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                Log.e("url download", url + "url");
                request = new DownloadManager.Request(Uri.parse(url));
                request.setMimeType(mimetype);
                // Forwards the WebView's cookies for this URL and its user agent, so the download
                // request carries the same cookies the page had.
                String cookies = CookieManager.getInstance().getCookie(url);
                request.addRequestHeader("cookie", cookies);
                request.addRequestHeader("User-Agent", userAgent);
                request.setDescription("Downloading file...");
                request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                // Saved in public external storage under a "St. Xaviers APP" folder followed by
                // the downloads string. The file name is guessed from the URL, Content-Disposition
                // and MIME type, and the same guess serves as the notification title.
                request.setDestinationInExternalPublicDir("/St. Xaviers APP/" + getString(R.string.downloads) + "/", URLUtil.guessFileName(url, contentDisposition, mimetype));

                mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                // enqueue returns the id that the completion broadcast will carry; storing it here
                // lets the receiver match its own download.
                mDownloadedFileID = mDownloadManager.enqueue(request);

                Toast.makeText(getApplicationContext(), "Downloading File", //To notify the Client that the file is being downloaded
                        Toast.LENGTH_LONG).show();
            }

        });

        // Sent as POST, so the encoded credentials travel in the request body to the link.
        webView.postUrl(url, postData.getBytes());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }
}
