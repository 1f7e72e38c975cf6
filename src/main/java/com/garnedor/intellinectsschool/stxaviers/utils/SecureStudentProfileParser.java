/*
 * Copies a fixed set of student profile fields from a JSON object into the shared preferences
 * file. Several key names differ from the JSON names: bloodGroup is stored as blood_group and
 * photo_url as studentProfile.
 */
package com.garnedor.intellinectsschool.stxaviers.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class SecureStudentProfileParser
{
    /**
     * getString throws JSONException for a missing key. apply runs only after every read succeeds,
     * so one missing key means none of the fields is saved.
     */
    public void parseStudent(Context context, JSONObject jsonobject) throws JSONException
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("St. Xaviers APP", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("gr_no", jsonobject.getString("gr_no"));
        editor.putString("roll_no", jsonobject.getString("roll_no"));
        editor.putString("blood_group", jsonobject.getString("bloodGroup"));
        editor.putString("class_id", jsonobject.getString("classId"));
        editor.putString("allergy", jsonobject.getString("allergy"));
        editor.putString("mother_name", jsonobject.getString("mother_name"));
        editor.putString("father_name", jsonobject.getString("father_name"));
        editor.putString("board", jsonobject.getString("board"));
        editor.putString("udise_no", jsonobject.getString("udiseNo"));
        editor.putString("garnedor_id", jsonobject.getString("intellinectId"));
        editor.putString("aadharCard", jsonobject.getString("aadharCard"));
        editor.putString("address", jsonobject.getString("address"));
        editor.putString("studentProfile", jsonobject.getString("photo_url"));
        editor.putString("birth_date",jsonobject.getString("birthDate"));
        editor.putString("father_mobile", jsonobject.getString("father_mobile"));
        editor.putString("mother_mobile",jsonobject.getString("mother_mobile"));

        editor.apply();


    }
}
