/*
 * Runs the account sync for one account: it refreshes the device registration from the server and
 * syncs policy changes, and flags in the sync extras can limit it to either one. Both jobs may
 * finish asynchronously, so onSyncNow blocks on a latch with a count of two. Each job releases one
 * count, through its callback or at once when it is skipped. After both finish, another sync is
 * requested if the SyncResult reports more records to get. One sync adapter is shared by all
 * instances of the service.
 */
package com.norlebex.drive.account.datasync;

import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.SyncResult;
import android.os.Bundle;

import com.renrorel.drive.modules.datasync.data.Core360SyncStatus;
import com.norlebex.drive.account.DeviceRegistration;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.datasync.BaseSyncService;
import com.norlebex.drive.lib.datasync.Callback;
import com.norlebex.drive.lib.http.JSONCallback;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.datasync.Core360DataSource;

import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountDetailsSyncService extends BaseSyncService {
    private static final Logger log = LoggerFactory.getLogger(AccountDetailsSyncService.class);
    private static final String TAG = "account-sync";

    private static final Object SYNC_ADAPTER_LOCK = new Object();
    /**
     * Created once under SYNC_ADAPTER_LOCK in onCreate and reused by later service instances;
     * getAdapter returns null until onCreate has run.
     */
    private static AbstractThreadedSyncAdapter syncAdapter;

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
    protected void onSyncNow(Core360Account account, Bundle extras, String authority,
                             ContentProviderClient provider, SyncResult result) {
        log.trace("SYNC STARTING AccountDetailsSyncService");
        // One count for registration and one for policy. Every branch below must count down
        // exactly once, or await never returns.
        CountDownLatch waitingFor = new CountDownLatch(2);
        Callback syncDone = waitingFor::countDown;

        // Example: extras with registration=true and policy=false run the registration refresh and
        // release the policy count at once. With both flags false, both jobs run.
        boolean registration = extras.getBoolean("registration", false);
        boolean policy = extras.getBoolean("policy", false);
        // with no type requested, everything is synced
        boolean allTypes = !registration && !policy;

        if (allTypes || registration) {
            this.syncRegistration(account, syncDone);
        }
        else {
            log.trace("skipping registration");
            syncDone.onComplete();
        }

        if (allTypes || policy) {
            PolicyRestClient policyService = new PolicyRestClient(this, account);
            policyService.syncChanges(result, syncDone);
        }
        else {
            log.trace("skipping policy");
            syncDone.onComplete();
        }

        try {
            // Blocks the sync thread until both jobs report completion. An interrupt ends the wait
            // early and skips the follow-up request.
            waitingFor.await();
            log.trace("SYNC FINISHED AccountDetailsSyncService");
            // todo track path of potential abuse - (do we see continual restarts)
            if (result.moreRecordsToGet) {
                // Requests the same authority with the same extras, so a restricted sync continues
                // as restricted.
                requestSync(authority, extras);
            }
        }
        catch (InterruptedException e) {
            log.info("wait for sync interrupted");
        }
    }

    /**
     * Fetches the registration with DeviceRestClient.refresh, parses it into a DeviceRegistration
     * and saves it on the account. The sync-status event for the account data is posted across
     * processes only after the save succeeds.
     */
    private void syncRegistration(final Core360Account account, final Callback syncDone) {
        DeviceRestClient rest = new DeviceRestClient(this, account);
        rest.refresh(new JSONCallback() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    final DeviceRegistration registration = new DeviceRegistration(response);

                    accountModel.saveRegistrationOnAccount(account, registration).subscribe(onSuccess -> {
                        Core360SyncStatus syncStatus = new Core360SyncStatus(Core360DataSource.DATA_NAME_CORE_360_ACCOUNT, true);
                        // TODO Swap this out for Accounts Update event
                        LegacyApplication.getAppComponent(getBaseContext()).eventBroadcast()
                            .postSerializableInterProcess(Core360DataSource.getKeySyncStatusEvent(Core360DataSource.DATA_NAME_CORE_360_ACCOUNT), syncStatus);

                    }, onError -> {
                        log.error("Failed to save the account registration " + registration, onError);
                            //TODO show save failure to the user
                    });
                }
                catch (JSONException e) {
                    // A response that fails to parse is only logged, and nothing is saved.
                    RemoteLog.e(TAG, "Parsing response", e);
                }
            }

            @Override
            public void onFinish() {
                // onSuccess never counts down, so this is the only release of the registration
                // count on the latch in onSyncNow.
                syncDone.onComplete();
            }
        });
    }
}
