/*
 * Pushes queued message status rows to the server and removes them once sent. getChangeCursor
 * picks the oldest rows by whenUpdated, readChange turns each row into JSON, sendToServer posts
 * the batch to a fixed path, and markAsSynced deletes the rows whose ids were passed to it.
 */
package com.norlebex.drive.messaging.datasync;

import android.content.ContextWrapper;
import android.content.SyncResult;
import android.database.Cursor;
import android.util.Log;

import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.datasync.PushSyncRestClient;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.http.JSONCallback;
import com.norlebex.drive.lib.sqlite.Sql;
import com.norlebex.drive.modules.account.Core360Account;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageStatusRestClient extends PushSyncRestClient {
    public static final String TAG = MessageStatusRestClient.class.getName();

    public MessageStatusRestClient(ContextWrapper wrapper, Core360Account account) {
        super(wrapper, account, MessagingDatabase.getFactory(), MessageDatabaseContract.MessageStatus.TABLE_NAME);
    }

    @Override
    protected Cursor getChangeCursor(int batchSize) {
        // The id column becomes the Change id and is not put in the JSON body.
        String[] projection = new String[]{
                "id",
                MessageDatabaseContract.MessageStatus.COLUMN_NAME_MESSAGE_ID,
                MessageDatabaseContract.MessageStatus.COLUMN_NAME_STATUS,
                MessageDatabaseContract.MessageStatus.COLUMN_NAME_WHEN_UPDATED
        };

        // Every row qualifies; the limit is appended to the ORDER BY text, so a batchSize of 50
        // yields "whenUpdated LIMIT 50".
        return helperFactory.create(context, account).query(tableName, Sql.all(),
                projection, MessageDatabaseContract.MessageStatus.COLUMN_NAME_WHEN_UPDATED + " LIMIT " + batchSize);
    }

    @Override
    protected Change readChange(Cursor cursor) {
        JSONObject item = new JSONObject();
        try {
            String id = cursor.getString(0);
            item.put("messageId", cursor.getString(1));
            item.put("status", cursor.getString(2));
            long whenUpdatedMillis = cursor.getLong(3);
            // Stored milliseconds are sent as an ISO UTC date string.
            item.put("whenUpdated", DateHelper.formatIsoUtcDate(new Date(whenUpdatedMillis)));

            return new Change(id, item);
        } catch(JSONException je) {
            RemoteLog.e(TAG, tableName, je);
        }
        // Null is returned when building the JSON fails, after the error is logged remotely.
        return null;
    }

    @Override
    protected void sendToServer(String relativeUrl, JSONArray ids, JSONCallback callback) throws JSONException, UnsupportedEncodingException {
        // The relativeUrl given by the caller is ignored, so statuses always go to message/status.
        super.sendToServer("message/status", ids, callback);
    }

    @Override
    protected void markAsSynced(String[] ids, JSONObject arg0, SyncResult syncResult) {
        // The response body is not examined; the rows are deleted, and the log line compares rows
        // deleted with ids given, for example "deleted 3 of 3".
        int deleted = helperFactory.create(context, account).delete(tableName, ids);
        Log.d(TAG, tableName + " markAsSynced deleted " + deleted + " of " + ids.length);
    }

}
