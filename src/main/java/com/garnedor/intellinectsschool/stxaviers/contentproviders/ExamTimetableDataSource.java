/*
 * Keeps the exam timetable reply as rows that each hold one exam, one class and that exam's papers
 * as JSON text, and answers the exam screen's lookups. setExamTimetable swaps the whole table.
 * getExamNames and getStandards list the distinct values, and getExamTimeTableExamAndStandardWise
 * parses the papers of the matching rows into ExamTimetable objects. Its reads go through
 * database(null), so they work with or without open().
 */
package com.garnedor.intellinectsschool.stxaviers.contentproviders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garnedor.intellinectsschool.stxaviers.models.ExamTimetable;
import com.garnedor.intellinectsschool.stxaviers.models.ExamTimetableDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import static com.garnedor.intellinectsschool.stxaviers.contentproviders.DatabaseHelper.TABLE_EXAM_TIMETABLE;
import static com.garnedor.intellinectsschool.stxaviers.contentproviders.DatabaseHelper.text;

/** The exam timetables of the logged-in parent's children's classes; each one's papers are kept as JSON text. */
public class ExamTimetableDataSource extends DataSource {

    public ExamTimetableDataSource() {
        super(TABLE_EXAM_TIMETABLE);
    }

    /** Stores the exam timetable reply in place of the previous one. */
    public void setExamTimetable(Context context, JSONArray array) throws JSONException {
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            ContentValues values = new ContentValues();
            values.put("trno", item.optInt("trno"));
            values.put("exam_name", text(item, "exam_name"));
            values.put("standard", text(item, "standard"));
            // A missing or null exam_details is stored as "[]", which the lookup below reads as no
            // papers and so leaves that row out.
            values.put("exam_details", item.isNull("exam_details") ? "[]" : item.optString("exam_details"));
            rows.add(values);
        }
        replace(context, TABLE_EXAM_TIMETABLE, rows);
    }

    /** The names of the stored exams, each once, in the order the school sent them. */
    public ArrayList<String> getExamNames() {
        return distinct("exam_name");
    }

    /** The classes that have an exam timetable, each once. */
    public ArrayList<String> getStandards() {
        return distinct("standard");
    }

    /** The timetables of one exam for one class that list at least one paper, papers as sent. */
    public ArrayList<ExamTimetable> getExamTimeTableExamAndStandardWise(String examName, String standard)
            throws JSONException {
        ArrayList<ExamTimetable> timetables = new ArrayList<>();
        // Several rows can match one exam and class; they come back in trno order, each as its own
        // ExamTimetable.
        Cursor cursor = database(null).query(TABLE_EXAM_TIMETABLE, new String[] {"trno", "exam_name", "standard",
                        "exam_details"}, "exam_name = ? AND standard = ?",
                new String[] {String.valueOf(examName), String.valueOf(standard)}, null, null, "trno");
        try {
            while (cursor.moveToNext()) {
                // Stored text that is not a JSON array throws JSONException here; the finally
                // block still closes the cursor.
                JSONArray array = new JSONArray(cursor.getString(3));
                ArrayList<ExamTimetableDetails> papers = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    papers.add(new ExamTimetableDetails(text(item, "exam_date"), text(item, "exam_time"),
                            text(item, "subject"), text(item, "type_of_paper"), text(item, "syllabus")));
                }
                if (!papers.isEmpty()) {
                    timetables.add(new ExamTimetable(cursor.getInt(0), cursor.getString(1), cursor.getString(2), papers));
                }
            }
        } finally {
            cursor.close();
        }
        return timetables;
    }

    private ArrayList<String> distinct(String column) {
        ArrayList<String> values = new ArrayList<>();
        // Grouping by the column gives each value once, and ordering by MIN(trno) lists a value
        // where it first appears: for rows (trno 1, "Unit"), (2, "Term"), (3, "Unit") the result
        // is "Unit", "Term". Rows with a null value form one group, which adds a null entry.
        Cursor cursor = database(null).query(TABLE_EXAM_TIMETABLE, new String[] {column}, null, null, column, null,
                "MIN(trno)");
        try {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return values;
    }
}
