/*
 * Opens the library screen; onCreate only inflates its layout, so everything shown comes from that
 * layout.
 */
package com.garnedor.intellinectsschool.stxaviersfort.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garnedor.intellinectsschool.stxaviersfort.R;

public class SecureLibraryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_library);
    }
}
