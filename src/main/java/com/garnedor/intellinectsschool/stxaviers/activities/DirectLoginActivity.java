/*
 * Logs in with a username and password passed as intent extras, showing a spinner until the server
 * answers, then opens child selection or the terms screen. Network.login reports back through the
 * DataCallback. Credentials are saved to shared preferences only for a non-error reply, while the
 * next screen depends only on the stored terms_accepted flag.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.garnedor.intellinectsschool.stxaviers.DataCallback;
import com.garnedor.intellinectsschool.stxaviers.Network;
import com.garnedor.intellinectsschool.stxaviers.R;

public class DirectLoginActivity extends AppCompatActivity {

    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_login);

        Bundle bundle = getIntent().getExtras();
        // The launching intent must supply both extras; they are final so the callback below can
        // read them.
        final String username = bundle.getString("username");
        final String password = bundle.getString("password");

        progress = new ProgressDialog(this); // This just displays a progress dialog
        progress.setTitle(R.string.app_name);
        progress.setMessage("Logging in...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setProgress(0);
        // Not cancelable, so only the dismiss in the callback closes it.
        progress.setCancelable(false);
        progress.show();

        Network.sendTokenPostLogin();
        Network.login(this, username, password, new DataCallback() {
            @Override
            public void onSuccess(@NonNull String res) {
                progress.dismiss();
                // Kept only once the school has accepted them, as LoginActivity does.
                if (!res.startsWith("Error") && !res.equals("Request timeout") && !res.equals("NoConnection")) {
                    SharedPreferences sharedPref = getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("username", username);
                    editor.putString("password", password);
                    editor.apply();
                }
                // Runs for every reply, including errors; finish removes this screen so that back
                // does not return to it.
                if (termsAccepted()) {
                    Intent selectchildintent = new Intent(DirectLoginActivity.this, SelectChildActivity.class);
                    startActivity(selectchildintent);
                    finish();
                } else {
                    Intent termsintent = new Intent(DirectLoginActivity.this, TermsAndConditionsActivity.class);
                    startActivity(termsintent);
                    finish();
                }
            }
        });
    }

    private boolean termsAccepted() {
        SharedPreferences sharedPref = getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);
        // Defaults to false until the flag has been stored.
        return sharedPref.getBoolean("terms_accepted", false);
    }
}
