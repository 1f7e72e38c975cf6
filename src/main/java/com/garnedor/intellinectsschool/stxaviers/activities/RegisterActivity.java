/*
 * Registers a mobile number with the school server and then moves the user to LoginActivity.
 * RegisterProcess is the layout's button handler. It checks the number field for empty input, then
 * for fewer than ten characters, then for network availability, and shows a blocking alert for the
 * first check that fails. Otherwise it shows a non-cancelable spinner and calls
 * Network.registration. In the reply, text containing "Error" gives a retry alert and known status
 * phrases give toasts. Anything else is parsed as JSON, and its schoolID is saved with the number
 * in the shared "St. Xaviers APP" preferences before LoginActivity starts.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garnedor.intellinectsschool.stxaviers.Constants;
import com.garnedor.intellinectsschool.stxaviers.DataCallback;
import com.garnedor.intellinectsschool.stxaviers.Network;
import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.utils.IntentManager;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Given a mobile icon on its left in onCreate.
     */
    EditText et_phone_number;
    /**
     * Stays null until a reply reaches the JSON branch and parsing succeeds, so it is the number
     * handed to LoginActivity only after that point.
     */
    String ph_no;
    /**
     * Created for each attempt; the callback dismisses it before it looks at the reply.
     */
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        et_phone_number = findViewById(R.id.register_ph_no);
        et_phone_number.setCompoundDrawablesWithIntrinsicBounds(Constants.MOBILE_ICON, null, null, null);
    }

    public void RegisterProcess(View view) {

        // The empty case is checked first so it gets its own message instead of the length
        // message.
        if (et_phone_number.getText().toString().equals("")) {

            AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);

            //Setting message manually and performing action on button click
            builder.setTitle("St. Xaviers APP");
            builder.setMessage("Please enter mobile number registered with the school.")
                    .setIcon(R.drawable.ic_alert_box)
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        } else if (et_phone_number.getText().toString().length() < 10) {

            // Reached when 1 to 9 characters are entered. For example, "98765" has length 5 and
            // shows this alert, while 10 or more characters go on to the network check. Only the
            // count is compared here, not which characters were typed.
            AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);

            //Setting message manually and performing action on button click
            builder.setTitle("St. Xaviers APP");
            builder.setMessage("Invalid mobile number, please check the entered number.")
                    .setIcon(R.drawable.ic_alert_box)
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        } else if (Network.isInternetAvailable(RegisterActivity.this)) {

            // Because the spinner is non-cancelable, the screen stays blocked until the callback
            // dismisses it.
            progress = new ProgressDialog(this);
            progress.setMessage("Please wait...");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.setProgress(0);
            progress.setCancelable(false);
            progress.show();

            // Sends the text as typed, and the reply arrives in onSuccess as a plain string.
            Network.registration(RegisterActivity.this, et_phone_number.getText().toString(), new DataCallback() {
                @Override
                public void onSuccess(@NotNull String data) {

                    progress.dismiss();

                    // Checked before the switch, so any reply containing "Error" gets this alert
                    // even if it would also match a case label.
                    if (data.contains("Error")) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);

                        //Setting message manually and performing action on button click
                        builder.setTitle("St. Xaviers APP");
                        builder.setMessage("Could not register at this moment, please try again later.")
                                .setIcon(R.drawable.ic_alert_box)
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {

                        // Case labels must match the server's phrases exactly, including spelling
                        // and letter case. Any other string falls through to default and is
                        // handled as a successful registration.
                        switch (data) {

                            // This combined status and "UserIsAlreadyRegister" show the same
                            // message. Every toast case leaves the user on this screen.
                            case "UserIsAlreadyRegisterOrDeviceRegisteredWithAnotherNumber":
                                Toast.makeText(getApplicationContext(),
                                        "You are already register,\nPlease click on forgot password.",
                                        Toast.LENGTH_SHORT).show();
                                progress.dismiss();
                                break;

                            case "DeviceRegisteredWithAnotherNumber":
                                Toast.makeText(getApplicationContext(),
                                        "This device is already registered with a number",
                                        Toast.LENGTH_SHORT).show();
                                progress.dismiss();
                                break;

                            case "UserMaxDeviceRegistered":
                                Toast.makeText(getApplicationContext(),
                                        "Two devices are already registered with this number",
                                        Toast.LENGTH_SHORT).show();
                                progress.dismiss();
                                break;

                            case "UserIsAlreadyRegister":
                                Toast.makeText(getApplicationContext(),
                                        "You are already register,\nPlease click on forgot password.",
                                        Toast.LENGTH_SHORT).show();
                                progress.dismiss();
                                break;

                            // The server's reply when the request's action value is not accepted;
                            // the user sees only a generic server error.
                            case "Please check action parameter":
                                Toast.makeText(getApplicationContext(),
                                        "Server Error",
                                        Toast.LENGTH_SHORT).show();
                                progress.dismiss();
                                break;

                            case "Mobile number is not register please contact school admin":
                                Toast.makeText(getApplicationContext(),
                                        "Mobile number is not registered, please contact school admin.",
                                        Toast.LENGTH_SHORT).show();
                                progress.dismiss();
                                break;

                            default:
                                Toast.makeText(getApplicationContext(),
                                        "Password will be sent to you via SMS.",
                                        Toast.LENGTH_SHORT).show();

                                // Stays empty if parsing fails, because the catch only prints the
                                // trace and the flow still goes on to LoginActivity.
                                String id = "";
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    // getString throws JSONException when schoolID is missing, and
                                    // that skips every preference write below.
                                    id = jsonObject.getString("schoolID");

                                    // This is the same "St. Xaviers APP" file that other screens
                                    // read, so the keys key_of_school_id, key_of_mobile_number and
                                    // status_timer must match there.
                                    SharedPreferences prefs = RegisterActivity.this.getSharedPreferences("St. Xaviers APP", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("key_of_school_id", id);
                                    Log.e("SCHOOL ID", id);
                                    ph_no = et_phone_number.getText().toString();
                                    editor.putString("key_of_mobile_number", ph_no);
                                    editor.putBoolean("status_timer", true);
                                    editor.apply();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Both extras go to LoginActivity, and "TIMER" is "start" only on
                                // this path, since LaunchLoginActivity sends no TIMER extra.
                                // finish removes this screen from the back stack.
                                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                                intent.putExtra("PH_NO", ph_no);
                                intent.putExtra("TIMER", "start");
                                startActivity(intent);
                                finish();
                                break;
                        }
                    }
                }
            });

        } else new AlertDialog.Builder(RegisterActivity.this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.no_internet)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    // Belongs to the no-internet branch: the number passed both checks but no
                    // request is sent, and the button only dismisses the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_alert_box, null))
                .setCancelable(false).show();
    }

    /**
     * Layout handler for users who already have a password. It sends whatever ph_no holds, which
     * is null unless a registration in this activity reached the JSON branch.
     */
    public void LaunchLoginActivity(View view) {

        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
        intent.putExtra("PH_NO", ph_no);
        startActivity(intent);
        finish();
    }

    public void SendEmail(View view) {
        // Hands off to IntentManager with the "Help-Ticket" label.
        new IntentManager().LaunchIntent(RegisterActivity.this, "Help-Ticket");
    }
}
