/*
 * Opens a web page in the app and signs the user in to it. onCreate reads a link from the intent
 * extras and a stored username and password from private shared preferences, then POSTs them
 * form-encoded to that link in a JavaScript-enabled WebView. A WebViewClient shows a blocking
 * progress dialog while each page loads. A download started by the page goes to the system
 * DownloadManager with the page's cookies, and a receiver registered for it opens the finished
 * file in a matching app. The back key walks the WebView history before leaving the activity.
 */
package com.garnedor.intellinectsschool.stxaviersfort.activities;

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

import com.garnedor.intellinectsschool.stxaviersfort.R;

public class SecureLearningActivity extends AppCompatActivity {

    public static boolean flag;
    WebView webView;
    String link;
    private DownloadManager mDownloadManager;
    private DownloadManager.Request request;
    /**
     * Id of the latest enqueued download; the completion receiver ignores other ids and resets
     * this to -1 once the file has been handed to a viewer.
     */
    private long mDownloadedFileID;
    /**
     * Activity context kept so the anonymous receiver can start the viewer and show toasts.
     */
    private Context mContext;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        setContentView(R.layout.activity_secure_learning);

        mContext = this;

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading...");
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setIcon(ResourcesCompat.getDrawable(getResources(),
                R.drawable.ic_logo, null));
        // Not cancelable, so the dialog goes away only when onPageFinished dismisses it.
        progressDialog.setCancelable(false);

        // The WebView is built in code and becomes the whole content view, replacing the layout
        // set above.
        webView = new WebView(this);
        setContentView(webView);

        SharedPreferences sharedPreferences = getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);

        String username = sharedPreferences.getString("garnedor_id", null);
        String password = sharedPreferences.getString("studentPassword", null);
        if (extras != null) {
            link = extras.getString("link");
        }

        // This link is the address that receives the login POST at the end of onCreate.
        String url = link;
        // Uri.encode percent-escapes reserved characters so a value cannot break the form body;
        // e.g. a password a&b is sent as a%26b.
        String postData = "username=" + Uri.encode(username) + "&" + "password=" + Uri.encode(password);

        Log.e("NAME PASS",username);
        Log.e("url for learning",url+"learning");

        // Enable javascript
        webView.getSettings().setJavaScriptEnabled(true);

        // Enable plugin
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Setting a client keeps link navigation inside this WebView, and its two callbacks tie
        // the progress dialog to each page load.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("url", url+"url");
                progressDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("finished url", url+"url");
                progressDialog.dismiss();
            }
        });

        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {


                // Register BroadcastReceiver
                // to track download completion.
                BroadcastReceiver onComplete = new BroadcastReceiver() {


                    // Runs for every download-complete broadcast. A new receiver is registered on
                    // each onDownloadStart, and each one unregisters itself when no download is
                    // pending or after opening the current one.
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // -1 means the tracked download was already handled, so this receiver only
                        // removes itself.
                        if (mDownloadedFileID == -1) {
                            unregisterReceiver(this);
                            return; //No pending download
                        }
                        // Broadcasts for other ids leave the receiver registered, so it can still
                        // catch its own download.
                        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != mDownloadedFileID)
                            return; // an earlier download

                        // The view intent uses the content URI and MIME type the DownloadManager
                        // reports for the finished id.
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setDataAndType(mDownloadManager.getUriForDownloadedFile(mDownloadedFileID), mDownloadManager.getMimeTypeForDownloadedFile(mDownloadedFileID));
                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // If no installed app handles the MIME type, startActivity throws and the
                        // user gets a toast instead of a crash.
                        try {
                            mContext.startActivity(install);
                        } catch (ActivityNotFoundException activityNotFound) {
                            Toast.makeText(mContext, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                        }

                        //Forget about the file ID
                        mDownloadedFileID = -1;
                        unregisterReceiver(this);



                    }
                };

                // registers a BroadcastReceiver to receive a broadcast
                // when a download has finished.
                registerReceiver(
                        onComplete,
                        new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                );

                Log.e("url download", url+"url");

                // Make a new request
                request = new DownloadManager.Request(Uri.parse(url));
                // The MIME type reported by the page is used both for the request and for guessing
                // the file name.
                request.setMimeType(mimetype);

                // Forwarding the WebView's cookies and user agent lets a download behind the login
                // be fetched with the same session.
                String cookies = CookieManager.getInstance().getCookie(url);
                request.addRequestHeader("cookie", cookies);
                request.addRequestHeader("User-Agent", userAgent);

                request.setDescription("Downloading file...");
                // The title is built from the Content-Disposition header, the URL and the MIME
                // type; e.g. a URL ending in /notes.pdf with no disposition gives notes.pdf.
                request.setTitle(URLUtil.guessFileName(
                        url, contentDisposition, mimetype));

                request.allowScanningByMediaScanner();

                request.setNotificationVisibility(
                        DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                // Saved in public external storage under a folder built from the app folder and
                // the downloads string resource, with the same guessed file name.
                request.setDestinationInExternalPublicDir(
                        "/St. Xaviers APP/" + getString(R.string.downloads) + "/",
                        URLUtil.guessFileName(url,
                                contentDisposition, mimetype));

                mDownloadManager = (DownloadManager)
                        getSystemService(DOWNLOAD_SERVICE);

                // enqueue returns the id the receiver compares against; starting a second download
                // before the first finishes overwrites it, so only the latest one is opened.
                mDownloadedFileID  = mDownloadManager.enqueue(request);

                Toast.makeText(getApplicationContext(), "Downloading File", //To notify the Client that the file is being downloaded
                        Toast.LENGTH_LONG).show();


            }
        });

        // Post data using WebView
        webView.postUrl(url, postData.getBytes());
    }

    // Navigate back through the WebView history before leaving the activity.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            // WebView handled the key event.
            return true;
        } else
            // Fall back on the original onKeyDown implementation.
            return super.onKeyDown(keyCode, event);
    }


}
