/*
 * Shows a static content page from the launching intent's extras: an HTML text, an icon resource
 * id and two header strings fill the icon, the two text views and a WebView of the layout.
 * BackToPrevious leaves the screen.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnedor.intellinectsschool.stxaviers.R;

public class NativeWebViewAdvertisement extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_web_view_advertisement);
        Bundle extra = getIntent().getExtras();
        String static_HTML_text = extra.getString("static_text_to_display");

      int  iconResId=extra.getInt("native_web_view_image_icon");

        final ImageView list_item_icon=(ImageView)findViewById(R.id.native_web_view_icon);
        final TextView headerTextView =(TextView)findViewById(R.id.header_text);
        WebView statwebview=(WebView)findViewById(R.id.txtDescription);
        TextView title=(TextView)findViewById(R.id.txtTitle);


        // A missing text extra becomes an empty string, so the WebView loads a blank page instead
        // of receiving null.
        if(static_HTML_text == null)
        {
            static_HTML_text = "";
        }
        else
        {
            // Plain newlines become break tags so line breaks survive HTML rendering, e.g. "a\nb"
            // becomes "a</br>b".
            static_HTML_text = static_HTML_text.replaceAll("\n","</br>");
        }
        list_item_icon.setImageResource(iconResId);

        title.setText(extra.getString("static_page_header"));
        headerTextView.setText(extra.getString("static_quiz_header"));

        statwebview.loadDataWithBaseURL("",static_HTML_text,"text/html", "UTF-8", "");

    }

    /**
     * Takes a View, the signature a layout click handler needs.
     */
    public void BackToPrevious(View view) {
        onBackPressed();
        finish();
    }
}
