/*
 * Runs one sync pass by starting three REST clients on the same SyncResult and blocking until each
 * has reported that it is done. The clients handle the linking queue, notifications and the
 * tracking database. The adapter handed to the base class is static and is built once in onCreate
 * under a lock, so every service instance shares it. When a pass ends with more records flagged
 * and no error, the service requests another sync for the same authority and extras.
 */
package com.renrorel.drive.android.modules.datasync;

import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.SyncResult;
import android.os.Bundle;

import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.modules.tracking.data.TrackingDatabaseRestClient;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.norlebex.drive.account.datasync.LinkingQueueRestClient;
import com.norlebex.drive.account.datasync.NotificationRestClient;
import com.norlebex.drive.lib.datasync.BaseSyncService;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.message.EventBroadcast;

import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends sync using BaseSyncService to sync other data
 */
public class QueueSyncService extends BaseSyncService {
    private static final Logger log = LoggerFactory.getLogger(QueueSyncService.class);

    /**
     * Lock object to ensure thread safety of the sync adapter
     */
    private static final Object SYNC_ADAPTER_LOCK = new Object();

    /**
     * The singleton sync adapter of this Service
     */
    private static AbstractThreadedSyncAdapter syncAdapter;

    @Inject
    protected DatabaseFactory databaseFactory;

    @Inject
    protected EventBroadcast eventBroadcast;

    @Override
    public void onCreate() {
        super.onCreate();

        // Injection has to happen here because onSyncNow reads databaseFactory and eventBroadcast.
        DriveApplication.getAppComponent(this).inject(this);

        // Instantiate (if not already) the sync adapter synchronized to SYNC_ADAPTER_LOCK
        synchronized (SYNC_ADAPTER_LOCK) {
            if (syncAdapter == null) {
                // The first service instance to reach this line is passed to the adapter. The
                // static field keeps it referenced for all later instances.
                syncAdapter = new SyncAdapter(this, true);
            }
        }
    }

    @Override
    protected AbstractThreadedSyncAdapter getAdapter() {
        // Returns whatever onCreate stored, which is null if onCreate has not run yet.
        return syncAdapter;
    }

    @Override
    protected void onSyncNow(final Core360Account account,
                             Bundle extras,
                             String authority,
                             ContentProviderClient provider,
                             SyncResult syncResult) {
        log.trace("SYNC STARTING");
        // Cleared first, so that only a client setting it during this pass can trigger a follow-up
        // sync.
        syncResult.moreRecordsToGet = false;
        try {
            // The count of 3 matches the three clients below, and each passes latch::countDown as
            // its completion callback.
            final CountDownLatch latch = new CountDownLatch(3);

            new LinkingQueueRestClient(this, account)
                    .syncChanges(syncResult, latch::countDown);
            new NotificationRestClient(this, account)
                    .syncChanges(syncResult, latch::countDown);

            new TrackingDatabaseRestClient(this,
                    databaseFactory,
                    eventBroadcast,
                    account)
                    .syncChanges(syncResult, latch::countDown);

            // Blocks until all three callbacks have run. A client that never calls back keeps this
            // thread waiting.
            latch.await();

            log.trace("SYNC FINISHED moreRecordsToGet={}", syncResult.moreRecordsToGet);
            // For example, if a client sets moreRecordsToGet and no error is recorded, another
            // sync is requested. If any error is recorded, the follow-up is skipped even when more
            // records are flagged.
            if (syncResult.moreRecordsToGet && !syncResult.hasError()) {
                // more to get request additional sync
                requestSync(authority, extras);
            }
        } catch (InterruptedException e) {
            // An interrupt ends the pass without checking the results and without requesting
            // another sync.
            log.info("SYNC INTERRUPTED");
        }
    }
}
