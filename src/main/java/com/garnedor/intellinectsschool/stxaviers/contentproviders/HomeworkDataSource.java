/*
 * Maps the homework reply onto the homework table and reads one class's homework back.
 * setHomeworkData builds one row per reply item and replaces the table in one transaction through
 * the shared replace. getAllHomeworkStdDiv selects by class and division and builds Homework
 * objects from the columns in projection order.
 */
package com.garnedor.intellinectsschool.stxaviers.contentproviders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garnedor.intellinectsschool.stxaviers.models.Homework;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static com.garnedor.intellinectsschool.stxaviers.contentproviders.DatabaseHelper.TABLE_HOMEWORK;
import static com.garnedor.intellinectsschool.stxaviers.contentproviders.DatabaseHelper.text;

/** The homework of the logged-in parent's children. */
public class HomeworkDataSource extends DataSource {

    public HomeworkDataSource() {
        super(TABLE_HOMEWORK);
    }

    /** Stores the homework reply in place of the previous one. */
    public void setHomeworkData(Context context, JSONArray array) throws JSONException {
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            ContentValues values = new ContentValues();
            values.put("id", item.optInt("id"));
            values.put("standard", text(item, "standard"));
            values.put("division", text(item, "division"));
            values.put("subject", text(item, "subject"));
            values.put("content", text(item, "content"));
            // A missing or null image is stored as the text "[]" rather than NULL, so each row
            // written here carries a JSON array text.
            values.put("image", item.isNull("image") ? "[]" : item.optString("image"));
            values.put("date", text(item, "date"));
            values.put("title", text(item, "title"));
            rows.add(values);
        }
        // A JSONException from any item is thrown before this call, so a bad reply leaves the
        // previous homework in place.
        replace(context, TABLE_HOMEWORK, rows);
    }

    /** The homework of one class and division, newest first (the table adds its own header); needs no open(). */
    public List<Homework> getAllHomeworkStdDiv(String standard, String division) {
        List<Homework> homework = new ArrayList<>();
        // date is a TEXT column, so the order compares the strings, and among equal dates the
        // higher id comes first.
        Cursor cursor = database(null).query(TABLE_HOMEWORK, new String[] {"id", "standard", "division", "subject",
                        "content", "image", "date", "title"}, "standard = ? AND division = ?",
                new String[] {String.valueOf(standard), String.valueOf(division)}, null, null, "date DESC, id DESC");
        try {
            while (cursor.moveToNext()) {
                // The column indexes follow the projection above, so adding a column means
                // changing both places.
                homework.add(new Homework(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                        cursor.getString(7)));
            }
        } finally {
            cursor.close();
        }
        return homework;
    }
}
