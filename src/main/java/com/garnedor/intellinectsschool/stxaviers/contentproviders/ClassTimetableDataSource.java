/*
 * Saves the timetable reply as table rows and reads one class's timetable back as display rows.
 * Each reply item becomes one row whose period grid stays a JSON string. setClassTimetable swaps
 * the whole table through the shared replace, and getClassTimetable picks the newest row for a
 * class and division and parses that string into TimeTableDetails after a fixed header.
 */
package com.garnedor.intellinectsschool.stxaviers.contentproviders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garnedor.intellinectsschool.stxaviers.models.TimeTableDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import static com.garnedor.intellinectsschool.stxaviers.contentproviders.DatabaseHelper.TABLE_CLASS_TIMETABLE;
import static com.garnedor.intellinectsschool.stxaviers.contentproviders.DatabaseHelper.text;

/** The weekly class timetables of the logged-in parent's children; each one's periods are kept as JSON text. */
public class ClassTimetableDataSource extends DataSource {

    public ClassTimetableDataSource() {
        super(TABLE_CLASS_TIMETABLE);
    }

    /** Stores the timetable reply in place of the previous one. */
    public void setClassTimetable(Context context, JSONArray array) throws JSONException {
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            ContentValues values = new ContentValues();
            // optInt gives 0 when trno is missing or not a number, and getClassTimetable chooses
            // between a class's rows by the highest trno.
            values.put("trno", item.optInt("trno"));
            values.put("period", text(item, "period"));
            values.put("standard", text(item, "standard"));
            values.put("division", text(item, "division"));
            // A missing or null timetableDetails is stored as "[]", so such a class reads back as
            // the header row alone rather than as null.
            values.put("timetable_details", item.isNull("timetableDetails") ? "[]" : item.optString("timetableDetails"));
            rows.add(values);
        }
        replace(context, TABLE_CLASS_TIMETABLE, rows);
    }

    /**
     * The periods of a class and division after a header row (Time, Mon ... Sat), which the screen
     * draws as row 0; null when the class has no timetable.
     */
    public ArrayList<TimeTableDetails> getClassTimetable(String standard, String division) throws JSONException {
        String details = null;
        // Only the row with the highest trno is read (order trno DESC, limit 1): for two rows of
        // the same class and division with trnos 4 and 7, the row with 7 is used.
        Cursor cursor = database(null).query(TABLE_CLASS_TIMETABLE, new String[] {"timetable_details"},
                "standard = ? AND division = ?", new String[] {String.valueOf(standard), String.valueOf(division)},
                null, null, "trno DESC", "1");
        try {
            if (cursor.moveToFirst()) {
                details = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        if (details == null) {
            return null;
        }
        ArrayList<TimeTableDetails> periods = new ArrayList<>();
        periods.add(new TimeTableDetails("Period", "Time", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"));
        JSONArray array = new JSONArray(details);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // The day keys are read as they come in the reply, with "thur" for Thursday; a missing
            // key gives a null cell.
            periods.add(new TimeTableDetails(text(item, "period"), text(item, "time"), text(item, "mon"),
                    text(item, "tue"), text(item, "wed"), text(item, "thur"), text(item, "fri"), text(item, "sat")));
        }
        return periods;
    }
}
