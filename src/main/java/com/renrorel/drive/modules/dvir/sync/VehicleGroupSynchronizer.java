/*
 * Syncs master-data vehicle groups with the same segmented synchronizer base as the dvir types,
 * segmented per account division.
 */
package com.renrorel.drive.modules.dvir.sync;

import android.app.Application;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.base.Core360DataRestClient;
import com.renrorel.drive.modules.datasync.base.SegmentedSynchronizer;
import com.renrorel.drive.modules.masterdata.data.VehicleGroup;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.message.EventBroadcast;

public class VehicleGroupSynchronizer extends SegmentedSynchronizer {

    /**
     * Takes a Core360DataRestClient for VehicleGroup, and any client of that type can be supplied
     * since nothing here depends on a particular one.
     */
    public VehicleGroupSynchronizer(Application context, DatabaseFactory databaseFactory,
                                    Core360DataRestClient<VehicleGroup> dataRestClient,
                                    EventBroadcast eventBroadcast, SchedulerProvider schedulerProvider,
                                    KeyValueStoreModel keyValueStoreModel) {
        super(context, databaseFactory, dataRestClient, eventBroadcast, schedulerProvider, keyValueStoreModel);
    }

    @Override
    public SegmentationType getSegmentationType() {
        // Account-division segmentation, as for templates and assignments.
        return SegmentationType.ACCOUNT_DIVISION;
    }
}
