/*
 * Syncs inspection templates by handing all collaborators, including a TemplateRestClient, to the
 * segmented synchronizer base, with segmentation per account division.
 */
package com.renrorel.drive.modules.dvir.sync;

import android.app.Application;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.base.SegmentedSynchronizer;
import com.renrorel.drive.modules.dvir.data.DvirTemplate;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.message.EventBroadcast;

public class TemplateSynchronizer extends SegmentedSynchronizer<DvirTemplate> {

    /**
     * The client parameter is typed to TemplateRestClient, so only that client or a subclass can
     * be injected.
     */
    public TemplateSynchronizer(Application context, DatabaseFactory databaseFactory, TemplateRestClient dataRestClient, EventBroadcast eventBroadcast, SchedulerProvider schedulerProvider, KeyValueStoreModel keyValueStoreModel) {
        super(context, databaseFactory, dataRestClient, eventBroadcast, schedulerProvider, keyValueStoreModel);
    }

    @Override
    public SegmentationType getSegmentationType() {
        // Uses the same segmentation as assignments and item types.
        return SegmentationType.ACCOUNT_DIVISION;
    }
}
