/*
 * Hosts an Android sync adapter that pushes device context and other data through an injected
 * SynchronizationManager. onCreate injects dependencies and builds one adapter shared by all
 * service instances, and onBind hands its binder to the sync framework. Every sync first needs a
 * device context. A request for the device context syncs it unless it equals the last successful
 * one; on success it cancels pending syncs for the authority and syncs every other syncable data
 * item. Any other request syncs just the named data. Errors of the listed network and request
 * types are only logged; all others are also reported remotely.
 */
package com.renrorel.drive.android.module.datasync;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import com.renrorel.drive.android.SyncApplicationHelper;
import com.renrorel.drive.modules.context.DeviceContextModel;
import com.renrorel.drive.modules.context.data.DeviceContext;
import com.renrorel.drive.modules.datasync.SynchronizationManager;
import com.renrorel.drive.modules.datasync.base.RestRequest;
import com.crashlytics.android.Crashlytics;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.lib.http.HttpErrorException;
import com.norlebex.drive.modules.datasync.Core360DataSource;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Core360SyncService extends Service {

    private static final Logger log = LoggerFactory.getLogger(Core360SyncService.class);

    /**
     * Static, so every service instance binds the same adapter; it keeps the service instance that
     * created it as its context and as the source of the injected fields it reads.
     */
    private static AbstractThreadedSyncAdapter syncAdapter;
    private static final Object SYNC_ADAPTER_LOCK = new Object();
    /**
     * Device context from the last successful device-context sync, shared across instances; a
     * request equal to it is skipped.
     */
    private static DeviceContext lastDeviceContext;

    /**
     * Error types that RxHelper.containsError matches to keep a failure out of remote and
     * Crashlytics reporting.
     */
    private Class[] silentErrors = new Class[]{
            RestRequest.RequestError.class,
            IOException.class,
            SocketTimeoutException.class,
            InterruptedException.class,
            UnknownHostException.class,
            HttpErrorException.class
    };

    @Inject
    protected SynchronizationManager synchronizationManager;

    @Inject
    protected DeviceContextModel deviceContextModel;

    @Override
    public void onCreate() {
        super.onCreate();

        SyncApplicationHelper.getAppComponent(this).inject(this);

        /*
         * Create the sync adapter as a singleton.
         */
        synchronized (SYNC_ADAPTER_LOCK) {
            // The lock makes the null check and the creation atomic, so concurrent onCreate calls
            // build only one adapter.
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(this, true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    protected class SyncAdapter extends AbstractThreadedSyncAdapter {
        public SyncAdapter(Context applicationContext, boolean autoInitialize) {
            super(applicationContext, autoInitialize);
        }

        @Override
        public void onPerformSync(Account account, Bundle bundle, String authority,
                                  ContentProviderClient contentProviderClient, SyncResult syncResult) {
            DeviceContext deviceContext = deviceContextModel.getDeviceContext();
            // device context is not present; return
            if (deviceContext == null) {
                log.error("Device Context not found for sync " + bundle);
                // Counting a parse exception marks the sync as failed for the framework.
                ++syncResult.stats.numParseExceptions;
                return;
            }

            // if the sync request does not contain data name then assume device context
            String dataName = Core360DataSource.DATA_NAME_DEVICE_CONTEXT;
            if (bundle != null && bundle.containsKey("AUTHORITY_QUEUE_DATA")) {
                dataName = bundle.getString("AUTHORITY_QUEUE_DATA");
            }

            // in case of DeviceContext sync is handled exclusively
            // sync other data only when DeviceContext is synced
            if (Core360DataSource.DATA_NAME_DEVICE_CONTEXT.equals(dataName)) {
                // keeping same device context; no need to sync again (the last one got its id
                // from the account when it was sent; a fresh one has none yet)
                if (lastDeviceContext != null) deviceContext.setId(lastDeviceContext.getId());
                // Equal to the last synced context means there is nothing to send, so the sync
                // returns without touching syncResult.
                if (deviceContext.equals(lastDeviceContext)) {
                    log.info("SYNC for a similar DeviceContext {} is cancelled", lastDeviceContext);
                    return;
                }

                log.info("SYNC STARTING for 'DeviceContext'");
                synchronizationManager.executeDeviceContextSync(deviceContext).subscribe(isSynced -> {
                    log.info("SYNC FINISHED for 'DeviceContext'");
                    if (isSynced) {
                        // Recorded only after a successful send, so a failed attempt is retried on
                        // the next request.
                        lastDeviceContext = deviceContext;
                        // Cancels other syncs for this account and authority before the loop below
                        // syncs the remaining data in place.
                        ContentResolver.cancelSync(account, authority);

                        // start syncing other data
                        for (String data : Core360DataSource.getSyncableData()) {
                            // skip syncing DeviceContext for the second time
                            if (Core360DataSource.DATA_NAME_DEVICE_CONTEXT.equals(data)) {
                                continue;
                            }

                            // Each item gets a fresh SyncResult, so its failures are not counted
                            // in the framework's syncResult.
                            syncSingleData(data, deviceContext, new SyncResult());
                        }
                    } else {
                        log.error("SYNC FAILED for 'DeviceContext'");
                        // count the failure and notify errors for all data
                        ++syncResult.stats.numIoExceptions;
                        synchronizationManager.requestNotifyErrorAllData(syncResult);
                    }
                }, error -> {
                    String errorMessage = "SYNC FAILED for 'DeviceContext' with message: " + error.getMessage();
                    // Silent error types are logged locally only; anything else goes to remote
                    // logging and, when Fabric is initialized, to Crashlytics.
                    if (RxHelper.containsError(error, silentErrors)) {
                        log.error(errorMessage);
                    } else {
                        RxHelper.logErrorRemote(log, errorMessage, error);
                        if (Fabric.isInitialized()){
                            Crashlytics.logException(new Exception(errorMessage, error));
                        }
                    }
                    // count the failure and notify errors for all data
                    ++syncResult.stats.numIoExceptions;
                    synchronizationManager.requestNotifyErrorAllData(syncResult);
                });
            } else {
                syncSingleData(dataName, deviceContext, syncResult);
            }
        }

        /**
         * Blocks the sync thread until this data's synchronization completes, logging failure
         * either from the result's error flag or from the error callback.
         */
        private void syncSingleData(String dataName, DeviceContext deviceContext, SyncResult result) {
            log.info("SYNC STARTING for '{}'", dataName);
            synchronizationManager.executeSynchronization(result, deviceContext, dataName)
                    .blockingSubscribe(syncResult -> {
                        if (syncResult.hasError()) {
                            log.error("SYNC FAILED for '{}'", dataName);
                        } else {
                            log.info("SYNC FINISHED for '{}'", dataName);
                        }
                    }, error -> {
                        String errorMessage = "SYNC FAILED for '" + dataName + "' with message: ";
                        errorMessage += error.getMessage() == null ? "" : error.getMessage();

                        if (RxHelper.containsError(error, silentErrors)) {
                            // A silent error without a message gets the marker silentErrors
                            // appended, so the log line does not end empty after the colon.
                            errorMessage += error.getMessage() == null ? "silentErrors" : "";
                            log.error(errorMessage);
                        } else {
                            RxHelper.logErrorRemote(log, errorMessage, error);
                            Crashlytics.logException(new Exception(errorMessage, error));
                        }
                    });
        }
    }
}
