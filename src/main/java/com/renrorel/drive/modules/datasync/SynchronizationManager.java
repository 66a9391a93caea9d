/*
 * Routes synchronization work to one SegmentedSynchronizer per data name. The constructor keys the
 * given synchronizers by getDataName, keeping the given order, and at once subscribes to push
 * messages from the event broadcast. Each push carries a meta block whose service id and
 * collection name select the synchronizer that handles the update. Callers run one data name with
 * executeSynchronization, push the device context with executeDeviceContextSync, trigger every
 * synchronizer with requestSyncAllData, and record a failure on all of them with
 * requestNotifyErrorAllData.
 */
package com.renrorel.drive.modules.datasync;

import android.content.Context;
import android.content.SyncResult;

import com.renrorel.drive.modules.context.data.DeviceContext;
import com.renrorel.drive.modules.context.sync.DeviceContextRestClient;
import com.renrorel.drive.modules.datasync.base.SegmentedSynchronizer;
import com.renrorel.drive.modules.datasync.data.MetaDataUpdate;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.google.gson.Gson;
import com.norlebex.drive.lib.GsonHelper;
import com.norlebex.drive.lib.datasync.BaseProvider;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.datasync.Core360DataSource;
import com.norlebex.drive.modules.message.EventBroadcast;
import com.norlebex.drive.notification.message.PushMessage;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A component that listen to drive application synchronization requests and execute data synchronization as requested.
 * <br/>
 * The {@link SegmentedSynchronizer} related to a given kind of Core360Data is called whenever a synchronization need to be done for the associated data.
 */
@SuppressWarnings("WeakerAccess")
public class SynchronizationManager {
    private static final Logger log = LoggerFactory.getLogger(SynchronizationManager.class);

    /**
     * All the synchronizers for the known types of data, in the order they have to be executed
     */
    private final LinkedHashMap<String, SegmentedSynchronizer<?>> nameSynchronizerMap = new LinkedHashMap<>();
    /**
     * Holds the push subscription created by registerPushUpdates.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    private final EventBroadcast eventBroadcast;
    private final SchedulerProvider scheduler;
    private final Gson gson;
    private final AccountModel accountModel;
    private final DeviceContextRestClient deviceContextRestClient;

    /**
     * The varargs order sets the order of the map. If two synchronizers share a data name, the
     * later one replaces the earlier, but it keeps the first one's position, because
     * LinkedHashMap.put on an existing key does not reorder.
     */
    public SynchronizationManager(EventBroadcast eventBroadcast, AccountModel accountModel,
                                  DeviceContextRestClient contextRestClient, SchedulerProvider schedulerProvider, SegmentedSynchronizer... synchronizers) {
        this.eventBroadcast = eventBroadcast;
        this.scheduler = schedulerProvider;
        // Used only to parse the meta block of push messages into MetaDataUpdate.
        gson = GsonHelper.getCore360Gson();
        this.accountModel = accountModel;
        deviceContextRestClient = contextRestClient;

        for (SegmentedSynchronizer<?> synchronizer : synchronizers) {
            this.nameSynchronizerMap.put(synchronizer.getDataName(), synchronizer);
        }

        // Runs last so the map is filled before any push can be routed, and push handling starts
        // as soon as the manager exists.
        registerPushUpdates();
    }

    /**
     * Builds the same data name key that the constructor used, from serviceId and collectionName;
     * it returns null when no synchronizer is registered for it.
     */
    private SegmentedSynchronizer<?> getSynchronizer(MetaDataUpdate metaDataUpdate) {
        final String dataName = Core360DataSource.getDataName(
                metaDataUpdate.serviceId,
                metaDataUpdate.collectionName
        );
        return nameSynchronizerMap.get(dataName);
    }

    private void registerPushUpdates() {

        final Observable<PushMessage> pushMessageObservable = eventBroadcast.getSerializableInterProcess(
                "KEY_PUSH_EVENT",
                PushMessage.class
        );

        subscriptions.add(RxHelper.hotErrorSafe(log, "Push Message synchronization",
                pushMessageObservable
                        .flatMap(message -> {
                            // The push JSON's "meta" object is turned into a MetaDataUpdate before
                            // the lookup.
                            final MetaDataUpdate metaDataUpdate = gson.fromJson(message.getJson().optJSONObject("meta").toString(), MetaDataUpdate.class);
                            SegmentedSynchronizer<?> synchronizer = getSynchronizer(metaDataUpdate);
                            // Unsupported data yields an empty Observable, so one unknown update
                            // is logged and skipped without ending the push stream.
                            if (synchronizer == null) {
                                log.warn("The push notified the data update '{}', which is not supported", metaDataUpdate);
                                return Observable.empty();
                            }
                            return synchronizer.dataUpdate(metaDataUpdate, message);
                         })
        )
                .subscribeOn(scheduler.io())
                .subscribe(
                        (o) -> log.trace("Push Message synchronization processed success"),
                        (ex) -> RxHelper.logDisposableFatal(log, "Push Message synchronization disconnected ", ex) // Should never happen
                ));
    }

    public void requestSyncAllData(Context context) {
        // Goes through the synchronizers in map order; each one is marked for retry before its
        // immediate sync is requested through BaseProvider.
        for (SegmentedSynchronizer synchronizer : nameSynchronizerMap.values()) {
            synchronizer.notifyRetrySync();
            BaseProvider.syncCore360Now(context, synchronizer.getDataName());
        }
    }

    public Observable<SyncResult> executeSynchronization(final SyncResult result, final DeviceContext deviceContext, final String dataName) {

        // An unknown data name gives an error Observable instead of throwing, so the caller sees
        // the failure in the stream.
        final SegmentedSynchronizer<?> synchronizer = nameSynchronizerMap.get(dataName);
        if (synchronizer == null) {
            return Observable.error(new Exception("SegmentedSynchronizer not found for " + dataName));
        }
        // The synchronizer's resync check result is converted to an Observable for the caller.
        return synchronizer.executeResyncCheck(result, deviceContext).toObservable();
    }

    public Single<Boolean> executeDeviceContextSync(DeviceContext deviceContext) {

        // Without a current account, the device context is not sent and the Single emits false
        // with no network call.
        final Core360Account account = accountModel.getCurrentAccountLegacy();
        if (account == null) {
            log.warn("The account is not provisioned yet, don't try to sync too soon");
            return Single.just(false);
        }

        return deviceContextRestClient.update(account, deviceContext);

    }

    /**
     * synchronization has failed, so reset every sync in error
     */
    public void requestNotifyErrorAllData(SyncResult result) {
        // Every registered synchronizer saves the same result, flagged false.
        for (SegmentedSynchronizer synchronizer : nameSynchronizerMap.values()) {
            synchronizer.saveSyncResult(result, false);
        }
    }

}
