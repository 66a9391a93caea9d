/*
 * Posts unsynced rows to the server as one batch. Subclasses supply the rows to send and the way
 * their sync status is stored. All rows are collected into a JSON array together with their ids,
 * and the array is posted only after the source stream completes. Afterwards every collected id is
 * marked SYNCED or NOT_SYNC. The callback runs exactly once on each path: on a source error, on an
 * empty batch, or when the post succeeds or fails.
 */
package com.renrorel.drive.modules.database;

import android.content.Context;
import android.content.SyncResult;

import com.renrorel.drive.modules.datasync.DataSyncable;
import com.renrorel.drive.modules.datasync.GenericRestClient;
import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.http.JsonResultError;
import com.norlebex.drive.lib.lambda.Action0;
import com.norlebex.drive.modules.account.Core360Account;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * class to implement the sync with the server.
 * subclasses provide the data to sync and update its sync status.
 */
@Deprecated
public abstract class DatabaseRestSyncClient<T extends DataSyncable> extends GenericRestClient<T> {
    private static final Logger log = LoggerFactory.getLogger(DatabaseRestSyncClient.class);

    /**
     * Holds the runtime subclass name, so log lines show which concrete client was syncing.
     */
    public final String TAG = this.getClass().getName();
    private final DatabaseFactory databaseFactory;

    public DatabaseRestSyncClient(Context context, DatabaseFactory databaseFactory, Core360Account account) {
        super(context, account);
        this.databaseFactory = databaseFactory;
    }

    /**
     * Method to update status sync to the objects
     * param database the database holding the objects.
     * param status (SYNCING,SYNCED,NOT_SYNC,FATAL).
     * param objects ids of the synced objects.
     */
    public abstract void setSyncStatus(Database database, StatusSync status, List<Object> objects);

    public abstract Observable<T> getDataToSync(Database database);

    /**
     * function to post all changes to the server
     * param syncResult to set the stats and if we have more records to sync
     * param callback called when the sync is finished
     */
    public void syncChanges(final SyncResult syncResult, Action0 callback) {
        // Fails fast if the client was built with a null factory, before any data is read.
        if (databaseFactory == null) {
            throw new RuntimeException("This instance of DatabaseRestSyncClient should have been created with another constructor");
        }

        // These two lists are filled in step. A row whose JSON cannot be built is added to neither
        // list, so the ids always match the posted records.
        final JSONArray recordsArray = new JSONArray();
        final List<Object> idsToUpdate = new ArrayList<>();
        final Database database = databaseFactory.getAppDatabase();
        getDataToSync(database).subscribe(item -> { //onNext
                    try {
                        recordsArray.put(item.getDataJson());
                        idsToUpdate.add(item.getId());
                    } catch (JSONException e) {
                        RemoteLog.e(TAG, "error to format the data to sync. Try to delete it from db", e);
                        // The bad row is marked FATAL on its own and left out of the batch, so it
                        // does not block the other rows.
                        setSyncStatus(database, StatusSync.FATAL, item);
                    }
                }, e -> { //onError
                    log.error("syncChanges failed to get the data ", e);
                    // A read failure still calls the callback, so the caller is not left waiting;
                    // no statuses change.
                    callback.act();
                }
                , () -> { // onCompleted
                    // No request is sent when nothing could be collected.
                    if (recordsArray.length() == 0) {
                        log.trace("nothing to sync");
                        callback.act();
                        return;
                    }

                    // This flag is set whenever a batch is posted, whether or not the post later
                    // succeeds.
                    syncResult.moreRecordsToGet = true;

                    client.post(getAbsoluteUrl(getUrl()), recordsArray.toString()).subscribe(result -> {
                                setSyncStatus(database, StatusSync.SYNCED, idsToUpdate);
                                callback.act();
                            }, e -> {
                                // A JsonResultError counts as a parse exception, and any other
                                // error counts as an I/O exception. For example, a timeout adds
                                // one to numIoExceptions.
                                if (e instanceof JsonResultError) {
                                    log.error(TAG + " Parse failure while syncing " + ((JsonResultError) e).getJsonResponse(), e);
                                    syncResult.stats.numParseExceptions++;
                                } else {
                                    log.error(TAG + " I/O Failure while syncing", e);
                                    syncResult.stats.numIoExceptions++;
                                }
                                // The whole batch is marked NOT_SYNC, including rows the server
                                // may have accepted before the failure.
                                setSyncStatus(database, StatusSync.NOT_SYNC, idsToUpdate);
                                callback.act();
                            }
                    );
                }
        );
    }

    public void setSyncStatus(Database database, StatusSync status, Object object) {
        // Wraps the single object in a fixed-size one-element list, so one row can go through the
        // list-based status update.
        List<Object> list = Arrays.asList(object);
        setSyncStatus(database, status, list);
    }

    /**
     * Sync states passed to setSyncStatus. SYNCED and NOT_SYNC are set after a post, and FATAL is
     * set for rows whose JSON fails to build.
     */
    public enum StatusSync {
        SYNCING,
        SYNCED,
        NOT_SYNC,
        FATAL
    }
}
