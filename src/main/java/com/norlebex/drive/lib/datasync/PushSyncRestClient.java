/*
 * Pushes local rows that are not yet synced to the server in one batch per call. syncChanges asks
 * the subclass cursor for up to getNumberToSync rows, posts their JSON as a single array to the
 * table-name endpoint, and marks those ids synced once the response reports "created".
 * markAsSyncing runs before the request and markAsNotSynced on failure; both are hooks with empty
 * defaults. The caller's callback is completed from the request's onFinish, or directly when there
 * is nothing to send or the body cannot be built.
 */
package com.norlebex.drive.lib.datasync;

import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.http.JSONCallback;
import com.norlebex.drive.modules.account.Core360Account;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PushSyncRestClient extends RestClient {
    public final String TAG = this.getClass().getName();
    private static final Logger log = LoggerFactory.getLogger(PushSyncRestClient.class);
    protected DatabaseHelperFactory helperFactory;
    protected final String tableName;

    public PushSyncRestClient(Context context, Core360Account account, DatabaseHelperFactory helperFactory, String tableName) {
        super(context, account);
        this.helperFactory = helperFactory;
        this.tableName = tableName;
    }

    /**
     * list any changes that exist in the local database that have not been
     * pushed to the server
     */
    protected List<Change> listChanges(int limit, SyncResult syncResult) {

        // Asks for one row more than the limit so that a further batch can be detected without a
        // count query. With limit 990 and 991 rows available, 990 are returned and
        // moreRecordsToGet is set.
        Cursor cursor = getChangeCursor(limit + 1);

        try {
            List<Change> result = new ArrayList<>();

            while (cursor.moveToNext()) {
                if (result.size() == limit) {
                    syncResult.moreRecordsToGet = true;
                } else {
                    result.add(readChange(cursor));
                }
            }

            return result;

        } finally {
            // The cursor is closed even if readChange throws.
            cursor.close();
        }
    }

    protected abstract Change readChange(@NonNull Cursor cursor);

    protected abstract Cursor getChangeCursor(@SuppressWarnings("SameParameterValue") int limit);

    protected void sendToServer(String url, JSONArray changes, @NonNull JSONCallback callback) throws JSONException, UnsupportedEncodingException {

        client.post(getAbsoluteUrl(url), changes.toString(), callback);
    }


    protected int getNumberToSync() {
        // Subclasses can override this batch size; listChanges requests one more row than it
        // returns.
        return 990;
    }

    /**
     * Check that the server has actually stored the data we sent
     */
    protected void markAsSynced(@NonNull String[] itemIds, JSONObject response, SyncResult syncResult) {

        try {
            // A response without "created" throws JSONException, which is only logged below: no
            // stats change and the rows stay unsynced.
            if (!response.getBoolean("created")) {
                syncResult.stats.numIoExceptions++;
                return;
            }

            ContentValues values = new ContentValues();
            // Every id sent in the batch gets synced = 1 in a single update.
            values.put("synced", 1);

            helperFactory.create(context, account).update(tableName, itemIds, values);

        } catch (JSONException error) {

            RemoteLog.e(TAG, "Error parsing response body "+tableName, error);
        }
    }

    /**
     * Called before the data is sent to the server
     */
    protected void markAsSyncing(@NonNull String[] itemIds) {
    }

    /**
     * Called when the data has not been stored on the server
     */
    @SuppressWarnings({"EmptyMethod", "UnusedParameters"})
    protected void markAsNotSynced(@NonNull String[] itemsIds, JSONObject response, SyncResult syncResult) {
    }

    @Override
    public String getUrl() {
        return tableName;
    }

    public void syncChanges(SyncResult syncResult, Callback callback) {

        List<PushSyncRestClient.Change> changes = listChanges(getNumberToSync(), syncResult);

        // With no pending rows the callback completes at once and no request is made.
        if (changes == null || changes.size() == 0) {
            log.trace("nothing to sync "+getUrl());
            callback.onComplete();
            return;
        }

        JSONArray jsonArray = new JSONArray();
        String[] itemIds = new String[changes.size()];

        int index = 0;

        // The ids are collected in the same order as the JSON array, so the response applies to
        // exactly the rows that were sent.
        for (PushSyncRestClient.Change change : changes) {
            jsonArray.put(change.json);
            itemIds[index++] = change.itemId;
        }

        try {
            final String[] ids = itemIds;
            markAsSyncing(itemIds);

            sendToServer(getUrl(), jsonArray, new JSONCallback() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    markAsSynced(ids, response, syncResult);
                }

                @Override
                public void onFailure(Request request, JSONObject response, Exception error) {

                    RemoteLog.e(PushSyncRestClient.this.TAG, "sync push changes failed: " + getUrl() + " - " + response, error);
                    markAsNotSynced(ids, response, syncResult);
                    syncResult.stats.numIoExceptions++;
                }

                @Override
                public void onFinish() {
                    // This is the only completion point after a request is sent, covering both
                    // success and failure.
                    callback.onComplete();
                }
            });

        } catch (JSONException | UnsupportedEncodingException error) {
            RemoteLog.e(TAG, tableName, error);
            // The batch is not sent. markAsSyncing has already run for these ids, but
            // markAsNotSynced is not called.
            syncResult.stats.numParseExceptions++;
            callback.onComplete();
        }
    }

    /**
     * One pending local row: its id for marking, and the JSON value placed into the outgoing
     * array.
     */
    public class Change {
        public String itemId;
        public Object json;

        public Change(String itemId, Object json) {
            this.itemId = itemId;
            this.json = json;
        }

    }
}
