/*
 * Synchronizes ELD device reports by passing all work to the generic segmented synchronizer with
 * the matching REST client. Its only choice is the segmentation type, USER, so report data is
 * split into segments keyed by user rather than by account division or event data.
 */
package com.renrorel.drive.modules.eld.sync;

import android.app.Application;
import android.support.annotation.NonNull;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.base.SegmentedSynchronizer;
import com.renrorel.drive.modules.eld.data.EldDeviceReport;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.message.EventBroadcast;

public class EldDeviceReportSynchronizer extends SegmentedSynchronizer<EldDeviceReport> {

    public EldDeviceReportSynchronizer(@NonNull Application application
            , DatabaseFactory databaseFactory
            , EldDeviceReportRestClient restClient
            , EventBroadcast eventBroadcast
            , SchedulerProvider schedulerProvider
            , KeyValueStoreModel keyValueStoreModel) {
        super(application, databaseFactory, restClient, eventBroadcast, schedulerProvider, keyValueStoreModel);
    }

    @NonNull
    @Override
    public SegmentationType getSegmentationType() {
        // USER segmentation is the one choice that sets this synchronizer apart from the base
        // behaviour.
        return SegmentationType.USER;
    }
}
