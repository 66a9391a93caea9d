/*
 * Pulls messages from the server into the local message table and confirms to the server what
 * arrived. clearTable sets synced to null on every row, mapJSONObjectToContentValues sets synced
 * to 1 on each row built from server JSON, and tidyUpBeforeDigestMatch deletes the rows still
 * null, except outgoing rows that carry a sync status. listAnchors reports the anchors held
 * locally. confirmChanges posts the ids of created and deleted items back in one batch.
 */
package com.norlebex.drive.messaging.datasync;

import android.content.ContentValues;
import android.content.ContextWrapper;
import android.database.Cursor;

import com.norlebex.drive.lib.datasync.PullSyncRestClient;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.helpers.JsonHelper;
import com.norlebex.drive.lib.http.JSONCallback;
import com.norlebex.drive.lib.sqlite.Query;
import com.norlebex.drive.lib.sqlite.Sql;
import com.norlebex.drive.modules.account.Core360Account;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxRestClient extends PullSyncRestClient {
    public InboxRestClient(ContextWrapper wrapper, Core360Account account) {
        // The provider authority and "message" go to the base class, and the inherited
        // checkAnchors flag is turned off for this client.
        super(wrapper, account, MessagingDatabase.getFactory(), "com.renrorel.drive.message.provider", "message");
        this.checkAnchors = false;
    }

    @Override
    protected boolean clearTable() {
        // No rows are deleted here; synced is set to null on every row, leaving
        // tidyUpBeforeDigestMatch to remove those that are still null, and the method reports
        // true.
        ContentValues emptyValues = new ContentValues();
        emptyValues.putNull("synced");
        helperFactory.create(context, account).update(tableName, Sql.all(), emptyValues);
        return true;
    }

    @Override
    protected void tidyUpBeforeDigestMatch() {
        // Outgoing rows with a non-null sync status are kept even when unsynced, because
        // OutboxRestClient still has to send them and clears that status only once the server
        // confirms creation.
        Query.Or query = Sql.or(
                // incoming messages that were never marked as synced
                Sql.and(
                    Sql.equals(MessageDatabaseContract.Message.COLUMN_NAME_DIRECTION, (long) MessageDatabaseContract.Message.DIRECTION_SERVER_TO_DEVICE),
                    Sql.isNull("synced")
                ),
                // outgoing messages that were never synced and are not queued for sending
                Sql.and(
                    Sql.equals(MessageDatabaseContract.Message.COLUMN_NAME_DIRECTION, (long) MessageDatabaseContract.Message.DIRECTION_DEVICE_TO_SERVER),
                    Sql.isNull("synced"),
                    Sql.isNull(MessageDatabaseContract.Message.COLUMN_NAME_SYNC_STATUS)
                )
        );

        // The filter is applied to the whole table, so a row with synced = 1 is never removed
        // here, whatever its direction.
        helperFactory.create(context, account).delete(tableName, query);
    }

    @Override
    protected List<String> listAnchors() {
        // An empty list, not null, is returned when the query yields no cursor.
        List<String> anchors = new ArrayList<>();
        // The fourth argument orders the rows by anchor, so the list comes back sorted by that
        // column.
        Cursor cursor = helperFactory.create(context, account).query(tableName, Sql.all(), new String[] { "anchor" }, "anchor");
        if (cursor == null) {
            return anchors;
        }
        try {
            while (cursor.moveToNext()) {
                anchors.add(cursor.getString(0));
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            cursor.close();
        }
        return anchors;
    }

    @Override
    protected void mapJSONObjectToContentValues(JSONObject json, ContentValues values) throws JSONException {
        // Setting synced to 1 on every row built from server data is what protects it from
        // tidyUpBeforeDigestMatch.
        values.put("synced", 1);
        // The server's _id goes into the text id column, not the integer _ID row key; getString
        // throws JSONException when _id is missing, as the getters for source.type and sync.anchor
        // below do too.
        values.put("id", json.getString("_id"));

        values.put(MessageDatabaseContract.Message.COLUMN_NAME_VEHICLE_ID, JsonHelper.optString(json, "vehicleId"));
        values.put(MessageDatabaseContract.Message.COLUMN_NAME_TEXT, JsonHelper.optString(json, "text"));
        values.put(MessageDatabaseContract.Message.COLUMN_NAME_WHEN_SENT, DateHelper.isoDateStringToLong(JsonHelper.optString(json, "whenSent")));

        // navigateTo is optional, but when it is present both latitude and longitude must be
        // numbers or getDouble throws.
        JSONObject navigateTo = json.optJSONObject("navigateTo");
        if (navigateTo != null) {
            values.put(MessageDatabaseContract.Message.COLUMN_NAME_LATITUDE, navigateTo.getDouble("latitude"));
            values.put(MessageDatabaseContract.Message.COLUMN_NAME_LONGITUDE, navigateTo.getDouble("longitude"));
        }

        // Only a source type of exactly "device" gives DIRECTION_DEVICE_TO_SERVER (0); any other
        // type, for example "server" or "web", gives DIRECTION_SERVER_TO_DEVICE (1).
        JSONObject source = json.getJSONObject("source");
        values.put(MessageDatabaseContract.Message.COLUMN_NAME_DIRECTION,
                "device".equals(source.getString("type"))
                        ? MessageDatabaseContract.Message.DIRECTION_DEVICE_TO_SERVER
                        : MessageDatabaseContract.Message.DIRECTION_SERVER_TO_DEVICE
        );

        JSONObject sync = json.getJSONObject("sync");
        values.put("anchor", sync.getString("anchor"));

        // When isViewed is absent or false, neither timestamp column is put at all.
        boolean isViewed = json.optBoolean("isViewed", false);
        if (isViewed) {
            // a message already viewed counts as notified as well
            long utcTime = DateHelper.getUtcTime(new Date());
            values.put(MessageDatabaseContract.Message.COLUMN_NAME_WHEN_VIEWED, utcTime);
            values.put(MessageDatabaseContract.Message.COLUMN_NAME_WHEN_NOTIFIED, utcTime);
        }
    }

    @Override
    protected void confirmChanges(List<Change> changes, JSONCallback callback) throws JSONException, UnsupportedEncodingException {
        // One array covers all changes; for example a created item "a" with anchor "x" and a
        // deleted item "b" give [{"created":{"_id":"a","anchor":"x"}},{"deleted":{"_id":"b"}}].
        JSONArray jsonArray = new JSONArray();

        for (Change change : changes) {
            if (change.wasDeleted) {
                JSONObject ids = new JSONObject();
                ids.put("_id", change.itemId);

                JSONObject deletedItem = new JSONObject();
                deletedItem.put("deleted", ids);
                jsonArray.put(deletedItem);
            } else {
                JSONObject ids = new JSONObject();
                ids.put("_id", change.itemId);
                ids.put("anchor", change.anchor);

                JSONObject createdItem = new JSONObject();
                createdItem.put("created", ids);
                jsonArray.put(createdItem);
            }
        }

        String json = jsonArray.toString();
        // The whole batch goes in a single POST to the message/confirm path, with the caller's
        // callback handed to the post.
        client.post(getAbsoluteUrl("message/confirm"), json, callback);
    }
}
