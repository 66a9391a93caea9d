package com.norlebex.drive.jobs.datasync;

import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.SyncResult;
import android.os.Bundle;

import com.norlebex.drive.lib.LinkingRestClient;
import com.norlebex.drive.lib.datasync.BaseSyncService;
import com.norlebex.drive.lib.datasync.Callback;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the job sync first and then starts the state and state-field syncs. The sync thread blocks
 * until both of those report completion.
 */
public class JobSyncService extends BaseSyncService {
    private static final Logger log = LoggerFactory.getLogger(JobSyncService.class);
    private static final Object SYNC_ADAPTER_LOCK = new Object();
    private static AbstractThreadedSyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // One adapter is shared by every service instance, and the lock stops concurrent onCreate
        // calls from building two.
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
    protected void onSyncNow(
            final Core360Account account, final Bundle extras, String authority,
            ContentProviderClient provider, final SyncResult syncResult
    ) {
        // Nothing syncs until LinkingRestClient.ensureSent returns true.
        if (!LinkingRestClient.ensureSent(this, account)) {
            log.debug("LinkingRestClient.ensureSent failed");
            return;
        }

        log.trace("SYNC STARTING");

        // The count of 2 matches the two clients started in jobCallback. The job sync is not
        // counted, and await has no timeout.
        final CountDownLatch latch = new CountDownLatch(2);
        // counted down when the job state and job state fields syncs are done

        final Callback callback = new Callback() {
            @Override
            public void onComplete() {
                latch.countDown();
            }
        };

        // The state and state-field syncs always run. These flags only decide whether the job sync
        // is skipped. For example, extras with just "jobState" true skip it, while extras with
        // none of the three run it.
        final boolean jobRequested = extras.getBoolean("job", false);
        final boolean jobStateRequested = extras.getBoolean("jobState", false);
        final boolean jobStatesFieldRequested = extras.getBoolean("jobStatesField", false);
        // jobs sync when explicitly requested or when no specific part was requested
        final boolean jobAdapterSyncIsNeeded =
                jobRequested
                        || !(jobRequested || jobStateRequested || jobStatesFieldRequested);

        // this runs once the jobs have been sync'd
        final Callback jobCallback = new Callback() {
            @Override
            public void onComplete() {
                // begin the job state and job state fields syncs
                new JobStateRestClient(JobSyncService.this, account)
                        .syncChanges(syncResult, callback);
                new JobStateFieldsRestClient(JobSyncService.this, account)
                        .syncChanges(syncResult, callback);

                // start form syncing
                FormProvider.enableSync(JobSyncService.this);
                FormProvider.syncForms(JobSyncService.this);
            }
        };

        JobRestClient adap = new JobRestClient(JobSyncService.this, account);
        if (jobAdapterSyncIsNeeded) {
            // begin the job sync, and when that is done chain to the jobState sync
            adap.syncChanges(syncResult, jobCallback);
        } else {
            // skip job sync
            log.trace("skipping jobs");
            // Calling the callback directly still starts the state syncs and the form sync when
            // the job sync is skipped.
            jobCallback.onComplete();
        }

        // wait for both sync operations to finish
        try {
            latch.await();

            // Notify the content provider that things have changed
            // to ensure an immediate UI refresh, rather than waiting.
            JobSyncService.this.getContentResolver().notifyChange(adap.getContentUri(), null, false);

            log.trace("SYNC FINISHED");
            // If any client set moreRecordsToGet, the same sync is requested again with the same
            // extras.
            if (syncResult.moreRecordsToGet) {
                ContentResolver.requestSync(accountModel.getAndroidAccount(), authority, extras);
            }
        } catch (InterruptedException e) {
            log.info("wait for sync interrupted");
        }
    }
}
