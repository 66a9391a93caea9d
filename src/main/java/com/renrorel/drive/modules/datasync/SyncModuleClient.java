package com.renrorel.drive.modules.datasync;

import com.renrorel.drive.modules.datasync.data.Core360Data;
import com.renrorel.drive.modules.datasync.data.Core360SyncStatus;

import io.reactivex.Observable;

/**
 * Adds class-based variants of the name-based Core360 sync calls inherited from
 * SyncModuleClientLegacy, plus a success stream filtered by serviceId with an optional failSafe
 * mode.
 */
public interface SyncModuleClient extends SyncModuleClientLegacy {

    /**
     * Makes the drive app synchronize the provided {@code dataName} whenever it is possible or necessary.
     * This method should be called when the data has changed and cannot be intercepted by the drive app.
     */
    void requestSyncCore360(Class<? extends Core360Data> dataClazz);

    /**
     * Asks the drive app to synchronize the provided {@code dataName} right now.
     */
    void syncCore360Now(Class<? extends Core360Data> dataClazz);

    /**
     * The provided {@code dataName} has successfully been synchronized
     */
    Observable<Core360SyncStatus> observeAnySyncSuccess(String serviceId, boolean failSafe);


}
