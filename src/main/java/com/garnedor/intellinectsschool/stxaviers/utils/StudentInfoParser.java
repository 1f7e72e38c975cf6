/*
 * Parses a login response string and stores the user's identity, password, role flags, facility
 * list and child data in shared preferences. Gson maps the string to LoginResponse for the user
 * fields, and org.json re-reads the same string for the other fields. Facility details go to
 * FacilityDataSource, the store the layout setter queries by name, and the term end and current
 * dates go to Constants.
 */
package com.garnedor.intellinectsschool.stxaviers.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.garnedor.intellinectsschool.stxaviers.Constants;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.FacilityDataSource;
import com.garnedor.intellinectsschool.stxaviers.models.LoginResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentInfoParser
{
    private Context context;
    public StudentInfoParser(Context context)
    {
        this.context = context;
    }

    /**
     * invoice is the raw response JSON. password is stored exactly as passed.
     */
    public void parseStudentData(String invoice,String password)
    {
        Gson gson = new Gson();
        LoginResponse loginResponse = gson.fromJson(invoice,LoginResponse.class);

        SharedPreferences sharedPreferences = this.context.getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);

        // Each value uses its own editor and apply call. The user id is stored both as a string
        // and as a long.
        sharedPreferences.edit().putString("key_of_username", loginResponse.getUser().getId()+"").apply();

        sharedPreferences.edit().putString("key_of_user_display_name", loginResponse.getUser().getDisplayName()).apply();

        sharedPreferences.edit().putString("key_of_password", password).apply();

        sharedPreferences.edit().putBoolean("key_of_guardian",loginResponse.getUser().isGuardian()).apply();

        sharedPreferences.edit().putBoolean("key_of_student",loginResponse.getUser().isStudent()).apply();

        sharedPreferences.edit().putString("key_of_role",loginResponse.getUser().getRole()).apply();

        sharedPreferences.edit().putLong("key_of_uid",loginResponse.getUser().getId()).apply();
        try
        {
            JSONObject jsonObject = new JSONObject(invoice);
            // The "gaurdian" value is split on a literal double asterisk, and the second part is
            // kept as the mobile number; "A**B" gives B. A missing key or missing separator is
            // ignored, leaving any number stored earlier.
            String[] gardian = jsonObject.getJSONObject("user").getString("gaurdian").split("\\*\\*");
            String mobile_number = gardian[1];
            sharedPreferences.edit().putString("key_of_mobile_number", mobile_number).apply();
        }
        catch(JSONException | ArrayIndexOutOfBoundsException json_e)
        {

        }
        // The block stops at the first missing key. Facility data written before a failure stays
        // saved, and the values after it are skipped.
        try
        {
            JSONObject jo_pushwoosh_registered = new JSONObject(invoice);
            JSONArray facility_details = jo_pushwoosh_registered.getJSONArray("facility_details");
            FacilityDataSource facilityDataSource = new FacilityDataSource();
            facilityDataSource.open(this.context);
            // Facility data is stored before the child data, password and dates are read, so it is
            // saved even if reading those fails.
            facilityDataSource.setFacilityData(facility_details, this.context);
            facilityDataSource.close(this.context);

            JSONObject jsonObject = new JSONObject(invoice);
            JSONObject jo = jsonObject.getJSONObject("user");

            JSONArray childData = jsonObject.getJSONArray("childData");
            String studentPassword = jo.getString("studentPassword");

            // childData is saved as its JSON text.
            sharedPreferences.edit().putString("childData", childData + "").apply();
            Log.e("CHILD DATA", childData + "");

            jo_pushwoosh_registered = new JSONObject(invoice);
            String schoolID = jo_pushwoosh_registered.getString("schoolID");

            String termEndDate = String.valueOf(jo_pushwoosh_registered.getString("termEndDate"));
            // get is used for currentDate, so a non-string value is turned into text by valueOf.
            String currentDate = String.valueOf(jo_pushwoosh_registered.get("currentDate"));

            Constants.TERM_END_DATE = termEndDate;
            Constants.CURRENT_DATE = currentDate;

            SharedPreferences sharedPreferences1 = this.context.getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPreferences1.edit();
            // The school id is stored under two keys.
            editor.putString("school_id", schoolID);
            editor.putString("studentPassword", studentPassword);
            editor.putString("key_of_school_id", schoolID);
            editor.apply();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
