/*
 * Tracks and triggers data synchronization per data name. Each syncable data name gets one
 * replaying stream of Core360SyncStatus, merged from inter-process status events and the stored
 * status, and kept in a map that the observe methods read through a debounce. Triggering a sync
 * first broadcasts the last known status flagged as sync-requested, so that waiters see a pending
 * state, and only then hands the request to BaseProvider. The streams are built by initialize(),
 * which the observe and post paths call lazily on first use, and dispose() disconnects them.
 */
package com.renrorel.drive.android.modules.datasync;

import android.app.Application;

import com.renrorel.drive.R;
import com.renrorel.drive.modules.datasync.Core360SyncHelper;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.datasync.data.Core360Data;
import com.renrorel.drive.modules.datasync.data.Core360SyncStatus;
import com.renrorel.drive.modules.push.PushObservable;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.google.gson.Gson;
import com.norlebex.drive.lib.GsonHelper;
import com.norlebex.drive.lib.datasync.BaseProvider;
import com.norlebex.drive.lib.datasync.SyncStatus;
import com.norlebex.drive.lib.helpers.SyncHelper;
import com.norlebex.drive.modules.datasync.Core360DataSource;
import com.norlebex.drive.modules.message.EventBroadcast;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observables.ConnectableObservable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncModuleClientImpl implements SyncModuleClient {

    private final static Logger log = LoggerFactory.getLogger(SyncModuleClientImpl.class);
    /**
     * Debounce window in milliseconds used by observeSyncingStep: a status followed by another
     * within 250 ms is dropped, and only the later one is emitted.
     */
    private static long SYNC_DEBOUNCE = 250;
    private final Application application;
    private final Gson gson;
    private final EventBroadcast eventBroadcast;
    private final PushObservable pushSource;
    private final SchedulerProvider scheduler;

    private final CompositeDisposable subscription = new CompositeDisposable();
    /**
     * Connected replay(1) stream per data name, filled by initialize. An unknown name yields an
     * error stream in observeSyncingStep and an IllegalArgumentException in postSyncRequest.
     */
    private final Map<String, Observable<Core360SyncStatus>> updateStatus = new HashMap<>();
    /**
     * Set at the end of initialize and cleared by dispose; readers check it twice, outside and
     * inside the lock, so the streams are built only once per initialization.
     */
    private boolean isInitialized;

    public SyncModuleClientImpl(Application application, EventBroadcast eventBroadcast,
                                PushObservable pushSource, SchedulerProvider scheduler) {
        this.application = application;
        this.eventBroadcast = eventBroadcast;
        this.pushSource = pushSource;
        this.scheduler = scheduler;
        this.gson = GsonHelper.getCore360Gson();
    }

    @Override
    public void syncNow(String authority) {
        BaseProvider.syncNow(application, authority);
    }

    @Override
    public void requestSync(String authority) {
        BaseProvider.requestSync(application, authority);
    }

    @Override
    public void syncCore360Now(Class<? extends Core360Data> data) {
        syncCore360Now(Core360SyncHelper.getDataName(data));
    }

    @Override
    public void syncCore360Now(String dataName) {
        // A null name falls back to the device context, which postSyncRequest also treats as a
        // request for every other syncable data.
        if (dataName == null) {
            dataName = Core360DataSource.DATA_NAME_DEVICE_CONTEXT;
        }

        //we need to post a sync status, so anyone waiting a sync result would wait

        postSyncRequest(dataName);
        // The pending status is posted before the provider is asked, so it is already in the
        // stream when a result arrives.
        BaseProvider.syncCore360Now(application, dataName);
    }

    @Override
    public void requestSyncCore360(Class<? extends Core360Data> data) {
        requestSyncCore360(Core360SyncHelper.getDataName(data));
    }

    @Override
    public void requestSyncCore360(String dataName) {
        // Same fallback as syncCore360Now, but the request goes to BaseProvider.requestCore360Sync
        // instead of an immediate sync.
        if (dataName == null) {
            dataName = Core360DataSource.DATA_NAME_DEVICE_CONTEXT;
        }

        //we need to post a sync status, so anyone waiting a sync result would wait

        postSyncRequest(dataName);
        BaseProvider.requestCore360Sync(application, dataName);
    }

    @Override
    public String getQueueProviderAuthority() {
        return application.getString(R.string.queue_sync_authority);
    }

    @Override
    public void syncNow(SyncStatus status) {
        // Core360 statuses are re-synced by data name, and any other status by its provider
        // authority.
        if (status.isCore360DataSync()) {
            syncCore360Now(status.dataName);
        } else {
            syncNow(status.authority);
        }
    }

    @Override
    public Single<Core360SyncStatus> observeFullSyncSuccess(String dataName) {
        // Succeeds with the first distinct status that is successful and has no more records; it
        // fails if the stream ends first, or if the data name has no stream.
        return observeSyncingStatus(dataName)
                .filter(status -> status.isSuccess() && !status.hasMoreRecordToSync())
                .firstOrError();
    }

    //emits on a successful server sync; unless needAlsoLocal is set, a local success is also emitted right away
    @Override
    public Observable<Core360SyncStatus> observeAnySyncSuccess(String dataName, boolean needAlsoLocal) {
        // A success still flagged as sync-requested is the pending marker from postSyncRequest,
        // not a finished server sync, so it is skipped.
        Observable<Core360SyncStatus> serverSync = observeSyncingStep(dataName)
                .filter(status -> status.isSuccess() && !status.isSyncRequested());
        Observable<Core360SyncStatus> forceLocal = needAlsoLocal ?
                Observable.never() :
                Observable.just(new Core360SyncStatus(dataName, true))
                        .subscribeOn(scheduler.io());

        // throttleFirst collapses bursts: a local success at 0 ms and a server success at 300 ms
        // give one emission, the local one.
        return Observable.merge(serverSync, forceLocal)
                .throttleFirst(500, TimeUnit.MILLISECONDS);
    }

    @Override
    public void initialize() {
        synchronized (this) {
            for (final String dataName : Core360DataSource.getSyncableData()) {
                // The stored status is read once on the io scheduler, so the stream has a value
                // even before any broadcast event arrives.
                final Maybe<Core360SyncStatus> syncStatusMaybe = SyncHelper.getDataSyncStatus(application, dataName)
                        .subscribeOn(scheduler.io());
                ConnectableObservable<Core360SyncStatus> updateObserver = Observable.merge(
                        eventBroadcast.getSerializableInterProcess(Core360DataSource.getKeySyncStatusEvent(dataName),
                                Core360SyncStatus.class),
                        syncStatusMaybe.toObservable())
                        .doOnNext(status -> log.trace("ObservingSyncStatus status: {} for {}", status, dataName))
                        .replay(1);

                //replay(1) keeps the last status, so new subscribers receive it right away
                subscription.add(updateObserver.connect());
                // The stream is stored only after connect, so every stream in the map is already
                // listening.
                updateStatus.put(dataName, updateObserver);
            }
            isInitialized = true;
        }
    }

    @Override
    public synchronized void dispose() {
        //this will remove all sync request
        subscription.clear();
        // Lets the next observe or post call run initialize again and rebuild the streams.
        isInitialized = false;
    }

    @Override
    public Observable<Core360SyncStatus> observeSyncingStatus(String dataName) {
        // Repeats are judged by Core360SyncStatus equality, so the same status broadcast twice
        // reaches subscribers once.
        return observeSyncingStep(dataName)
                .distinctUntilChanged();
    }

    @Override
    public Observable<Core360SyncStatus> observeSyncingStep(String dataName) {
        // Lazy initialization, so callers need not call initialize before observing.
        if (!isInitialized) {
            synchronized (this) {
                if (!isInitialized) {
                    initialize();
                }
            }
        }
        Observable<Core360SyncStatus> updateStatusObserver = updateStatus.get(dataName);
        if (updateStatusObserver == null) {
            // Returned as an error stream rather than thrown, so the failure reaches the
            // subscriber's onError.
            return Observable.error(new NullPointerException("observeSyncingStatus found no Observable for the data=" + dataName));
        }
        //since we listen to two different way for updating status (inter process and direct), we need to debounce
        return updateStatusObserver
                .debounce(SYNC_DEBOUNCE, TimeUnit.MILLISECONDS);
    }

    @Override
    public <T> Observable<T> playWhenSyncSuccess(String dataName, Observable<T> needToFetch, boolean anySync) {
        // switchMap drops the previous wait when needToFetch emits again. Each item is re-emitted
        // once, on the first success, and with anySync false a success still flagged as requested
        // does not count.
        return needToFetch.switchMap(
                obj -> observeSyncingStep(dataName)
                        .filter(status -> anySync ? status.isSuccess() : (!status.isSyncRequested() && status.isSuccess()))
                        .take(1)
                        .map(status -> obj)
        );
    }

    @Override
    public <T> Observable<T> replayWhenSyncStepSuccess(String dataName, Observable<T> needToFetch) {
        // Unlike playWhenSyncSuccess, the latest item is re-emitted on every successful step, with
        // no take(1).
        return needToFetch.switchMap(
                obj -> observeSyncingStep(dataName)
                        .filter(Core360SyncStatus::isSuccess)
                        .map(status -> obj)
        );
    }

    @Override
    public <T> Observable<T> replayWhenSyncStepUntilSuccess(String dataName, Observable<T> needToFetch) {
        // The item is re-emitted on every step. takeUntil also passes the final complete success,
        // then ends that inner stream.
        return needToFetch.switchMap(
                obj -> observeSyncingStep(dataName)
                        .takeUntil(status -> status.isSuccess() && !status.hasMoreRecordToSync())
                        .map(status -> obj)
        );
    }

    /**
     * Marks dataName as waiting for a sync by broadcasting its last status with the requested flag
     * set.
     */
    private void postSyncRequest(String dataName) {
        if (!isInitialized) {
            synchronized (this) {
                if (!isInitialized) {
                    initialize();
                }
            }
        }

        //handle device context sync by notifying all data that they are waiting to have a new sync
        if (Core360DataSource.DATA_NAME_DEVICE_CONTEXT.equals(dataName)) {
            // The device context skips itself here to avoid recursing, and is posted below after
            // all the others.
            for (String data : Core360DataSource.getSyncableData()) {
                if (Core360DataSource.DATA_NAME_DEVICE_CONTEXT.equals(data)) {
                    continue;
                }
                postSyncRequest(data);
            }
        }

        final Observable<Core360SyncStatus> status = updateStatus.get(dataName);
        if (status == null) {
            throw new IllegalArgumentException("No sync observable found for " + dataName);
        }

        status
                //if no one responded to the event within 50ms, then we'll just resend a new one
                .timeout(50, TimeUnit.MILLISECONDS)
                .onErrorResumeNext(Observable.just(new Core360SyncStatus()))
                .firstElement()
                .subscribe(
                        oldStatus -> {
                            oldStatus.setSyncRequested(true);
                            // Broadcast under the same key that initialize subscribes to for this
                            // data name.
                            eventBroadcast.postSerializableInterProcess(Core360DataSource.getKeySyncStatusEvent(dataName), oldStatus);
                        },
                        e -> log.error("postSyncRequest", e)
                );
    }
}
