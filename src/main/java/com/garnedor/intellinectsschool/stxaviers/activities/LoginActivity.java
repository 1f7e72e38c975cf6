/*
 * Logs a parent in with the registered mobile number and the SMS password. onCreate fills the
 * number field from the "PH_NO" extra or from the number stored in preferences. LoginProcess
 * checks both fields and the connection, shows a progress dialog and passes the credentials to
 * Network.login. The callback decides by the reply string: a reply starting with "Error" is a
 * wrong login, and "Request timeout" or "NoConnection" is a server problem. Any other reply is a
 * success: the username and password are stored in the "St. Xaviers APP" preferences and the next
 * screen starts.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnedor.intellinectsschool.stxaviers.Constants;
import com.garnedor.intellinectsschool.stxaviers.DataCallback;
import com.garnedor.intellinectsschool.stxaviers.Network;
import com.garnedor.intellinectsschool.stxaviers.R;

/**
 * Logs the registered mobile number in with the password the school sent by SMS. The number comes
 * in the extra "PH_NO" (or from the registration stored in preferences); "TIMER" = "start" means
 * the registration has just been made and the SMS is on its way. On success the credentials are
 * stored as DirectLoginActivity stores them, and the terms or the child list follow.
 */
public class LoginActivity extends AppCompatActivity {

    EditText et_phone_number, et_password;
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        et_phone_number = findViewById(R.id.login_ph_no);
        et_password = findViewById(R.id.login_password);
        et_phone_number.setCompoundDrawablesWithIntrinsicBounds(Constants.MOBILE_ICON, null, null, null);
        et_password.setCompoundDrawablesWithIntrinsicBounds(Constants.PASSWORD_ICON, null, null, null);

        // The extra takes priority; without it the number saved at registration is used, or an
        // empty string if none was saved, which leaves the field blank.
        String ph_no = getIntent().getStringExtra("PH_NO");
        if (ph_no == null) {
            ph_no = getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE).getString("key_of_mobile_number", "");
        }
        et_phone_number.setText(ph_no);
        // equals is called on the literal, so a missing "TIMER" extra (null) gives false instead
        // of throwing a NullPointerException.
        if ("start".equals(getIntent().getStringExtra("TIMER"))) {
            findViewById(R.id.login_sms_note).setVisibility(View.VISIBLE);
        }
    }

    public void LoginProcess(View view) {
        final String username = et_phone_number.getText().toString().trim();
        final String password = et_password.getText().toString().trim();
        // Both values are trimmed first, so input made only of whitespace counts as empty and no
        // request is sent.
        if (username.isEmpty() || password.isEmpty()) {
            showMessage("Please enter the mobile number and the password sent to you by SMS.");
            return;
        }
        if (!Network.isInternetAvailable(this)) {
            showMessage(getString(R.string.no_internet));
            return;
        }

        progress = new ProgressDialog(this);
        progress.setTitle(R.string.app_name);
        progress.setMessage("Logging in...");
        progress.setIndeterminate(true);
        // The dialog can't be cancelled; only the callback dismisses it, so the user can't start a
        // second login while one is pending.
        progress.setCancelable(false);
        progress.show();

        Network.sendTokenPostLogin();
        Network.login(this, username, password, new DataCallback() {
            @Override
            public void onSuccess(@NonNull String res) {
                progress.dismiss();
                // The "Error" prefix is tested first, and any reply that matches none of the error
                // strings is treated as a successful login.
                if (res.startsWith("Error")) {
                    showMessage("Wrong mobile number or password, please check and try again.");
                } else if (res.equals("Request timeout") || res.equals("NoConnection")) {
                    showMessage("There is an issue with connecting to our server, please try again.");
                } else {
                    SharedPreferences.Editor editor = getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE).edit();
                    editor.putString("username", username);
                    editor.putString("password", password);
                    editor.apply();
                    // The flag defaults to false, so a user who has never accepted the terms goes
                    // to TermsAndConditionsActivity rather than SelectChildActivity.
                    boolean termsAccepted = getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE)
                            .getBoolean("terms_accepted", false);
                    startActivity(new Intent(LoginActivity.this,
                            termsAccepted ? SelectChildActivity.class : TermsAndConditionsActivity.class));
                    // finish removes the login screen, so Back from the next screen does not
                    // return here.
                    finish();
                }
            }
        });
    }

    private void showMessage(String message) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setIcon(R.drawable.ic_alert_box)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
