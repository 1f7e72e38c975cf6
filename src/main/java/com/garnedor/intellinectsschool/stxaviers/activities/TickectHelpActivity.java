/*
 * Sends a help request by handing a mailto ACTION_SENDTO intent to an e-mail app. SendEmail reads
 * the subject and message fields and appends the mobile number saved in the "St. Xaviers APP"
 * preferences, or an empty string if none was saved. The screen finishes only after an app has
 * accepted the intent.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.intellinectsschool.stxaviers.R;

/**
 * The help ticket: the parent describes the problem and it goes to the school's help desk by
 * e-mail, with the registered mobile number so the school can find the account.
 */
public class TickectHelpActivity extends AppCompatActivity {

    EditText et_subject, et_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tickect_help);
        TextView tv_header = (TextView) findViewById(R.id.header_text);
        tv_header.setText(R.string.help_ticket);
        et_subject = findViewById(R.id.ticket_subject);
        et_message = findViewById(R.id.ticket_message);
    }

    public void SendEmail(View view) {
        String message = et_message.getText().toString().trim();
        // Only the message is required; an empty subject is still sent.
        if (message.isEmpty()) {
            Toast.makeText(this, "Please describe your problem.", Toast.LENGTH_SHORT).show();
            return;
        }
        String mobile = getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE)
                .getString("key_of_mobile_number", "");
        // ACTION_SENDTO with a mailto URI limits the choice to e-mail apps. When none is
        // installed, startActivity throws ActivityNotFoundException, which is caught below so the
        // screen stays open with the typed text.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.help_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, et_subject.getText().toString());
        intent.putExtra(Intent.EXTRA_TEXT, message + "\n\nMobile: " + mobile);
        try {
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No e-mail app found.", Toast.LENGTH_SHORT).show();
        }
    }

    public void BackToPrevious(View view) {
        onBackPressed();
        finish();
    }
}
