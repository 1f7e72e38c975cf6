/*
 * Turns JSON news arrays into rows holding id, date, title and content, and hands them to the
 * inherited replace for either the public or the secure news table. read lists a table back as
 * News objects. Both table names go to the superclass constructor. setNewsData parses a raw reply
 * string and passes a null context, while setSecureNews takes an already parsed array and the
 * caller's context.
 */
package com.garnedor.intellinectsschool.stxaviers.contentproviders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garnedor.intellinectsschool.stxaviers.models.News;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import static com.garnedor.intellinectsschool.stxaviers.contentproviders.DatabaseHelper.TABLE_NEWS;
import static com.garnedor.intellinectsschool.stxaviers.contentproviders.DatabaseHelper.TABLE_SECURE_NEWS;
import static com.garnedor.intellinectsschool.stxaviers.contentproviders.DatabaseHelper.text;

/**
 * The school's news, kept twice: the public news of the home screen and the news fetched for the
 * logged-in parent (secure news). Logout empties both.
 */
public class NewsDataSource extends DataSource {

    public NewsDataSource() {
        super(TABLE_NEWS, TABLE_SECURE_NEWS);
    }

    public void openSecure(Context context) {
        open(context);
    }

    public void closeSecure(Context context) {
        close(context);
    }

    /** Stores the news reply in place of the previous one; the result goes to getNews' callback. */
    public String setNewsData(String response) throws JSONException {
        // A reply that is not a JSON array throws JSONException here, before anything is stored.
        JSONArray array = new JSONArray(response);
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws if an element is not an object, so one bad element aborts the
            // whole batch.
            rows.add(row(array.getJSONObject(i)));
        }
        replace(null, TABLE_NEWS, rows);
        return "Stored " + rows.size() + " news";
    }

    public void setSecureNews(JSONArray array, Context context) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Unlike setNewsData, an element that is not an object is skipped. For example,
            // [{...}, 5] stores one row.
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                rows.add(row(item));
            }
        }
        replace(context, TABLE_SECURE_NEWS, rows);
    }

    /** All public news, newest first. */
    public ArrayList<News> getAllNews(Context context) {
        return read(context, TABLE_NEWS);
    }

    /** All secure news, newest first. */
    public ArrayList<News> getAllSecureNews(Context context) {
        return read(context, TABLE_SECURE_NEWS);
    }

    private static ContentValues row(JSONObject item) {
        ContentValues values = new ContentValues();
        // A missing or non-numeric id becomes 0, the optInt default.
        values.put("id", item.optInt("id"));
        values.put("date", text(item, "date"));
        values.put("title", text(item, "title"));
        values.put("content", text(item, "content"));
        return values;
    }

    private ArrayList<News> read(Context context, String table) {
        ArrayList<News> news = new ArrayList<>();
        // Rows with equal dates fall back to the larger id first.
        Cursor cursor = database(context).query(table, new String[] {"id", "date", "title", "content"},
                null, null, null, null, "date DESC, id DESC");
        try {
            while (cursor.moveToNext()) {
                // Indexes 0 to 3 follow the order of the projection array in the query.
                news.add(new News(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
        } finally {
            // The cursor is closed even when building a News throws.
            cursor.close();
        }
        return news;
    }
}
