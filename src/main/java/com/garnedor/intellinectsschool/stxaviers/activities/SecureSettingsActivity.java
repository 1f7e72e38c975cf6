/*
 * Settings screen that sets its header title, puts the cog icon at the left of the terms row, and
 * opens the terms and conditions screen from that row.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.garnedor.intellinectsschool.stxaviers.Constants;
import com.garnedor.intellinectsschool.stxaviers.R;

public class SecureSettingsActivity extends AppCompatActivity {

    TextView tv_settings;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_settings);
        TextView settings = (TextView) findViewById(R.id.header_text);
        tv_settings = (TextView) findViewById(R.id.tnc);
        // The icon goes in the left slot, and the top, right and bottom slots stay empty.
        tv_settings.setCompoundDrawablesWithIntrinsicBounds(Constants.COG_ICON,null,null,null);
        settings.setText(R.string.settings);
    }

    public void LaunchTerms(View view) {
        Intent intent = new Intent(SecureSettingsActivity.this, TermsAndConditionsActivity.class);
        // Adds a string extra "Settings" set to "True", marking that the terms screen was opened
        // from settings.
        intent.putExtra("Settings", "True");
        startActivity(intent);
    }

    public void BackToPrevious(View view) {
        // Only onBackPressed is called here, with no separate finish.
        onBackPressed();
    }
}
