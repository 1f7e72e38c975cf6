/*
 * Displays the page whose address arrives in the "URL" extra in a WebView with JavaScript enabled.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garnedor.intellinectsschool.stxaviers.R;

/**
 * Shows the school page whose address comes in the extra "URL"; links open in the same view.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        TextView tv_header = (TextView) findViewById(R.id.header_text);
        tv_header.setText(R.string.app_name);
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, a followed link would be handed to an outside browser; the
        // default client keeps navigation inside this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }

    /**
     * Header back button; finish closes this screen even when onBackPressed has not already done
     * so.
     */
    public void BackToPrevious(View view) {
        onBackPressed();
        finish();
    }
}
