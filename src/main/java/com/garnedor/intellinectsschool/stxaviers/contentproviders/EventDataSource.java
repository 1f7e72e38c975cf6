/*
 * Turns the raw events reply into rows of the events table and reads them back as Event objects.
 * insertEvents parses the reply text itself and replaces every stored event through the shared
 * replace. getAllSecureEvents is static and goes straight to DatabaseHelper, splitting each row
 * into the Event's id, title and description and an EventTimeline for its dates, recurrence,
 * venue, contact and all-day flag.
 */
package com.garnedor.intellinectsschool.stxaviers.contentproviders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garnedor.intellinectsschool.stxaviers.models.Event;
import com.garnedor.intellinectsschool.stxaviers.models.EventTimeline;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import static com.garnedor.intellinectsschool.stxaviers.contentproviders.DatabaseHelper.TABLE_EVENTS;
import static com.garnedor.intellinectsschool.stxaviers.contentproviders.DatabaseHelper.text;

/** The school's events (the events reply), read by the events screen. */
public class EventDataSource extends DataSource {

    public EventDataSource() {
        super(TABLE_EVENTS);
    }

    /** Stores the raw events reply in place of the previous one. */
    public void insertEvents(Context context, String response) throws JSONException {
        // A reply that is not a JSON array, or an element that is not an object, throws
        // JSONException before replace is reached, so the previous events stay.
        JSONArray array = new JSONArray(response);
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            ContentValues values = new ContentValues();
            values.put("id", item.optInt("id"));
            values.put("title", text(item, "title"));
            values.put("description", text(item, "description"));
            // optLong gives 0 for a missing or non-numeric date, and such events sort first on
            // read.
            values.put("start_date", item.optLong("startDate"));
            values.put("end_date", item.optLong("endDate"));
            values.put("recurrence_date", text(item, "recurrenceDate"));
            values.put("venue", text(item, "venue"));
            values.put("contact_name", text(item, "contactName"));
            values.put("contact_phone", text(item, "contactPhone"));
            // The flag is stored as 1 or 0 and read back as true only for 1.
            values.put("is_all_day", item.optBoolean("isAllDay") ? 1 : 0);
            rows.add(values);
        }
        replace(context, TABLE_EVENTS, rows);
    }

    /** Every stored event, earliest start first; needs no open(). */
    public static ArrayList<Event> getAllSecureEvents(Context context) {
        ArrayList<Event> events = new ArrayList<>();
        // context must be non-null, since getDatabase calls getApplicationContext on it. The order
        // "start_date, id" breaks ties between equal start times by id.
        Cursor cursor = DatabaseHelper.getDatabase(context).query(TABLE_EVENTS, new String[] {"id", "title",
                        "description", "start_date", "end_date", "recurrence_date", "venue", "contact_name",
                        "contact_phone", "is_all_day"}, null, null, null, null, "start_date, id");
        try {
            while (cursor.moveToNext()) {
                // The timeline takes the event id again along with columns 3 to 9, so these
                // indexes must match the projection above.
                EventTimeline timeline = new EventTimeline(cursor.getInt(0), cursor.getLong(3), cursor.getLong(4),
                        cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8),
                        cursor.getInt(9) == 1);
                Event event = new Event();
                event.setId(cursor.getInt(0));
                event.setTitle(cursor.getString(1));
                event.setDescription(cursor.getString(2));
                event.setEventTimeline(timeline);
                events.add(event);
            }
        } finally {
            cursor.close();
        }
        return events;
    }
}
