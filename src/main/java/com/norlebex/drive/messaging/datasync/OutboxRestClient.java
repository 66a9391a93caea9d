/*
 * Pushes outgoing messages from the message table to the server. getChangeCursor selects rows
 * queued for sending, and readChange turns each row into a JSON item. Once the server reports the
 * item created, markAsSynced clears the queue mark and sets synced, which also keeps
 * InboxRestClient's cleanup from deleting those rows.
 */
package com.norlebex.drive.messaging.datasync;

import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.SyncResult;
import android.database.Cursor;

import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.datasync.PushSyncRestClient;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.sqlite.Query;
import com.norlebex.drive.lib.sqlite.Sql;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OutboxRestClient extends PushSyncRestClient {
    public static final String TAG = OutboxRestClient.class.getName();

    public OutboxRestClient(ContextWrapper wrapper, Core360Account account) {
        super(wrapper, account, MessagingDatabase.getFactory(), MessageDatabaseContract.Message.TABLE_NAME);
    }

    @Override
    protected Cursor getChangeCursor(int batchSize) {
        // A row is sent only when all three conditions hold: a non-null syncStatus, direction 0
        // (device to server) and a vehicle id; rows without a vehicle id stay queued.
        Query.And query = Sql.and(
                Sql.isNotNull(MessageDatabaseContract.Message.COLUMN_NAME_SYNC_STATUS),
                Sql.equals(MessageDatabaseContract.Message.COLUMN_NAME_DIRECTION,
                        (long) MessageDatabaseContract.Message.DIRECTION_DEVICE_TO_SERVER),
                Sql.isNotNull(MessageDatabaseContract.Message.COLUMN_NAME_VEHICLE_ID)
        );

        String[] projection = new String[] {
                "id",
                MessageDatabaseContract.Message.COLUMN_NAME_TEXT,
                MessageDatabaseContract.Message.COLUMN_NAME_VEHICLE_ID,
                MessageDatabaseContract.Message.COLUMN_NAME_WHEN_SENT,
                MessageDatabaseContract.Message.COLUMN_NAME_LATITUDE,
                MessageDatabaseContract.Message.COLUMN_NAME_LONGITUDE,
                "anchor"
        };

        // Rows come oldest whenSent first; the limit is appended to the ORDER BY text, for example
        // "whenSent LIMIT 20".
        return helperFactory.create(context, account).query(tableName, query,
                projection, MessageDatabaseContract.Message.COLUMN_NAME_WHEN_SENT + " LIMIT " + batchSize);
    }

    @Override
    protected Change readChange(Cursor cursor) {
        JSONObject item = new JSONObject();
        try {
            // The row's id serves as both the Change id and the _id in the body.
            String id = cursor.getString(0);
            item.put("_id", id);
            item.put("text", cursor.getString(1));
            item.put("vehicleId", cursor.getString(2));
            long whenSentMillis = cursor.getLong(3);
            // Stored milliseconds are sent as an ISO UTC date string.
            item.put("whenSent", DateHelper.formatIsoUtcDate(new Date(whenSentMillis)));

            // location is optional
            if(!cursor.isNull(4) && !cursor.isNull(5)) {
                // If only one of latitude or longitude is stored, no location is sent.
                JSONObject location = new JSONObject();
                location.put("latitude", cursor.getFloat(4));
                location.put("longitude", cursor.getFloat(5));
                item.put("location", location);
            }

            // a data sync field
            item.put("anchor", cursor.getString(6));

            return new Change(id, item);
        } catch(JSONException je) {
            RemoteLog.e(TAG, tableName, je);
        }

        // Null is returned when building the JSON fails, after a remote log entry.
        return null;
    }

    @Override
    protected void markAsSynced(String[] ids, JSONObject response, SyncResult syncResult) {
        try {
            // A missing created field throws JSONException, which is logged below and leaves the
            // rows unchanged.
            boolean created = response.getBoolean("created");
            if (!created) {
                // When the server answers false, the rows keep their syncStatus, so
                // getChangeCursor picks them up again, and the I/O error count in syncResult goes
                // up.
                syncResult.stats.numIoExceptions++;
                return;
            }

            ContentValues values = new ContentValues();
            // Clearing syncStatus takes the rows out of getChangeCursor, and synced = 1 keeps
            // tidyUpBeforeDigestMatch from deleting them.
            values.putNull(MessageDatabaseContract.Message.COLUMN_NAME_SYNC_STATUS);
            values.put("synced", 1);
            helperFactory.create(context, account).update(tableName, ids, values);
        } catch(JSONException je) {
            RemoteLog.e(TAG, "Error parsing response body " + tableName, je);
        }
    }
}
