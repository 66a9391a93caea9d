/*
 * Holds the table names, column names and table definitions for the security database, along with
 * per-table upgrade rules driven by lists of versions. createTable drops and recreates a table, so
 * each rebuild discards its rows. upgradeTable passes its list of changed versions, together with
 * the old and new version, to requiresUpgrade and rebuilds only when that returns true. The
 * account id and creation time columns are shared by both association tables.
 */
package com.norlebex.drive.account.security;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.norlebex.drive.lib.sqlite.DatabaseContract;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defines constants and helper functions to interact with database storing users associated with accounts.
 */
public final class SecurityDatabaseContract extends DatabaseContract {

    private static final Logger log = LoggerFactory.getLogger(SecurityDatabaseContract.class);
    /**
     * SecurityDatabase passes this to its helper, and raising it triggers onUpgrade; it is also
     * the last entry in AssociatedVehicle's changed list.
     */
    public static final int DATABASE_VERSION = 100;

    //region Columns
    public static final String COLUMN_NAME_ACCOUNT_ID = "accountId";
    public static final String COLUMN_NAME_WHEN_CREATED = "whenCreated";
    //endregion

    private SecurityDatabaseContract() {}

    /**
     * Legacy account table, only dropped on upgrade.
     */
    public static abstract class Account implements BaseColumns {
        @Deprecated
        public static final String TABLE_NAME = "account";

        /**
         * IF EXISTS lets this run on databases that never had the table.
         */
        public static void deleteTable(SQLiteDatabase db){
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME );
        }

    }

    public static abstract class AssociatedUser implements BaseColumns {
        public static final String TABLE_NAME = "associatedUser";
        public static final String COLUMN_NAME_USER_ID = "userId";
        public static final String COLUMN_NAME_WHEN_PRIMARY = "whenPrimary";

        public static void createTable(SQLiteDatabase db) {
            // Dropping first lets createTable also serve as the rebuild step for upgrade and
            // downgrade, at the cost of all stored rows.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME );

            // Unique from DatabaseContract is appended as the last clause over the account and
            // user id columns; synced is named inline, not through a constant.
            db.execSQL(
                "CREATE TABLE " + TABLE_NAME + " (" +
                _ID + " INTEGER PRIMARY KEY, " +
                COLUMN_NAME_ACCOUNT_ID + " TEXT, " +
                COLUMN_NAME_USER_ID + " TEXT, " +
                COLUMN_NAME_WHEN_CREATED + " INTEGER, " +
                COLUMN_NAME_WHEN_PRIMARY + " INTEGER, " +
                "synced INTEGER, " +
                Unique(COLUMN_NAME_ACCOUNT_ID, COLUMN_NAME_USER_ID)+ ")");

        }

        public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion){
            int[] changed = {1}; // versions in which this table changed
            // When requiresUpgrade returns false the table and its rows are kept; otherwise
            // createTable drops it and recreates it empty.
            if (!requiresUpgrade(changed, oldVersion, newVersion)) {
                return;
            }
            log.trace("Updating table " + TABLE_NAME);

            createTable(database);
        }

    }

    public static abstract class AssociatedVehicle implements BaseColumns {
        public static final String TABLE_NAME = "associatedVehicle";
        public static final String COLUMN_NAME_VEHICLE_ID = "vehicleId";
        public static final String COLUMN_NAME_POSITION = "position";

        /**
         * Same drop-then-create rebuild as AssociatedUser, with a position column and the Unique
         * clause over account and vehicle id.
         */
        public static void createTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL(
                    "CREATE TABLE " + TABLE_NAME + " (" +
                            _ID + " INTEGER PRIMARY KEY, " +
                            COLUMN_NAME_ACCOUNT_ID + " TEXT, " +
                            COLUMN_NAME_VEHICLE_ID + " TEXT, " +
                            COLUMN_NAME_POSITION + " INTEGER, " +
                            COLUMN_NAME_WHEN_CREATED + " INTEGER, " +
                            "synced INTEGER, " +
                            Unique(COLUMN_NAME_ACCOUNT_ID, COLUMN_NAME_VEHICLE_ID) + ")"
            );
        }

        public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
            // Includes 100, the current DATABASE_VERSION, which AssociatedUser's list does not.
            int[] changed = {1, 100}; // versions in which this table changed
            if (!requiresUpgrade(changed, oldVersion, newVersion)) {
                return;
            }
            log.trace("Updating table " + TABLE_NAME);

            createTable(database);
        }

    }

}
