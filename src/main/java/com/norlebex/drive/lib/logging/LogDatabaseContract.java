/*
 * Holds the SQLite schema for the queue of log messages waiting to be uploaded. It defines the
 * table and column names, the schema version the logging database opens with, and routines that
 * create the table or recreate it on upgrade.
 */
package com.norlebex.drive.lib.logging;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.norlebex.drive.lib.sqlite.DatabaseContract;

/**
 * Defines the contracts which hold the logging message store.
 */
public final class LogDatabaseContract extends DatabaseContract {
    private LogDatabaseContract() {}

    /**
     * Mappings for message bodies to be logged, or sent to Loggly as they are
     * formed.
     */
    public static abstract class Loggly implements BaseColumns {
        public static final String COLUMN_NAME_WHEN_CREATED = "whenCreated";
        public static final String COLUMN_NAME_JSON = "json";
        public static final String COLUMN_NAME_TAG = "tag";
        public static final String TABLE_NAME = "loggly";

        /**
         * The schema version of the logging database file; requiresUpgrade also receives it as the
         * last version in its list.
         */
        public static final int DATABASE_VERSION = 100;

        /**
         * Creates the table.
         * 
         * @param db
         *            - database to work on
         */
        public static void createTable(SQLiteDatabase db) {
            // Dropping first makes this a reset: queued rows are lost whenever the table is
            // created again, including on upgrade and downgrade.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ");
            sb.append(TABLE_NAME);
            sb.append(" (");
            sb.append(_ID);
            sb.append(" INTEGER PRIMARY KEY, ");
            // The text id column holds the UUID that LoggingProvider gives each entry, and the
            // sync service deletes by it. It is separate from the integer _ID primary key.
            sb.append("id");
            sb.append(" TEXT, ");
            sb.append(COLUMN_NAME_TAG);
            sb.append(" TEXT, ");
            sb.append(COLUMN_NAME_JSON);
            sb.append(" TEXT, ");
            sb.append(COLUMN_NAME_WHEN_CREATED);
            sb.append(" INTEGER, ");
            // Appends the clause built by the inherited Unique helper for the id column as the
            // last table element.
            sb.append(Unique("id"));
            sb.append(")");
            db.execSQL(sb.toString());
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The inherited requiresUpgrade decides from versions 1, 2 and DATABASE_VERSION. When
            // it returns false, the table and its rows are kept as they are.
            if (!requiresUpgrade(new int[] { 1, 2, DATABASE_VERSION }, oldVersion, newVersion))
                return;

            Log.v("sql", "Updating table " + TABLE_NAME);
            createTable(db);
        }
    }
}
