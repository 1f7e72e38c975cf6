/*
 * Only inflates the quiz layout; no data, listeners or state are set up in code.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garnedor.intellinectsschool.stxaviers.R;

public class SecureQuizActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_quiz);
    }
}
