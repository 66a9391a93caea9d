/*
 * Runs message synchronisation for an account as a chain of three clients: outbox first, then
 * message statuses, then inbox. Each stage's completion callback starts the next stage, and the
 * last stage counts down a latch that onSyncNow waits on, so the method returns only after the
 * whole chain has finished. Bundle flags choose which stages run, and a skipped stage simply calls
 * the next callback.
 */
package com.norlebex.drive.messaging.datasync;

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

public class MessageSyncService extends BaseSyncService {
    /**
     * Guards the one-time creation of the static adapter shared by all service instances.
     */
    private static final Object SYNC_ADAPTER_LOCK = new Object();

    private static AbstractThreadedSyncAdapter syncAdapter = null;

    private static final Logger log = LoggerFactory.getLogger(MessageSyncService.class);

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (SYNC_ADAPTER_LOCK) {
            if (syncAdapter == null) {
                syncAdapter = new BaseSyncService.SyncAdapter(this, true);
            }
        }
    }

    @Override
    protected AbstractThreadedSyncAdapter getAdapter() {
        return syncAdapter;
    }

    @Override
    protected void onSyncNow(Core360Account account, Bundle bundle, String authority, ContentProviderClient contentProviderClient, SyncResult syncResult) {
        // Nothing is synced unless linking succeeds.
        if (!LinkingRestClient.ensureSent(this, account)) {
            // there's no point syncing if we're not set up properly
            log.debug("LinkingRestClient.ensureSent failed");
            return;
        }

        log.trace("SYNC STARTING");

        // A count of one is enough because only the inbox stage, whether it runs or is skipped,
        // calls this callback.
        final CountDownLatch latch = new CountDownLatch(1);
        final Callback callback = () -> {
            latch.countDown();
        };

        final Bundle operation = bundle;
        final SyncResult result = syncResult;

        // "message" enables both inbox and outbox; for example, a bundle with only "status" set
        // runs the status stage and skips outbox and inbox.
        boolean message = bundle.getBoolean("message", false);
        boolean inbox = message || bundle.getBoolean("inbox", false);
        boolean outbox = message || bundle.getBoolean("outbox", false);
        boolean status = bundle.getBoolean("status", false);
        // With no flag set, all is true and every stage runs.
        boolean all = !inbox && !outbox && !status;

        final boolean inboxEnabled = inbox;

        Callback finishInbox = () -> {
            if (inboxEnabled || all) {
                new InboxRestClient(MessageSyncService.this, account).syncChanges(result, callback);
            } else {
                log.trace("skipping inbox");
                callback.onComplete();
            }
        };

        final boolean statusEnabled = status;
        final Callback finalizeInbox = finishInbox;
        Callback finishStatus = () -> {
            if (statusEnabled || all) {
                new MessageStatusRestClient(MessageSyncService.this, account).syncChanges(result, finalizeInbox);
            } else {
                log.trace("skipping statuses");
                finalizeInbox.onComplete();
            }
        };

        if (outbox || all) {
            // The outbox starts the chain; its callback runs the status stage, whose callback runs
            // the inbox stage.
            new OutboxRestClient(this, account).syncChanges(result, finishStatus);
        } else {
            log.trace("skipping outbox");
            finishStatus.onComplete();
        }

        try {
            latch.await();
            log.trace("SYNC FINISHED");
            // When a client reports more records to get, the same bundle is submitted again so the
            // rest are fetched in a later sync.
            if (result.moreRecordsToGet) {
                ContentResolver.requestSync(accountModel.getAndroidAccount(), authority, operation);
            }
        } catch (InterruptedException ie) {
            // An interrupt ends the wait without requesting another sync.
            log.info("wait for sync interrupted");
        }
    }
}
