package com.garnedor.intellinectsschool.stxaviers.contentproviders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garnedor.intellinectsschool.stxaviers.models.Circular;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static com.garnedor.intellinectsschool.stxaviers.contentproviders.DatabaseHelper.TABLE_CIRCULARS;
import static com.garnedor.intellinectsschool.stxaviers.contentproviders.DatabaseHelper.text;

/** The school's circulars for the logged-in parent's children. */
public class CircularDataSource extends DataSource {

    public CircularDataSource() {
        super(TABLE_CIRCULARS);
    }

    /** Stores the circulars reply in place of the previous one. */
    public void setCirculars(Context context, JSONArray array) throws JSONException {
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            ContentValues values = new ContentValues();
            values.put("id", text(item, "id"));
            values.put("post_content", text(item, "postContent"));
            values.put("post_title", text(item, "postTitle"));
            values.put("post_attachment", item.isNull("postAttachment") ? "[]" : item.optString("postAttachment"));
            values.put("post_date", text(item, "postDate"));
            values.put("standard", text(item, "standard"));
            rows.add(values);
        }
        replace(context, TABLE_CIRCULARS, rows);
    }

    /**
     * The circulars of a class (and those for all classes), newest first. The list is pure data:
     * the circulars table draws its own header row, as the homework and message tables do.
     */
    public List<Circular> getAllCirculars(Context context, String standard) {
        List<Circular> circulars = new ArrayList<>();
        Cursor cursor = database(context).query(TABLE_CIRCULARS, new String[] {"id", "post_content", "post_title",
                        "post_attachment", "post_date", "standard"}, "standard = ? OR standard = ?",
                new String[] {String.valueOf(standard), "all"}, null, null, "post_date DESC, CAST(id AS INTEGER) DESC");
        try {
            while (cursor.moveToNext()) {
                circulars.add(new Circular(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5)));
            }
        } finally {
            cursor.close();
        }
        return circulars;
    }
}
