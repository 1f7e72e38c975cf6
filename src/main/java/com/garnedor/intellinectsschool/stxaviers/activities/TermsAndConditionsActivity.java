/*
 * Shows the terms page in a WebView and moves on once the user taps the checkbox. Page loads are
 * covered by a non-cancelable spinner that is shown on each page start and dismissed on finish.
 * The checkbox tap logs an analytics event, configures the analytics session, opens
 * SelectChildActivity, finishes this screen and stores the acceptance flags. Back is intercepted
 * so that the terms cannot be skipped.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.garnedor.intellinectsschool.stxaviers.Constants;
import com.garnedor.intellinectsschool.stxaviers.R;

public class TermsAndConditionsActivity extends AppCompatActivity {

    WebView webView;
    LinearLayout layout;
    CheckBox checkBox;
    FirebaseAnalytics analytics;
    Bundle bundle;

    ProgressDialog progress;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);

        analytics = FirebaseAnalytics.getInstance(this);

        webView = (WebView) findViewById(R.id.terms_wv);
        checkBox = (CheckBox) findViewById(R.id.terms_check_box);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(Constants.TERMS_URL);
        // One dialog instance is reused for every page load, so a repeated page start shows the
        // same dialog again rather than stacking new ones.
        progress = new ProgressDialog(this);


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progress.setMessage("Please wait...");
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.setProgress(0);
                // Not cancelable, so the user cannot dismiss it with back while the page loads;
                // only onPageFinished removes it.
                progress.setCancelable(false);
                progress.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.dismiss();
            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click handler does not read isChecked, so any click on the checkbox counts
                // as acceptance.
                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "TermsAccepted");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "TermsAccepted");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "TermsAccepted");
                analytics.logEvent("TermsAccepted", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                // Durations are in milliseconds: a minimum session of 2000 ms (2 seconds) and a
                // timeout of 300000 ms (5 minutes).
                analytics.setMinimumSessionDuration(2000);
                analytics.setSessionTimeoutDuration(300000);

                Intent intent = new Intent(TermsAndConditionsActivity.this, SelectChildActivity.class);
                startActivity(intent);
                finish();

                // Written with apply after finish has been requested. apply saves asynchronously,
                // and terms_accepted and loggedInFlag are both set to true in the same commit.
                SharedPreferences.Editor editor = getSharedPreferences("St. Xaviers APP", MODE_PRIVATE).edit();
                editor.putBoolean("terms_accepted", true);
                editor.putBoolean("loggedInFlag", true);
                editor.apply();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The terms must be accepted; back only shows a warning
        new AlertDialog.Builder(this)
                .setMessage(getResources().getText(R.string.terms_accept_warning_message))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }
}
