/*
 * Declares the telematic table's name, columns, schema version and its create and upgrade
 * statements. Each row holds one value per account, vehicle and channel, stored as a blob and as
 * JSON text with an update time.
 */
package com.norlebex.drive.telematicservice;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.norlebex.drive.lib.sqlite.DatabaseContract;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TelematicDatabaseContract extends DatabaseContract {
    private final static Logger log = LoggerFactory.getLogger(TelematicDatabaseContract.class

    );

    private TelematicDatabaseContract() {
    }

    public static abstract class Telematic implements BaseColumns {
        /**
         * Changing this value makes the helper call onUpgrade, which passes it to upgradeTable.
         */
        public static final int DATABASE_VERSION = 101;
        public static final String TABLE_NAME = "telematic";

        public static final String COLUMN_NAME_WHEN_UPDATED = "whenUpdated";

        public static final String COLUMN_NAME_VALUE = "value";
        public static final String COLUMN_NAME_VALUE_JSON = "valueJson";
        public static final String COLUMN_NAME_CHANNEL = "channel";

        public static final String COLUMN_NAME_ACCOUNT_ID = "accountId";
        public static final String COLUMN_NAME_VEHICLE_ID = "vehicleId";

        public static void createTable(SQLiteDatabase db) {
            // Any existing table and all its rows are dropped before it is recreated.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

            db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + _ID + " INTEGER PRIMARY KEY, "
                    + COLUMN_NAME_ACCOUNT_ID + " TEXT, "
                    + COLUMN_NAME_VEHICLE_ID + " TEXT, "
                    + COLUMN_NAME_CHANNEL + " TEXT, "
                    + COLUMN_NAME_VALUE + " BLOB, "
                    + COLUMN_NAME_VALUE_JSON + " TEXT, "
                    + COLUMN_NAME_WHEN_UPDATED + " INTEGER, "
                    + DatabaseContract.Unique(COLUMN_NAME_ACCOUNT_ID, COLUMN_NAME_VEHICLE_ID, COLUMN_NAME_CHANNEL)
                    + ")");
        }

        public static void upgradeTable(SQLiteDatabase db, int currentVersion, int upgradeToVersion) {
            // The listed versions, the current version and the target version are passed to
            // requiresUpgrade; when it returns false the table is left as is. Otherwise the table
            // is dropped and recreated, so all stored rows are lost.
            if (!requiresUpgrade(new int[]{
                                1,
                                4,
                                5,
                                6,
                                10,
                                100,
                                DATABASE_VERSION
                        },
                    currentVersion, upgradeToVersion))
                return;

            log.trace("sql", "Updating table " + TABLE_NAME);
            createTable(db);
        }
    }
}
