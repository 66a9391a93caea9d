/*
 * Runs the sync that uploads queued log messages. onSyncNow blocks the sync thread until loggly
 * reports completion. loggly reads up to MAX rows by creation time, sends each to Loggly without
 * waiting between them, deletes every row whose upload succeeded, and waits for all replies.
 * Failed uploads stay in the table for a later sync, and a full batch makes onSyncNow request
 * another sync at once.
 */
package com.norlebex.drive.lib.logging;

import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;

import com.norlebex.drive.lib.datasync.BaseSyncService;
import com.norlebex.drive.lib.datasync.Callback;
import com.norlebex.drive.lib.sqlite.Sql;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingSyncService extends BaseSyncService {
    private final static Logger log = LoggerFactory.getLogger(LoggingSyncService.class);

    /**
     * Batch size per sync; a batch of exactly this many rows is taken as a sign that more remain.
     */
    private static final int MAX = 100;
    /**
     * One adapter shared by every instance of the service, created lazily under SYNC_ADAPTER_LOCK
     * in onCreate and returned by getAdapter.
     */
    private static AbstractThreadedSyncAdapter syncAdapter = null;
    private static final Object SYNC_ADAPTER_LOCK = new Object();

    private class LogglyModel {
        public String id;
        public String tag;
        public String json;

        public LogglyModel() {}

        public LogglyModel(String id, String tag, String json) {
            this.id = id;
            this.tag = tag;
            this.json = json;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (SYNC_ADAPTER_LOCK) {
            if (syncAdapter == null)
                syncAdapter = new BaseSyncService.SyncAdapter(this, true);
        }
    }

    @Override
    protected AbstractThreadedSyncAdapter getAdapter() {
        return syncAdapter;
    }

    @Override
    protected void onSyncNow(Core360Account savedAccount, Bundle extras, String authority, ContentProviderClient
            provider, SyncResult syncResult) {
        log.trace("SYNC STARTING");

        // Uploads complete on OkHttp threads, so this latch holds the sync thread until loggly
        // calls onComplete. loggly does so on each path that returns normally.
        final CountDownLatch latch = new CountDownLatch(1);
        loggly(syncResult, new Callback() {
            @Override
            public void onComplete() {
                latch.countDown();
            }
        });

        try {
            latch.await();
            log.trace("SYNC FINISHED");
            // Chains the next batch. For example, if every upload succeeds, 250 queued rows take
            // three syncs of 100, 100 and 50.
            if (syncResult.moreRecordsToGet)
                requestSync(authority, extras);
        } catch (InterruptedException e) {
            log.info("wait for sync interrupted");
        }
    }

    /**
     * Takes messages that were reported to our logging database, and sends to Loggly.
     *
     * @param syncResult
     *            the sync result container
     * @param callback
     *            the callback for when the sync is done
     */
    private void loggly(final SyncResult syncResult, final Callback callback) {
        final String[] columns = { "id", LogDatabaseContract.Loggly.COLUMN_NAME_TAG,
                LogDatabaseContract.Loggly.COLUMN_NAME_JSON };

        // The last argument combines the whenCreated column with LIMIT MAX, which caps one batch
        // at 100 rows.
        final Cursor cursor = LoggingDatabase.getFactory().create(LoggingSyncService.this, null).query(
                LogDatabaseContract.Loggly.TABLE_NAME, Sql.all(), columns,
                LogDatabaseContract.Loggly.COLUMN_NAME_WHEN_CREATED + " LIMIT " + MAX);
        if (cursor == null) {
            syncResult.databaseError = true;
            log.error("cursor == null");
            callback.onComplete();
            return;
        }

        final List<LogglyModel> logMessages = new ArrayList<>();

        try {
            if (cursor.getCount() == 0) {
                log.trace("loggly has nothing queued");
                callback.onComplete();
                return;
            }
            // Exactly MAX rows may also be the whole queue; the extra sync then finds nothing and
            // ends at once.
            if (cursor.getCount() == MAX)
                syncResult.moreRecordsToGet = true;

            log.trace("sending queued logs to loggly");
            // Rows are copied out and the cursor is closed before any network call, so no cursor
            // stays open while uploads run.
            while (cursor.moveToNext()) {
                final String id = cursor.getString(0);
                final String tag = cursor.getString(1);
                final String json = cursor.getString(2);
                logMessages.add(new LogglyModel(id, tag, json));
            }
        } catch (Exception e) {
            syncResult.databaseError = true;
            // A read failure marks a database error and propagates without calling onComplete,
            // leaving onSyncNow before its wait.
            throw e;
        } finally {
            cursor.close();
        }

        final CountDownLatch latch = new CountDownLatch(logMessages.size());

        for (final LogglyModel model : logMessages) {
            final String id = model.id;
            Loggly.send(model.tag, model.json, new Loggly.LogglyCallback() {
                public synchronized void onSuccess() {
                    // Only a confirmed upload deletes the row by its UUID, so a message is removed
                    // only after Loggly accepted it.
                    LoggingDatabase.getFactory().create(LoggingSyncService.this, null)
                            .delete(LogDatabaseContract.Loggly.TABLE_NAME, id);
                    latch.countDown();
                }

                public void onFailure() {
                    // The row stays queued for a later sync, and the count is reported through the
                    // sync result.
                    syncResult.stats.numIoExceptions++;
                    latch.countDown();
                }
            });
        }

        try {
            latch.await();
            log.info("SYNC FINISHED");
            callback.onComplete();
        } catch (InterruptedException e) {
            log.info("wait for sync interrupted");
            // Restores the interrupt flag and still completes, leaving unsent rows queued.
            Thread.currentThread().interrupt();
            callback.onComplete();
        }
    }
}
