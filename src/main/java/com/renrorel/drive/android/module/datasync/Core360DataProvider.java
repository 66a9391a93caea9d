/*
 * Every operation is a no-op. Queries and getType return null, insert returns a null Uri, and
 * delete and update report 0 rows. A client reading through this authority therefore always gets
 * nothing. The provider exists only so the authority resolves.
 */
package com.renrorel.drive.android.module.datasync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The provider of authority com.renrorel.drive.core360data, which Core360SyncService syncs. The
 * Core360 data lives in the ORMLite database, so it serves no rows of its own.
 */
public class Core360DataProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Reports successful creation; nothing needs opening at startup.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
