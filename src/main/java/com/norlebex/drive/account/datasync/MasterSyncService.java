/*
 * Runs the master data sync for one account: starts the vehicle state-field, user state-field and
 * site REST clients, then blocks until each has reported completion. A process-wide sync adapter
 * is created once in onCreate and returned through getAdapter. Boolean extras can narrow a run to
 * chosen targets. A result that still has records to fetch schedules a follow-up sync.
 */
package com.norlebex.drive.account.datasync;

import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.SyncResult;
import android.os.Bundle;

import com.norlebex.drive.lib.datasync.BaseSyncService;
import com.norlebex.drive.lib.datasync.Callback;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MasterSyncService extends BaseSyncService {
    private static final Logger log = LoggerFactory.getLogger(MasterSyncService.class);

    /**
     * Static so that every service instance in the process shares one adapter; the lock keeps
     * concurrent onCreate calls from building two.
     */
    private static AbstractThreadedSyncAdapter syncAdapter = null;
    private static final Object SYNC_ADAPTER_LOCK = new Object();

    @Override
    public void onCreate() {
        super.onCreate();

        synchronized (SYNC_ADAPTER_LOCK) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(this, true);
            }
        }
    }

    @Override
    protected AbstractThreadedSyncAdapter getAdapter() {
        return syncAdapter;
    }

    @Override
    protected void onSyncNow(Core360Account account, Bundle extras, String tag, ContentProviderClient provider, SyncResult result) {
        log.trace("SYNC STARTING");

        // One count per sync target. Each branch either hands the callback to a client or counts
        // down itself when skipped, so the latch is not left waiting on a target that never
        // started.
        final CountDownLatch latch = new CountDownLatch(3);
        final Callback callback = latch::countDown;

        // Example: extras with only site=true run SiteRestClient alone, and the two state-field
        // branches count down directly.
        boolean shouldSyncVehicleStateFields = extras.getBoolean("vehicleStateFields", false);
        boolean shouldSyncUserStateFields = extras.getBoolean("userStateFields", false);
        boolean shouldSyncSite = extras.getBoolean("site", false);
        // With no specific flag set, everything is synced
        boolean shouldSync = !shouldSyncSite && !shouldSyncVehicleStateFields && !shouldSyncUserStateFields;

        if (shouldSyncVehicleStateFields || shouldSync) {
            new VehicleStateFieldsRestClient(this, account).syncChanges(result, callback);
        } else {
            log.trace("skipping vehicle state fields");
            callback.onComplete();
        }

        if (shouldSyncUserStateFields || shouldSync) {
            new UserStateFieldsRestClient(this, account).syncChanges(result, callback);
        } else {
            log.trace("skipping user state fields");
            callback.onComplete();
        }

        if (shouldSyncSite || shouldSync) {
            new SiteRestClient(this, account).syncChanges(result, callback);
        } else {
            log.trace("skipping sites");
            callback.onComplete();
        }

        try {
            // Blocks the sync thread until all three counts have been released.
            latch.await();
            log.trace("SYNC FINISHED");

            if (result.moreRecordsToGet) {
                // tag is passed as the sync authority, and reusing the same extras keeps the
                // follow-up run limited to the same targets.
                ContentResolver.requestSync(accountModel.getAndroidAccount(), tag, extras);
            }
        } catch (InterruptedException ex) {
            // On interruption the follow-up sync request is not made.
            log.info("wait for sync interrupted");
        }
    }
}
