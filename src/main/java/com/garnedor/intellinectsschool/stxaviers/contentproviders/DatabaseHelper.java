/*
 * Opens the app's SQLite file and creates its nine tables, one per kind of school data, when the
 * file is first made. getDatabase keeps a single helper for the current application context and
 * hands out its writable connection, which the data sources use for both reads and writes. text is
 * the shared rule for turning a JSON reply field into a column value.
 */
package com.garnedor.intellinectsschool.stxaviers.contentproviders;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one local database. Its tables follow the models; each DataSource owns its tables and
 * replaces their rows with every fetch. The connection is shared by all DataSources of the
 * application and stays open while the process lives.
 */
class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "stxaviers.db";
    private static final int DATABASE_VERSION = 1;

    static final String TABLE_NEWS = "news";
    static final String TABLE_SECURE_NEWS = "secure_news";
    static final String TABLE_EVENTS = "events";
    static final String TABLE_CIRCULARS = "circulars";
    static final String TABLE_HOMEWORK = "homework";
    static final String TABLE_MESSAGES = "messages";
    static final String TABLE_CLASS_TIMETABLE = "class_timetable";
    static final String TABLE_EXAM_TIMETABLE = "exam_timetable";
    static final String TABLE_FACILITIES = "facilities";

    /**
     * The one helper handed out by getDatabase; it is only read and replaced inside that
     * synchronized method.
     */
    private static DatabaseHelper instance;

    private final Context appContext;

    private DatabaseHelper(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = appContext;
    }

    /** The database of the application that context belongs to. */
    static synchronized SQLiteDatabase getDatabase(Context context) {
        // Comparing application contexts rather than the caller's context lets activities,
        // services and the app share one helper; only a different application context replaces it,
        // and the old one is closed first.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            if (instance != null) {
                instance.close();
            }
            instance = new DatabaseHelper(appContext);
        }
        // After the first call, getWritableDatabase returns the already-open connection, so
        // callers get the same SQLiteDatabase until the helper is replaced.
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // News and secure news share this column list, so both tables take rows of the same shape.
        String news = " (id INTEGER, date TEXT, title TEXT, content TEXT)";
        db.execSQL("CREATE TABLE " + TABLE_NEWS + news);
        db.execSQL("CREATE TABLE " + TABLE_SECURE_NEWS + news);
        db.execSQL("CREATE TABLE " + TABLE_EVENTS + " (id INTEGER, title TEXT, description TEXT, start_date INTEGER,"
                + " end_date INTEGER, recurrence_date TEXT, venue TEXT, contact_name TEXT, contact_phone TEXT,"
                + " is_all_day INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_CIRCULARS + " (id TEXT, post_content TEXT, post_title TEXT,"
                + " post_attachment TEXT, post_date TEXT, standard TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_HOMEWORK + " (id INTEGER, standard TEXT, division TEXT, subject TEXT,"
                + " content TEXT, image TEXT, date TEXT, title TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_MESSAGES + " (trno INTEGER, post_date_gmt TEXT, post_content TEXT,"
                + " post_title TEXT, standard TEXT, division TEXT, teacher TEXT, image TEXT, content TEXT, date TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_CLASS_TIMETABLE + " (trno INTEGER, period TEXT, standard TEXT, division TEXT,"
                + " timetable_details TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_EXAM_TIMETABLE + " (trno INTEGER, exam_name TEXT, standard TEXT,"
                + " exam_details TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_FACILITIES + " (id INTEGER, name TEXT, active TEXT, link TEXT, details TEXT,"
                + " class_details TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The text of a JSON field, or null where the reply has no value. */
    static String text(org.json.JSONObject item, String name) {
        // isNull is true both for a missing key and for JSON null, so either is stored as SQL
        // NULL; any other value is stored as its string form, e.g. 12 becomes "12" and an array
        // becomes its JSON text.
        return item.isNull(name) ? null : item.optString(name);
    }
}
