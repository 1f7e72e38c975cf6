/*
 * Copies sixteen string fields from a student profile JSON object into the private shared
 * preferences file "St. Xaviers APP". Some keys are renamed on the way, for example "bloodGroup"
 * becomes "blood_group" and "intellinectId" becomes "garnedor_id".
 */
package com.garnedor.intellinectsschool.stxaviersfort.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class SecureStudentProfileParser {
    /**
     * Each getString throws JSONException when its key is absent; because that happens before
     * apply, none of the edits are saved and the exception reaches the caller.
     */
    public void parseStudent(Context context, JSONObject studentProfile) throws JSONException {

        SharedPreferences pref = context.getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("gr_no", studentProfile.getString("gr_no"));
        editor.putString("roll_no", studentProfile.getString("roll_no"));
        editor.putString("blood_group", studentProfile.getString("bloodGroup"));
        editor.putString("class_id", studentProfile.getString("classId"));
        editor.putString("allergy", studentProfile.getString("allergy"));
        editor.putString("mother_name", studentProfile.getString("mother_name"));
        editor.putString("father_name", studentProfile.getString("father_name"));
        editor.putString("board", studentProfile.getString("board"));
        editor.putString("udise_no", studentProfile.getString("udiseNo"));
        editor.putString("garnedor_id", studentProfile.getString("intellinectId"));
        editor.putString("aadharCard", studentProfile.getString("aadharCard"));
        editor.putString("address", studentProfile.getString("address"));
        editor.putString("photo_url", studentProfile.getString("photo_url"));
        editor.putString("birth_date", studentProfile.getString("birthDate"));
        editor.putString("father_mobile", studentProfile.getString("father_mobile"));
        editor.putString("mother_mobile", studentProfile.getString("mother_mobile"));
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so
        // later reads in the same process see the new values.
        editor.apply();
    }
}
