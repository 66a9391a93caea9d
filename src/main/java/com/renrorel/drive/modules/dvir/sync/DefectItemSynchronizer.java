/*
 * Keeps item types in sync by passing everything to the segmented synchronizer base, which does
 * the work. Only the segmentation mode is chosen here.
 */
package com.renrorel.drive.modules.dvir.sync;

import android.app.Application;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.base.Core360DataRestClient;
import com.renrorel.drive.modules.datasync.base.SegmentedSynchronizer;
import com.renrorel.drive.modules.dvir.data.ItemType;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.message.EventBroadcast;

public class DefectItemSynchronizer extends SegmentedSynchronizer<ItemType> {

    /**
     * Accepts any Core360DataRestClient for ItemType, not only DefectItemRestClient, so another
     * client of that type can be injected.
     */
    public DefectItemSynchronizer(Application context, DatabaseFactory databaseFactory,
                                  Core360DataRestClient<ItemType> dataRestClient,
                                  EventBroadcast eventBroadcast,
                                  SchedulerProvider schedulerProvider, KeyValueStoreModel keyValueStoreModel) {
        super(context, databaseFactory, dataRestClient, eventBroadcast, schedulerProvider, keyValueStoreModel);
    }

    @Override
    public SegmentationType getSegmentationType() {
        // Item types are segmented per account division.
        return SegmentationType.ACCOUNT_DIVISION;
    }
}
