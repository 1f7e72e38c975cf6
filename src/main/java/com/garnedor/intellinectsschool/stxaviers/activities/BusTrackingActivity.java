/*
 * Opens the vehicle-tracking map without showing a screen of its own. onCreate reads the stored
 * intellinectId, sets an initial GAPN and user id on VTLib, and starts BusAsyncTask. That task
 * POSTs the id as form data to the tracking login service. On a positive status it copies the
 * returned GAPN into VTLib and three display settings into a VehicleTrackerActivity intent. Every
 * other outcome finishes this activity, with a toast when the device is offline or the server
 * declines.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.garnedor.intellinectsschool.stxaviers.Network;
import com.solravex.vtlib.VTLib;
import com.solravex.vtlib.VehicleTrackerActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BusTrackingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences mPref = getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);
        // This is null when no id was saved. JSONObject.put with a null value removes the key, so
        // the request then carries only the action field.
        String mIntellinectID = mPref.getString("intellinectId", null);

        VTLib.setGAPN("YOUR_GAPN");
        VTLib.setUserId("uparent");

        // The id is passed both to the constructor and as the execute argument, but doInBackground
        // reads only args[0].
        new BusAsyncTask(this, mIntellinectID).execute(mIntellinectID);

    }

    private class BusAsyncTask extends AsyncTask<String, Void, String> {

        String aIntelId;
        Context acontext;
        ProgressDialog busProgressDialog;

        public BusAsyncTask(Context context, String intellinectId) {
            this.acontext = context;
            this.aIntelId = intellinectId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (Network.isInternetAvailable(acontext)){
                busProgressDialog = new ProgressDialog(acontext, 0);
                busProgressDialog.setTitle("Loading");
                busProgressDialog.setMessage("Please wait . . .");
                busProgressDialog.show();
            }else {
                Toast.makeText(acontext, "No Internet Connection", Toast.LENGTH_SHORT).show();
                // Cancelling here makes AsyncTask call onCancelled instead of onPostExecute, so
                // the dialog that was never created is never dismissed.
                cancel(true);
                finish();
            }
        }

        @Override
        protected String doInBackground(String... args) {
            String url = "http://bus-tracking.example/bus_tracking_ws/login_drivool.php";
            Log.i("URL generated is= ", "" + url);
            URL obj = null;
            try {
                obj = new URL(url);

                JSONObject params = new JSONObject();
                params.put("action", "login_drivool");
                params.put("intellinectsid", args[0]);
                Log.e("params",params.toString());

                HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
                // Both timeouts are 15000 ms, so a stalled connect or read gives up after 15
                // seconds and the IOException path returns null.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is form-encoded text built by getPostDataString, not the JSON string
                // itself.
                writer.write(getPostDataString(params));
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();

                // Any other status returns text such as "false : 500", which is not valid JSON, so
                // onPostExecute lands in its JSONException branch and just finishes.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));
                    String line;
                    StringBuilder response = new StringBuilder();
                    while ((line = in.readLine()) != null) {
                        response.append(line);
                    }
                    in.close();
                    return response.toString();
                } else
                    return "false : " + responseCode;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String validity) {
            super.onPostExecute(validity);
            // This runs before the null check because every path that reaches onPostExecute has
            // shown the dialog in onPreExecute.
            busProgressDialog.dismiss();
            // The request failed before any response was read
            if (validity == null) {
                finish();
                return;
            }
            Log.e ("Result",validity);
            try {
                JSONObject object = new JSONObject(validity);
                // getBoolean throws when status is missing, which is handled the same way as a
                // malformed reply.
                if (object.getBoolean("status")){
                    // The school's GAPN from the server replaces the placeholder; the user id moves with it.
                    String userId = VTLib.getUserId();
                    VTLib.setGAPN(object.getString("gapn"));
                    VTLib.setUserId(userId);
                    // All three values must be present: a missing key throws before the tracker is
                    // started, and the activity finishes without navigating.
                    String showOnly = object.getString("SHOWONLY");
                    String pickupDropPoints = object.getString("PICKUPDROPPOINTS");
                    String zoomTo = object.getString("ZOOMTO");
                    Intent st = new Intent(BusTrackingActivity.this, VehicleTrackerActivity.class);
                    st.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    st.putExtra("SHOWONLY", showOnly);
                    st.putExtra("PICKUPDROPPOINTS", pickupDropPoints);
                    st.putExtra("ZOOMTO", zoomTo);
                    startActivity(st);
                    // Finishing right after startActivity removes this screenless activity, so
                    // leaving the tracker does not return to it.
                    finish();
                }else {
                    Toast.makeText(acontext, object.getString("response"), Toast.LENGTH_LONG).show();
                    cancel(true);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                finish();
            }
        }

        /**
         * Joins each key and value as key=value pairs separated by '&', URL-encoding both in UTF-8
         * and using toString() for values, in the order keys() yields them. The first flag keeps a
         * '&' from appearing before the first pair. For example, action=login_drivool and
         * intellinectsid=A 1 give "action=login_drivool&intellinectsid=A+1".
         */
        public String getPostDataString(JSONObject params) throws Exception {
            StringBuilder result = new StringBuilder();
            boolean first = true;
            Iterator<String> itr = params.keys();
            while (itr.hasNext()) {
                String key = itr.next();
                Object value = params.get(key);
                if (first)
                    first = false;
                else
                    result.append("&");
                result.append(URLEncoder.encode(key, "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(value.toString(), "UTF-8"));
            }
            return result.toString();
        }
    }
}
