/*
 * Defines the syncStatus SQLite table, which holds the counters of the latest sync result with one
 * row per account, sync authority and data name. createTable builds the table from scratch.
 * upgradeTable rebuilds it only for qualifying version changes, so its rows are disposable across
 * upgrades.
 */
package com.norlebex.drive.lib.datasync;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.norlebex.drive.lib.sqlite.DatabaseContract;

public final class SyncDatabaseContract extends DatabaseContract {

    private SyncDatabaseContract() {}


    public static abstract class SyncStatus implements BaseColumns {

        public static final int DATABASE_VERSION = 100;
        public static final String TABLE_NAME = "syncStatus";
        public static final String COLUMN_NAME_AUTHORITY = "authority";
        public static final String COLUMN_NAME_ACCOUNT_ID = "accountId";
        public static final String COLUMN_NAME_WHEN_OCCURRED = "whenOccurred";
        public static final String COLUMN_NAME_DELETES = "deletes";
        public static final String COLUMN_NAME_ENTRIES = "entries";
        public static final String COLUMN_NAME_INSERTS = "inserts";
        public static final String COLUMN_NAME_UPDATES = "updates";
        public static final String COLUMN_NAME_HAS_ERROR = "hasError";
        public static final String COLUMN_NAME_AUTH_EXCEPTIONS = "authExceptions";
        public static final String COLUMN_NAME_CONFLICT_DETECTED_EXCEPTIONS = "conflictDetectedExceptions";
        public static final String COLUMN_NAME_IO_EXCEPTIONS = "ioExceptions";
        public static final String COLUMN_NAME_PARSE_EXCEPTIONS = "parseExceptions";
        public static final String COLUMN_NAME_SKIPPED_ENTRIES = "skippedEntries";
        /**
         * The column is named "dataName" although the constant says DATA_EXTRA. It holds the
         * dataExtra passed to writeSyncResult and is the third key column.
         */
        public static final String COLUMN_NAME_DATA_EXTRA = "dataName";

        /**
         * Drops any existing table first, so calling this discards all stored statuses. The column
         * order matches the positions SyncStatus.fromCursorRow reads, from accountId at 0 through
         * dataName at 13. The composite primary key allows one row per account, authority and data
         * name, and the provider's upsert relies on this.
         */
        public static void createTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + COLUMN_NAME_ACCOUNT_ID + " TEXT, "
                    + COLUMN_NAME_AUTHORITY + " TEXT, "
                    + COLUMN_NAME_HAS_ERROR + " INTEGER, "
                    + COLUMN_NAME_AUTH_EXCEPTIONS + " INTEGER, "
                    + COLUMN_NAME_IO_EXCEPTIONS + " INTEGER, "
                    + COLUMN_NAME_PARSE_EXCEPTIONS + " INTEGER, "
                    + COLUMN_NAME_CONFLICT_DETECTED_EXCEPTIONS + " INTEGER, "
                    + COLUMN_NAME_INSERTS + " INTEGER, "
                    + COLUMN_NAME_UPDATES + " INTEGER, "
                    + COLUMN_NAME_DELETES + " INTEGER, "
                    + COLUMN_NAME_ENTRIES + " INTEGER, "
                    + COLUMN_NAME_SKIPPED_ENTRIES + " INTEGER, "
                    + COLUMN_NAME_WHEN_OCCURRED + " INTEGER, "
                    + COLUMN_NAME_DATA_EXTRA + " TEXT, "
                    + "PRIMARY KEY ("
                    + COLUMN_NAME_ACCOUNT_ID + ", "
                    + COLUMN_NAME_AUTHORITY + ", "
                    + COLUMN_NAME_DATA_EXTRA
                    + ")"
                    + ")");

        }

        /**
         * Returns without changes unless requiresUpgrade accepts versions 1 and 100 for this
         * old-to-new range. Otherwise the table is recreated empty rather than migrated.
         */
        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (!requiresUpgrade(new int[]{1, 100}, oldVersion, newVersion)) {
                return;
            }
            Log.v("sql", "Updating table " + TABLE_NAME);
            createTable(db);
        }
    }
}
