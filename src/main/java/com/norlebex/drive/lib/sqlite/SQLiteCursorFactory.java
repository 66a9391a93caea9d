/*
 * Supplies SQLiteDatabase with a cursor factory that builds a plain SQLiteCursor for each query
 * and does not use the database argument.
 */
package com.norlebex.drive.lib.sqlite;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.os.Build;

public class SQLiteCursorFactory implements SQLiteDatabase.CursorFactory {
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
        // The three-argument SQLiteCursor constructor is the one the HONEYCOMB target annotation
        // covers.
        return new SQLiteCursor(masterQuery, editTable, query);
    }
}
