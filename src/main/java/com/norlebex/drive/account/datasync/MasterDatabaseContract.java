/*
 * Defines the SQLite schema for the master database, one nested class per table. Each createTable
 * drops its table and recreates it. Each upgradeTable passes that table's list of versions to
 * requiresUpgrade and, if it accepts the old and new versions, calls createTable. Every rebuild is
 * destructive, so an upgraded table loses its rows. Vehicle and User only drop their tables.
 * MasterProvider maps its URIs to the TABLE_NAME constants.
 */
package com.norlebex.drive.account.datasync;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.norlebex.drive.lib.sqlite.DatabaseContract;

public final class MasterDatabaseContract extends DatabaseContract {
    /**
     * Overall schema version. LinkingQueue names this constant in its version list, so that
     * table's check follows whatever value is set here; the other lists use fixed numbers.
     */
    public static final int DATABASE_VERSION = 101;

    /**
     * Private so the contract is used only through its static members.
     */
    private MasterDatabaseContract() {
    }

    /**
     * Nested classes are abstract and hold only statics; BaseColumns supplies the _id name used as
     * each table's integer primary key.
     */
    public abstract static class Site implements BaseColumns {
        public static final String TABLE_NAME = "site";
        public static final String COLUMN_NAME_IBRIGHT_GEOFENCE_ID = "ibrightGeofenceId";

