/*
 * Opens a server page with the student's evaluation details in a WebView. The request URL is built
 * from a base link passed in the intent plus credentials saved in shared preferences. A spinner
 * dialog is shown before loading, and the WebViewClient dismisses it when the page finishes.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.net.Uri;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnedor.intellinectsschool.stxaviers.Network;
import com.garnedor.intellinectsschool.stxaviers.R;

public class SecureEvaluationActivity extends AppCompatActivity {
    String link,url;
    ProgressDialog progress;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_evaluation2);

        WebView webView = findViewById(R.id.web_view_global);

        Bundle data = getIntent().getExtras();

        progress = new ProgressDialog(SecureEvaluationActivity.this);
        progress.setMessage("Loading...");
        progress.setTitle(R.string.app_name);
        progress.setIcon(ResourcesCompat.getDrawable(getResources(),R.drawable.ic_logo,null));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        // Not cancelable, so the spinner stays up until onPageFinished dismisses it.
        progress.setCancelable(false);
        progress.show();

        if (data != null) {
            if (!Network.isInternetAvailable(SecureEvaluationActivity.this)) {
                // When offline, the WebView serves cached copies even if they have expired and
                // goes to the network only when nothing is cached.
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            link = data.getString("link");

            SharedPreferences sharedPreferences = getSharedPreferences("St. Xaviers APP", MODE_PRIVATE);
            String sIntellinectId = sharedPreferences.getString("garnedor_id", null);
            String sPassword = sharedPreferences.getString("key_of_password", null);

            String sAction = "txtActionType=getEvaluationDetails";
            String txtSchoolCode = "&txtSchoolCode=STXVHS";
            // Both credentials are percent-encoded, so characters such as & or = in them cannot
            // break the query string.
            String txtGarnedorId = "&txtGarnedorId=" + Uri.encode(sIntellinectId);
            String txtPassword = "&txtPassword=" + Uri.encode(sPassword);
            String btnSubmit = "&btnSubmit=Submit";

            String params = sAction+txtSchoolCode+txtGarnedorId+txtPassword+btnSubmit;
            // params starts without a separator, so link must already end in ? or & for the first
            // parameter to be read correctly.
            url = link + params;

            webView.setVisibility(View.VISIBLE);

            // JavaScript is turned on for the loaded page; the lint warning for this call is
            // suppressed on onCreate.
            webView.getSettings().setJavaScriptEnabled(true);

            if (url != null) {
                webView.loadUrl(url);
            }

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Closes the loading dialog once the page has finished loading.
                    progress.dismiss();
                }
            });
        }
    }
}
