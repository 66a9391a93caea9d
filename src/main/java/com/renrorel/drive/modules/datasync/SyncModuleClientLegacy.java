package com.renrorel.drive.modules.datasync;

import android.support.annotation.WorkerThread;

import com.renrorel.drive.lib.helper.DisposableModel;
import com.renrorel.drive.modules.datasync.data.Core360SyncStatus;
import com.norlebex.drive.lib.datasync.SyncStatus;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Name-based sync API that must be disposed through DisposableModel. observeSyncingStatus emits
 * once across resync steps, while observeSyncingStep emits on every step. Use the step variant
 * when a list must refresh after each partial round. observeFullSyncSuccess is annotated for
 * worker threads only.
 */
@SuppressWarnings("unused")
public interface SyncModuleClientLegacy extends DisposableModel {

    /**
     * Makes the drive app synchronize the provided {@code dataName} whenever it is possible or necessary.
     * This method should be called when the data has changed and cannot be intercepted by the drive app.
     */
    void requestSync(String dataName);

    /**
     * Asks the drive app to synchronize the provided {@code dataName} right now.
     */
    void syncNow(SyncStatus syncStatus);

    /**
     * Asks the drive app to synchronize the provided {@code dataName} right now.
     */
    void syncNow(String dataName);


    /**
     * @return the authority of the provider with the synchronization queue
     */
    String getQueueProviderAuthority();



    /**
     * Makes the drive app synchronize the provided {@code dataName} whenever it is possible or necessary.
     * This method should be called when the data has changed and cannot be intercepted by the drive app.
     */
    void requestSyncCore360(String dataName);

    /**
     * Asks the drive app to synchronize the provided {@code dataName} right now.
     */
    void syncCore360Now(String dataName);

    /**
     * Cold Observable holding the latest {@link SyncStatus} updated when it changes.<br/>
     * Will emit only one {@link SyncStatus} even if some resynchronization steps are executed.
     */
    Observable<Core360SyncStatus> observeSyncingStatus(String dataName);

    /**
     * Cold Observable holding the latest {@link SyncStatus} updated when it changes.<br/>
     * Will emit one {@link SyncStatus} per synchronization step.
     * A step is passed whenever the synchronization resumes after having end for some reason like network errors.
     */
    Observable<Core360SyncStatus> observeSyncingStep(String dataName);

    /**
     * If the {@code currentObservable} emits an element, will wait that {@code dataName} has successfully been synchronized in its entirety to play it.
     */
    <T> Observable<T> playWhenSyncSuccess(String dataName, Observable<T> currentObservable, boolean continuesEvents);

    /**
     * If the {@code currentObservable} emits an element, will wait
     * that a round of {@code dataName} synchronization has successfully been done, and will emit again the current observable value.
     * <br/>Can be used to refresh a list only after a the synchronization of the item of the list has been checked.
     */
    <T> Observable<T> replayWhenSyncStepSuccess(String dataName, Observable<T> currentObservable);

    /**
     * If the {@code currentObservable} emits an element, will wait that {@code dataName} has successfully been synchronized in its entirety, and will emit again the current observable value.
     * <br/>Can be used to refresh a list only after a the synchronization of the item of the list has been checked.
     */
    <T> Observable<T> replayWhenSyncStepUntilSuccess(final String dataName, final Observable<T> currentObservable);

    /**
     * The provided {@code dataName} has successfully been synchronized.<br/>
     * In the case the synchronization was already done and requested, or that no new synchronization step has been done after the call of the method,
     * will trigger the request for sync and wait for it.<br/>
     * It will complete if the data is successfully synced.
     * Will be notified with an error if multiple synchronization steps are required.<br/>
     * Will be notified with an error if the data cannot be sent to the server because of an error at the app level like invalid user input or malformed entities.
     *
     * @return the status of the completed synchronization
     */
    @WorkerThread
    Single<Core360SyncStatus> observeFullSyncSuccess(String dataName);

}
