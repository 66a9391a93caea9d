/*
 * Synchronizes dvir assignments through the shared segmented synchronizer, paired with the
 * assignment REST client. Only the choice of segmentation is overridden here.
 */
package com.renrorel.drive.modules.dvir.sync;

import android.app.Application;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.base.SegmentedSynchronizer;
import com.renrorel.drive.modules.dvir.data.DvirAssignment;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.message.EventBroadcast;

public class AssignmentSynchronizer extends SegmentedSynchronizer<DvirAssignment> {

    public AssignmentSynchronizer(Application context, DatabaseFactory databaseFactory,
                                  AssignmentRestClient dataRestClient,
                                  EventBroadcast eventBroadcast, SchedulerProvider schedulerProvider,
                                  KeyValueStoreModel keyValueStoreModel) {
        // All collaborators go straight to the base class, and this class keeps no state of its
        // own.
        super(context, databaseFactory, dataRestClient, eventBroadcast, schedulerProvider, keyValueStoreModel);
    }

    @Override
    public SegmentationType getSegmentationType() {
        // ACCOUNT_DIVISION segments the data by account division, rather than by vehicle and date
        // as the inspection synchronizer does.
        return SegmentationType.ACCOUNT_DIVISION;
    }
}
