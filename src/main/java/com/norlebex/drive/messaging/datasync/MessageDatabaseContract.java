/*
 * Defines the schema of the per-account messaging database: the message table, shared by incoming
 * and outgoing messages, and the messageStatus table, which queues status updates for upload. Each
 * nested class creates its table by dropping it and building it afresh, and upgrades by calling
 * createTable again, so an upgrade that goes ahead discards that table's rows. Both tables use
 * Message.DATABASE_VERSION because they live in one database file.
 */
package com.norlebex.drive.messaging.datasync;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.norlebex.drive.lib.sqlite.DatabaseContract;

public final class MessageDatabaseContract extends DatabaseContract {
    private MessageDatabaseContract() {
    }

    public static abstract class Message implements BaseColumns {
        /**
         * This is the version of the whole messaging database file; MessagingDatabase passes it to
         * the helper, and both tables' upgrade checks use it.
         */
        public static final int DATABASE_VERSION = 100;
        /**
         * Stored in the direction column; OutboxRestClient sends only rows with 0, and
         * InboxRestClient maps a "device" source to 0 and any other source to 1.
         */
        public static final int DIRECTION_DEVICE_TO_SERVER = 0;
        public static final int DIRECTION_SERVER_TO_DEVICE = 1;
        public static final String TABLE_NAME = "message";

        // lifecycle
        public static final String COLUMN_NAME_SYNC_STATUS = "syncStatus";
        /**
         * Any non-null syncStatus marks an outgoing row as queued: OutboxRestClient selects it,
         * and InboxRestClient's cleanup keeps it.
         */
        public static final int SYNC_STATUS_NEW = 1;

        // writeable
        public static final String COLUMN_NAME_VEHICLE_ID = "vehicleId";
        public static final String COLUMN_NAME_DIRECTION = "direction";
        public static final String COLUMN_NAME_TEXT = "text";
        public static final String COLUMN_NAME_WHEN_SENT = "whenSent";

        // readable
        public static final String COLUMN_NAME_WHEN_VIEWED = "whenViewed";
        public static final String COLUMN_NAME_WHEN_NOTIFIED = "whenNotified";
        public static final String COLUMN_NAME_LATITUDE = "latitude";
        public static final String COLUMN_NAME_LONGITUDE = "longitude";

        public static void createTable(SQLiteDatabase db) {
            // The inbox and outbox tables are dropped too, so creating this table removes them
            // along with any existing message rows.
            db.execSQL("DROP TABLE IF EXISTS inbox");
            db.execSQL("DROP TABLE IF EXISTS outbox");
            db.execSQL("DROP TABLE IF EXISTS message");

            String createTable = "CREATE TABLE " + TABLE_NAME + " ("
                    + _ID + " INTEGER PRIMARY KEY, "
                    + "id TEXT, "
                    + COLUMN_NAME_VEHICLE_ID + " TEXT, "
                    + COLUMN_NAME_DIRECTION + " INTEGER, "
                    + COLUMN_NAME_TEXT + " TEXT, "
                    + COLUMN_NAME_LATITUDE + " REAL, "
                    + COLUMN_NAME_LONGITUDE + " REAL, "
                    + COLUMN_NAME_WHEN_SENT + " INTEGER, "
                    + COLUMN_NAME_WHEN_VIEWED + " INTEGER, "
                    + COLUMN_NAME_WHEN_NOTIFIED + " INTEGER, "
                    + COLUMN_NAME_SYNC_STATUS + " INTEGER, "
                    + "synced INTEGER, "
                    + "anchor TEXT, "
                    + Unique("id") + ")";
            db.execSQL(createTable);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            // When requiresUpgrade returns false the table is left as it is; otherwise createTable
            // drops and rebuilds it, losing its rows.
            if (!requiresUpgrade(new int[] {11, DATABASE_VERSION}, oldVersion, newVersion)) {
                return;
            }

            createTable(db);
        }
    }

    /**
     * Holds status updates such as "viewed" waiting to be pushed; MessageStatusRestClient deletes
     * each row once it has been sent.
     */
    public static abstract class MessageStatus implements BaseColumns {
        public static final String TABLE_NAME = "messageStatus";
        public static final String COLUMN_NAME_MESSAGE_ID = "messageId";
        public static final String COLUMN_NAME_STATUS = "status";
        public static final String COLUMN_NAME_WHEN_UPDATED = "whenUpdated";
        public static final String COLUMN_NAME_SYNC_STATUS = "syncStatus";

        public static void createTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS inbox");
            db.execSQL("DROP TABLE IF EXISTS outbox");
            db.execSQL("DROP TABLE IF EXISTS messageStatus");

            String createTable =
                    "CREATE TABLE " + TABLE_NAME + " ("
                            + _ID + " INTEGER PRIMARY KEY, "
                            + "id TEXT, "
                            + COLUMN_NAME_MESSAGE_ID + " TEXT, "
                            + COLUMN_NAME_STATUS + " TEXT, "
                            + COLUMN_NAME_WHEN_UPDATED + " INTEGER, "
                            + COLUMN_NAME_SYNC_STATUS + " INTEGER, "
                            + "synced INTEGER, "
                            + "anchor TEXT, "
                            + Unique("id") + ")";
            db.execSQL(createTable);
        }

        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The message table's version is used because both tables share one database and one
            // version number.
            if (!requiresUpgrade(new int[] {11, Message.DATABASE_VERSION}, oldVersion, newVersion)) {
                return;
            }

            createTable(db);
        }
    }

}
