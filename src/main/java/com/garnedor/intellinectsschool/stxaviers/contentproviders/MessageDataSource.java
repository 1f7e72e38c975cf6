/*
 * Maps the teachers' messages reply onto the messages table and reads one class's messages back.
 * insertMessages takes no context and writes through database(null), which uses the open()
 * connection if there is one and otherwise the application's. getAllMessageStdDiv selects by class
 * and division and builds Message objects from the columns in projection order.
 */
package com.garnedor.intellinectsschool.stxaviers.contentproviders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garnedor.intellinectsschool.stxaviers.models.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static com.garnedor.intellinectsschool.stxaviers.contentproviders.DatabaseHelper.TABLE_MESSAGES;
import static com.garnedor.intellinectsschool.stxaviers.contentproviders.DatabaseHelper.text;

/** The teachers' messages to the classes of the logged-in parent's children. */
public class MessageDataSource extends DataSource {

    public MessageDataSource() {
        super(TABLE_MESSAGES);
    }

    /** Stores the messages reply in place of the previous one. */
    public void insertMessages(JSONArray array) throws JSONException {
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            ContentValues values = new ContentValues();
            // optInt gives 0 for a missing or non-numeric trno, and in this store trno is used
            // only to break ties in the read order.
            values.put("trno", item.optInt("trno"));
            values.put("post_date_gmt", text(item, "postDateGmt"));
            values.put("post_content", text(item, "postContent"));
            values.put("post_title", text(item, "postTitle"));
            values.put("standard", text(item, "standard"));
            values.put("division", text(item, "division"));
            // A null teacher is stored as an empty string and a null image as "[]", so these two
            // columns are not NULL for rows written here, unlike the other text fields.
            values.put("teacher", item.isNull("teacher") ? "" : item.optString("teacher"));
            values.put("image", item.isNull("image") ? "[]" : item.optString("image"));
            values.put("content", text(item, "content"));
            values.put("date", text(item, "date"));
            rows.add(values);
        }
        // All rows are built before this call, so a JSONException from any item leaves the stored
        // messages unchanged.
        replace(null, TABLE_MESSAGES, rows);
    }

    /** The messages of one class and division, newest first (the table adds its own header); needs no open(). */
    public List<Message> getAllMessageStdDiv(Context context, String standard, String division) {
        List<Message> messages = new ArrayList<>();
        // The order compares post_date_gmt as text, then puts the higher trno first among equal
        // dates. A null context works here because database falls back to the application context.
        Cursor cursor = database(context).query(TABLE_MESSAGES, new String[] {"trno", "post_date_gmt", "post_content",
                        "post_title", "standard", "division", "teacher", "image", "content", "date"},
                "standard = ? AND division = ?", new String[] {String.valueOf(standard), String.valueOf(division)},
                null, null, "post_date_gmt DESC, trno DESC");
        try {
            while (cursor.moveToNext()) {
                messages.add(new Message(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                        cursor.getString(7), cursor.getString(8), cursor.getString(9)));
            }
        } finally {
            cursor.close();
        }
        return messages;
    }
}
