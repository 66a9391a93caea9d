/*
 * Pulls changed rows for one table from a server endpoint and mirrors them into a local database
 * through the account's DatabaseHelperFactory. syncChanges fetches a page with listChanges and
 * hands it to a ResponseHandler, which writes or deletes each row and posts the last anchor back
 * to the "/confirm" endpoint. After the last page it checks the local state against the server:
 * the final anchor must equal the server's anchor, and a SHA1 of all stored anchors must equal the
 * server's digest. Either mismatch makes the handler clear the table, post a "/reset", and ask the
 * sync framework for a full resync. Subclasses supply the JSON-to-column mapping.
 */
package com.norlebex.drive.lib.datasync;

import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.renrorel.drive.lib.helper.CollectionHelper;
import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.helpers.JsonHelper;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.lib.http.JSONCallback;
import com.norlebex.drive.lib.sqlite.Sql;
import com.norlebex.drive.modules.account.Core360Account;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PullSyncRestClient extends RestClient {
    public static String KEY_CHANGE_SYNC = "changes";
    private static final String TAG = PullSyncRestClient.class.getName();
    private static final Logger log = LoggerFactory.getLogger(PullSyncRestClient.class);
    protected final String endpointName;
    protected final String anchorName;
    protected final String tableName;
    protected final String name;
    protected final String databaseAnchorName;
    protected DatabaseHelperFactory helperFactory;
    protected final String authority;
    private static final String DIGEST_EMPTY = "da39a3ee5e6b4b0d3255bfef95601890afd80709";
    /**
     * Not read by any code in this class.
     */
    private static Set<String> legacyTables = CollectionHelper.createHashSet(new String[]{"job", "policy"});
    /**
     * Subclasses may set this to false so that the last-anchor check is skipped and only the
     * digest comparison decides whether a full resync is needed.
     */
    protected boolean checkAnchors = true;
    /**
     * A single thread shared by every instance; it is used only to delay the completion callback
     * after a reset.
     */
    private final static ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

    public PullSyncRestClient(@NonNull Context context,
            @NonNull Core360Account account,
            @NonNull DatabaseHelperFactory helperFactory,
            @NonNull String authority,
            @NonNull String tableName,
            @NonNull String databaseAnchorName,
            @NonNull String endpointName,
            @NonNull String anchorName,
            @NonNull String name) {
        super(context, account);
        this.helperFactory = helperFactory;
        this.authority = authority;
        this.tableName = tableName;
        this.endpointName = endpointName;
        this.anchorName = anchorName;
        this.databaseAnchorName = databaseAnchorName;
        this.name = name;
    }

    public PullSyncRestClient(@NonNull Context context,
            @NonNull Core360Account account,
            @NonNull DatabaseHelperFactory helperFactory,
            @NonNull String authority,
            @NonNull String tableName) {
        // Uses the column name "anchor" and the JSON key "anchor", and uses the table name as both
        // the endpoint and the log name.
        this(context, account, helperFactory, authority, tableName, "anchor", tableName, "anchor", tableName);
    }

    /**
     * list any changes that exist on the server that have not been fetched
     * and stored locally
     */
    @SuppressWarnings("unused")
    protected void listChanges(@NonNull JSONCallback callback) {
        client.get(getAbsoluteUrl(getUrl()), callback);
    }

    @Override
    public String getUrl() {
        return endpointName;
    }

    /**
     * confirm that we have stored the specified changes locally
     */
    @SuppressWarnings("unused")
    protected void confirmChanges(List<Change> changes, @NonNull JSONCallback callback) throws JSONException,
            UnsupportedEncodingException {

        // Only the last change's anchor is sent, so the server treats everything up to it as
        // stored. The list must be non-empty; ResponseHandler only calls this when at least one
        // item arrived.
        String anchor = changes.get(changes.size() - 1).anchor;
        JSONObject json = new JSONObject();
        json.put(anchorName, anchor);

        client.post(getAbsoluteUrl(getUrl() + "/confirm"), json.toString(), callback);
    }

    protected void resetChanges(@NonNull JSONCallback callback) throws JSONException, UnsupportedEncodingException {

        client.post(getAbsoluteUrl(getUrl() + "/reset"), "{}", callback);
    }

    protected boolean clearTable() {

        return helperFactory.create(context, account).delete(tableName);
    }

    public Uri getContentUri() {

        return Uri.parse("content://" + authority + "/" + account.getId() + "/" + tableName);
    }

    /**
     * delete the specified row from the local database
     */
    @SuppressWarnings("unused")
    protected boolean deleteRow(String rowId) {

        boolean result = helperFactory.create(context, account).delete(tableName, rowId);

        Uri uri = getContentUri();
        // The row's own URI is notified whether or not the delete succeeded.
        context.getContentResolver().notifyChange(Uri.withAppendedPath(uri, rowId), null, false /* No sync to network */);

        return result;
    }

    /**
     * insert/update saves the specified data in the local database
     */
    protected void writeRow(@NonNull String rowId, @NonNull JSONObject json) throws JSONException, ApplicationException {

        ContentValues values = new ContentValues();
        // The subclass mapping runs first, so the anchor written next replaces any value the
        // mapping placed in the anchor column.
        mapJSONObjectToContentValues(json, values);
        putAnchorValue(json, values);

        String upsertRowId = upsertRow(values);
        // A null id from upsert is turned into ApplicationException, which ResponseHandler reports
        // as a database error.
        if (upsertRowId == null) throw new ApplicationException("Unable to save " + rowId);
    }

    protected String upsertRow(@NonNull ContentValues values) {

        String upsertRowId = helperFactory.create(context, account).upsert(tableName, values);

        Uri uri = getContentUri();

        context.getContentResolver().notifyChange(Uri.withAppendedPath(uri, upsertRowId), null, false /* No sync to network */);

        return upsertRowId;
    }

    @NonNull
    protected List<String> listAnchors() {

        List<String> result = new ArrayList<>();

        // Selects only rows whose anchor column is not null, reading that single column. The
        // column name is also passed as the last query argument.
        Cursor anchorCursor = helperFactory.create(context, account).query(tableName, Sql.isNotNull(databaseAnchorName), new String[] { databaseAnchorName }, databaseAnchorName);
        // With a null cursor the result is an empty list, and the digest check then compares
        // against the hash of no anchors.
        if (anchorCursor == null) return result;

        try {
            while(anchorCursor.moveToNext()) result.add(anchorCursor.getString(0));
        } finally {
            anchorCursor.close();
        }

        return result;
    }

    public void syncChanges(SyncResult syncResult, Callback callback) {

        Log.d(TAG, "syncing " + name);
        // With no account or base URL no request is made.
        if (account == null || account.getBaseUrl() == null) return;

        @SuppressWarnings("Convert2Lambda")

        ResponseHandler responseHandler = new ResponseHandler(syncResult) {
                @Override
                public void onComplete(boolean moreResults, boolean fullResync) {

                // Another page is waiting: this flags moreRecordsToGet so that the framework calls
                // sync again, and the current call ends.
                if (moreResults) {
                        syncResult.moreRecordsToGet = true;
                        callback.onComplete();
                    } else if (fullResync) {

                        Log.d(TAG, "full resync required " + name);

                        // A failed clear is only logged; the server reset still goes ahead.
                        if (!clearTable()) {
                            log.warn("table not cleared " + name);
                        }

                        try {
                            resetChanges(new JSONCallback() {
                                @Override
                                public void onFailure(Request request, JSONObject response, Exception error) {
                                    RemoteLog.e(TAG, "failed to reset: " + name + " - " + response, error);
                                }

                                @Override
                                public void onFinish() {
                                    // Completion is reported only after the reset request finishes
                                    // and ten seconds have passed on the shared worker. The
                                    // conflict counter records that the local copy was discarded.
                                    syncResult.fullSyncRequested = true;
                                    syncResult.stats.numConflictDetectedExceptions++;
                                    worker.schedule(()->callback.onComplete(), 10, TimeUnit.SECONDS);
                                }
                            });
                        } catch (JSONException | UnsupportedEncodingException error) {
                            RemoteLog.e(TAG, name, error);
                            syncResult.stats.numParseExceptions++;
                            // If the reset body cannot be built, completion is reported at once
                            // and no full sync is requested.
                            callback.onComplete();
                        }
                    } else {
                        callback.onComplete();
                    }
                }
            };

        listChanges(responseHandler);
    }

    /**
     * Receives the listChanges response with the caller's SyncResult. syncChanges overrides
     * onComplete(moreResults, fullResync) to decide what happens next, and every path through
     * onSuccess and onFailure ends in one call to it.
     */
    private class ResponseHandler extends JSONCallback {

        private final SyncResult syncResult;

        ResponseHandler(SyncResult syncResult) {
            this.syncResult = syncResult;
        }

        // Override this method
        @SuppressWarnings({"EmptyMethod", "unused"})
        public void onComplete(boolean moreResults, boolean fullResync) {
        }

        @Override
        public void onSuccess(int statusCode, JSONObject response) {
            try {

                List<Change> changes = new ArrayList<>();
                boolean moreResults;
                @SuppressWarnings("unused") String anchor;
                // These values are read inside the try block but used afterwards, and copies are
                // made final for the confirm callback.
                String finalServerAnchor = null;
                String finalServerDigest;
                int updateCount;
                String finalAnchor = null;

                try {
                    // "more" and "changes" are required, so their absence takes the parse-error
                    // path. The anchor and digest are optional and may be null.
                    moreResults = response.getBoolean("more");
                    finalServerAnchor = JsonHelper.optString(response, anchorName);
                    finalServerDigest = JsonHelper.optString(response, "digest");
                    JSONArray changeSync = response.getJSONArray(KEY_CHANGE_SYNC);
                    updateCount = changeSync.length();

                    for (int i = 0; i < updateCount; i++) {

                        JSONObject item = changeSync.getJSONObject(i);
                        String rowId = item.getString("_id");

                        // An item with no "isDeleted" key counts as an insert or update.
                        boolean isDeleted = item.has("isDeleted") && item.getBoolean("isDeleted");

                        if (!isDeleted) {
                            writeRow(rowId, item);
                        } else {
                            deleteRow(rowId);
                        }

                        // Each item must carry a "sync" object, deleted items included.
                        // finalAnchor ends up holding the anchor of the last item in the page.
                        JSONObject sync = item.getJSONObject("sync");
                        anchor = finalAnchor = JsonHelper.optString(sync, anchorName);
                        Change change = new Change(rowId, anchor, isDeleted);
                        changes.add(change);
                    }
                } catch (ApplicationException | SQLiteException error) {
                    RemoteLog.e(TAG, name, error);
                    // Database failures are reported with no resync. Rows applied before the
                    // failing item are not undone here.
                    syncResult.databaseError = true;
                    onComplete(false, false);
                    return;
                } catch (JSONException error) {
                    RemoteLog.e(TAG, name, error);
                    syncResult.stats.numParseExceptions++;
                    onComplete(false, false);
                    return;
                }
                // When the server sends no digest, this fixed value is compared against the local
                // hash instead.
                final String finalServerDigest1 = finalServerDigest != null ? finalServerDigest : DIGEST_EMPTY;

                // When items arrived, the confirm call runs before any decision. The choice
                // between another page, an anchor mismatch and a digest check is made in the
                // confirm callback's onFinish, so it runs whether or not the confirm succeeded.
                if (updateCount > 0) {
                    final int finalUpdateCount = updateCount;
                    final String finalAnchor1 = finalAnchor;
                    final boolean finalMore = moreResults;
                    final String finalServerAnchor1 = finalServerAnchor;

                    confirmChanges(changes, new JSONCallback() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            syncResult.stats.numUpdates += finalUpdateCount;
                        }

                        @Override
                        public void onFailure(Request request, JSONObject response, Exception error) {

                            RemoteLog.e(TAG, "confirmChanges failed " + name + " - " + response, error);
                            syncResult.stats.numIoExceptions++;
                        }

                        @Override
                        public void onFinish() {

                            super.onFinish();

                            Log.d(TAG, "confirm finished " + name);

                            if (finalMore) {
                                Log.v(TAG, "more items to sync " + name);
                                ResponseHandler.this.onComplete(true, false);
                            } else {
                                Log.v(TAG, "no more items to sync " + name);
                                // For example, a server anchor of "105" with a last item anchor of
                                // "104" means items were missed, so a full resync is signalled
                                // without computing the digest.
                                if (checkAnchors && !StringHelper.equals(finalServerAnchor1, finalAnchor1)) {
                                    log.info(String.format("anchors don't match for %s, server %s, local %s", name, finalServerAnchor1, finalAnchor1));
                                    ResponseHandler.this.onComplete(false, true);
                                } else {
                                    tidyUpBeforeDigestMatch();
                                    boolean digestMatch = doDigestMatch(finalServerDigest1);
                                    if (!digestMatch) log.warn("digests DO NOT MATCH "+name);
                                    ResponseHandler.this.onComplete(false, !digestMatch);
                                }
                            }
                        }
                    });
                } else if (moreResults) {
                    // An empty page with more pending skips both the confirm and the verification.
                    onComplete(true, false);
                } else {
                    // Nothing arrived and nothing more is pending, so the local table is verified
                    // straight away.
                    tidyUpBeforeDigestMatch();
                    boolean digestMatch = doDigestMatch(finalServerDigest1);
                    if (!digestMatch) log.warn("digests DO NOT MATCH "+name);
                    onComplete(false, !digestMatch);
                }

            } catch (JSONException error) {
                // This catches JSONException thrown while confirmChanges builds the request body.
                RemoteLog.e(TAG, "confirmChanges " + name, error);
                syncResult.stats.numParseExceptions++;
                onComplete(false, false);
            } catch (UnsupportedEncodingException error) {
                RemoteLog.e(TAG, "confirmChanges " + name, error);
                syncResult.databaseError = true;
                onComplete(false, false);
            }
        }

        @Override
        @SuppressWarnings("Convert2Lambda")
        public void onFailure(Request request, JSONObject response, Exception error) {
            // Listing failures count as I/O errors and never trigger a resync.
            RemoteLog.e(TAG, "listChanges failed " + name + " " + response +" "+error.getMessage());
            syncResult.stats.numIoExceptions++;
            onComplete(false, false);
        }

        private boolean doDigestMatch(@NonNull String serverDigest) {

            Date start = new Date();

            List<String> anchors = listAnchors();

            StringBuilder sb = new StringBuilder();

            // Anchors are joined in cursor order, each followed by a newline, so "a1" and "a2"
            // hash the text "a1\na2\n". Any difference in order or content changes the digest.
            for(String anchor : anchors) {
                sb.append(anchor);
                sb.append("\n");
            }

            String localDigest = StringHelper.SHA1(sb.toString());

            boolean result = serverDigest.equals(localDigest);

            if (result) {
                log.debug("sync verification matched for {}", tableName);
            } else {
                log.info("sync verification mismatch for ("+ anchors.size()+" rows) table "+tableName+ "took "+(new Date().getTime() - start.getTime())+"ms\nserver digest "+serverDigest+", local digest "+localDigest);
            }

            return result;
        }
    }

    protected void putAnchorValue(@NonNull JSONObject json, @NonNull ContentValues values) throws JSONException {

        JSONObject sync = json.getJSONObject("sync");

        String anchor = JsonHelper.optString(sync, anchorName);

        if (anchor != null) {
            values.put(databaseAnchorName, anchor);
        } else {
            // A missing anchor stores NULL, which keeps the row out of listAnchors and therefore
            // out of the digest.
            values.putNull(databaseAnchorName);
        }
    }

    protected abstract void mapJSONObjectToContentValues(JSONObject json, ContentValues values) throws JSONException;

    /**
     * Runs just before every digest comparison, so subclasses can adjust local rows first; by
     * default it does nothing.
     */
    @SuppressWarnings("WeakerAccess")
    protected void tidyUpBeforeDigestMatch() {

    }

    /**
     * Records one applied server item. Only the anchor of the last Change is sent when confirming.
     */
    public final class Change {
        public final String itemId;
        public final String anchor;
        public final boolean wasDeleted;

        public Change(String itemId, String anchor, boolean wasDeleted) {
            this.itemId = itemId;
            this.anchor = anchor;
            this.wasDeleted = wasDeleted;
        }
    }

    @SuppressWarnings("WeakerAccess")
    protected class ApplicationException extends Exception {
        public ApplicationException(String message) {
            super(message);
        }
    }
}
