/*
 * Shows the FAQ screen by inflating activity_secure_faq; all content comes from that layout, with
 * no behaviour in code.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garnedor.intellinectsschool.stxaviers.R;

public class SecureFAQActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_faq);
    }
}
