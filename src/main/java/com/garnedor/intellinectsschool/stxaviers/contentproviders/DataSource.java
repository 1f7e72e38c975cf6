package com.garnedor.intellinectsschool.stxaviers.contentproviders;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garnedor.intellinectsschool.stxaviers.fcm.GarnedorApp;

import java.util.List;

/**
 * What the eight stores share: open/close around the app's database, reads that work without
 * open(), logout's deleteTables, and writes that replace the previous fetch.
 */
abstract class DataSource {

    private final String[] tables;
    SQLiteDatabase database;

    DataSource(String... tables) {
        this.tables = tables;
    }

    public void open(Context context) {
        database = DatabaseHelper.getDatabase(context);
    }

    public void close(Context context) {
        database = null;
    }

    /** Empties every table this store owns (logout). */
    public void deleteTables(Context context) {
        SQLiteDatabase db = database(context);
        for (String table : tables) {
            db.delete(table, null, null);
        }
    }

    /** The open database, else the one of context, else the application's. */
    SQLiteDatabase database(Context context) {
        if (database != null) {
            return database;
        }
        return DatabaseHelper.getDatabase(context != null ? context : GarnedorApp.getAppContext());
    }

    /** Replaces the rows of table with rows, in one transaction. */
    void replace(Context context, String table, List<ContentValues> rows) {
        SQLiteDatabase db = database(context);
        db.beginTransaction();
        try {
            db.delete(table, null, null);
            for (ContentValues row : rows) {
                db.insert(table, null, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