        /**
         * Dropping first lets createTable serve both a fresh database and the upgrade step below,
         * and any existing rows are discarded. The fragment returned by Unique for the given
         * column is appended as the last clause of the column list.
         */
        public static void createTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS site");
            db.execSQL("CREATE TABLE site (_id INTEGER PRIMARY KEY, id TEXT, display TEXT, ibrightGeofenceId TEXT, anchor INTEGER, " + Unique("id") + ")");
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The array lists the versions tied to this table; when requiresUpgrade returns false
            // for oldVersion and newVersion, the table and its rows are left untouched.
            if (!requiresUpgrade(new int[]{11, 21, 100}, oldVersion, newVersion)) {
                return;
            }
            Log.v("sql", "Updating table site");
            createTable(db);
        }
    }

    public abstract static class LinkingQueue implements BaseColumns {
        public static final String TABLE_NAME = "linkingQueue";
        public static final String COLUMN_NAME_WHEN_CHANGED = "whenChanged";
        public static final String COLUMN_NAME_PREVIOUS_PRIMARY_VEHICLE_ID = "previousPrimaryVehicleId";
        public static final String COLUMN_NAME_ASSIGNMENT = "assignment";
        public static final String COLUMN_NAME_CURRENT_USERS = "currentUsers";

        public static void createTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS linkingQueue");
            db.execSQL("CREATE TABLE linkingQueue (_id INTEGER PRIMARY KEY, id TEXT, whenChanged INTEGER, previousPrimaryVehicleId TEXT, assignment BLOB, currentUsers TEXT, " + Unique("id") + ")");
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Ends with the outer DATABASE_VERSION (101) by name rather than as a literal.
            if (!requiresUpgrade(new int[]{11, 15, 16, 21, 22, 30, 100, MasterDatabaseContract.DATABASE_VERSION}, oldVersion, newVersion)) {
                return;
            }
            Log.v("sql", "Updating table linkingQueue");
            createTable(db);
            // Upgrading through version 15 drops the old assignmentQueue table
            if (requiresUpgrade(15, oldVersion, newVersion)) {
                db.execSQL("DROP TABLE IF EXISTS assignmentQueue");
            }
        }
    }

    public abstract static class Notifications implements BaseColumns {
        public static final String TABLE_NAME = "notifications";
        public static final String COLUMN_NAME_WHEN_CREATED = "whenCreated";
        public static final String COLUMN_NAME_WHEN_RECEIVED = "whenReceived";
        public static final String COLUMN_NAME_WHEN_CONFIRMED = "whenConfirmed";

        public static void createTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS notifications");
            db.execSQL("CREATE TABLE notifications (_id INTEGER PRIMARY KEY, id TEXT, whenCreated INTEGER, whenReceived INTEGER, syncing INTEGER, whenConfirmed INTEGER, " + Unique("id") + ")");
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (!requiresUpgrade(new int[]{18, 19, 20, 21, 100}, oldVersion, newVersion)) {
                return;
            }
            Log.v("sql", "Updating table notifications");
            createTable(db);
        }
    }

    public abstract static class Policy implements BaseColumns {
        public static final String TABLE_NAME = "policy";
        public static final String COLUMN_NAME_VALUE = "value";

        public static void createTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS policy");
            db.execSQL("CREATE TABLE policy (_id INTEGER PRIMARY KEY, id TEXT, value TEXT, anchor INTEGER, " + Unique("id") + ")");
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (!requiresUpgrade(new int[]{11, 21, 100}, oldVersion, newVersion)) {
                return;
            }
            Log.v("sql", "Updating table policy");
            createTable(db);
        }
    }

    public abstract static class Vehicle implements BaseColumns {
        @Deprecated
        private static final String TABLE_NAME = "vehicle";

        /**
         * Only drops the table; there is no create or upgrade step for vehicle, and MasterProvider
         * builds vehicle query results from the app's models instead of from a table.
         */
        public static void deleteTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS vehicle");
        }
    }

    public abstract static class VehicleStateFields implements BaseColumns {
        public static final String TABLE_NAME = "vehicleStateFields";

        public static void createTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS vehicleStateFields");
            // stateFieldsJson holds the object that MasterProvider.setStateFields merges into; the
            // copy-temp URIs copy stateFieldsAnchorTemp into stateFieldsAnchor.
            db.execSQL("CREATE TABLE vehicleStateFields (_id INTEGER PRIMARY KEY, id TEXT, stateFieldsJson TEXT, " +
                    "stateFieldsAnchor TEXT, stateFieldsAnchorTemp TEXT, " +
                    Unique("id") + ")");
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (!requiresUpgrade(new int[]{24, 29, 100}, oldVersion, newVersion)) {
                return;
            }
            Log.v("sql", "Updating table vehicleStateFields");
            createTable(db);
        }
    }

    public abstract static class User implements BaseColumns {
        @Deprecated
        private static final String TABLE_NAME = "user";

        public static void deleteTable(SQLiteDatabase db) {
            // Same drop-only pattern as Vehicle; user queries in MasterProvider are served from
            // the app's models.
            db.execSQL("DROP TABLE IF EXISTS user");
        }
    }

    public abstract static class UserMeta implements BaseColumns {
        public static final String TABLE_NAME = "userMeta";

        public static void createTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS userMeta");
            // Unique receives both id and parentId, unlike the other tables which pass only id.
            // MasterProvider scopes queries on the meta URI with parentId = ? taken from the path.
            db.execSQL("CREATE TABLE userMeta (_id INTEGER PRIMARY KEY, id TEXT, parentId TEXT, value NONE, " + Unique("id", "parentId") + ")");
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (!requiresUpgrade(new int[]{24, 100}, oldVersion, newVersion)) {
                return;
            }
            Log.v("sql", "Updating table userMeta");
            createTable(db);
        }
    }

    public abstract static class UserStateFields implements BaseColumns {
        public static final String TABLE_NAME = "userStateFields";

        public static void createTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS userStateFields");
            // Same column layout as vehicleStateFields, so setStateFields and the copy-temp update
            // work on either table given only its name.
            db.execSQL("CREATE TABLE userStateFields (_id INTEGER PRIMARY KEY, id TEXT, stateFieldsJson TEXT, " +
                    "stateFieldsAnchor TEXT, stateFieldsAnchorTemp TEXT, " +
                    Unique("id") + ")");
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (!requiresUpgrade(new int[]{26, 27, 28, 29, 100}, oldVersion, newVersion)) {
                return;
            }
            Log.v("sql", "Updating table userStateFields");
            createTable(db);
        }
    }

    public abstract static class State implements BaseColumns {
        /**
         * Shadows the outer DATABASE_VERSION inside this class, so the DATABASE_VERSION in
         * upgradeTable below is 100, not 101.
         */
        public static final int DATABASE_VERSION = 100;
        public static final String TABLE_NAME = "state";

        public static final String COLUMN_NAME_VALUE = "value";
        public static final String COLUMN_NAME_SYNC_REQUIRED = "syncRequired";

        public static void createTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS state");
            db.execSQL("CREATE TABLE state (_id INTEGER PRIMARY KEY, id TEXT, value BLOB, syncRequired INTEGER, " + Unique("id") + ")");
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (!requiresUpgrade(new int[]{1, 2, 4, DATABASE_VERSION}, oldVersion, newVersion)) {
                return;
            }
            Log.v("sql", "Updating table state");
            createTable(db);
        }
    }
}
