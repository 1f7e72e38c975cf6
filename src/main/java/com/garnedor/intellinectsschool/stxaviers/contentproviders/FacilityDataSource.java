package com.garnedor.intellinectsschool.stxaviers.contentproviders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garnedor.intellinectsschool.stxaviers.models.FacilityDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import static com.garnedor.intellinectsschool.stxaviers.contentproviders.DatabaseHelper.TABLE_FACILITIES;
import static com.garnedor.intellinectsschool.stxaviers.contentproviders.DatabaseHelper.text;

/** The facilities the school enables in the app (the login reply's facility_details): each screen's gate. */
public class FacilityDataSource extends DataSource {

    public FacilityDataSource() {
        super(TABLE_FACILITIES);
    }

    /** Stores facility_details in place of the previous ones. */
    public void setFacilityData(JSONArray array, Context context) throws JSONException {
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            ContentValues values = new ContentValues();
            values.put("id", item.optInt("id"));
            values.put("name", text(item, "name"));
            values.put("active", text(item, "active"));
            values.put("link", text(item, "link"));
            values.put("details", text(item, "details"));
            values.put("class_details", item.isNull("class_details") ? "[]" : item.optString("class_details"));
            rows.add(values);
        }
        replace(context, TABLE_FACILITIES, rows);
    }

    /**
     * The facility of that name; never null, and active is never null: a facility the school did
     * not send (or sent without "active") reads as inactive ("0"). Needs no open().
     */
    public FacilityDetails getFacilityByName(Context context, String name) {
        FacilityDetails facility = new FacilityDetails(0, name, "0", "", "", "[]");
        Cursor cursor = database(context).query(TABLE_FACILITIES, new String[] {"id", "name", "active", "link",
                "details", "class_details"}, "name = ?", new String[] {String.valueOf(name)}, null, null, "id", "1");
        try {
            if (cursor.moveToFirst()) {
                facility = new FacilityDetails(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5));
                if (facility.getActive() == null) {
                    facility.setActive("0");
                }
            }
        } finally {
            cursor.close();
        }
        return facility;
    }
}
