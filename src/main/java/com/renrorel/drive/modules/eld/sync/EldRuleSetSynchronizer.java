/*
 * Synchronizes ELD rule sets by passing all work to the generic segmented synchronizer. Its only
 * choice is ACCOUNT_DIVISION segmentation, so rule sets are split by account division and not by
 * user.
 */
package com.renrorel.drive.modules.eld.sync;

import android.app.Application;
import android.support.annotation.NonNull;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.base.SegmentedSynchronizer;
import com.renrorel.drive.modules.eld.data.EldRuleSet;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.message.EventBroadcast;

public class EldRuleSetSynchronizer extends SegmentedSynchronizer<EldRuleSet> {

    public EldRuleSetSynchronizer(@NonNull Application application
            , DatabaseFactory databaseFactory
            , EldRuleSetRestClient restClient
            , EventBroadcast eventBroadcast
            , SchedulerProvider schedulerProvider
            , KeyValueStoreModel keyValueStoreModel) {
        super(application, databaseFactory, restClient, eventBroadcast, schedulerProvider, keyValueStoreModel);
    }

    @NonNull
    @Override
    public SegmentationType getSegmentationType() {
        // Account-division segmentation differs from the per-user segmentation of the other ELD
        // synchronizers.
        return SegmentationType.ACCOUNT_DIVISION;
    }
}
