/*
 * Creates and versions the SQLite file of cached lives: one table, built on first open.
 */
package com.belrefen.glive.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database of cached lives: table glive_info with columns _id, gliveId (the live) and
 * liveDate (its day as yyyyMMdd), in that order, as LiveCache reads them.
 */
public class LiveDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "glive.db";
    /**
     * Raising this number makes existing installs run onUpgrade.
     */
    private static final int DB_VERSION = 1;

    public LiveDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists glive_info ("
                + "_id integer primary key autoincrement, gliveId integer, liveDate text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table, so every cached live is lost and the table is rebuilt empty.
        db.execSQL("drop table if exists glive_info");
        onCreate(db);
    }
}
