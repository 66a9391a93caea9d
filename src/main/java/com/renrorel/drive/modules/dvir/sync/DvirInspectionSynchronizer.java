/*
 * Syncs dvir inspections per vehicle and date segment through the segmented synchronizer base.
 * Each segment fetch is narrowed with a submission-date filter built from a fixed day count.
 */
package com.renrorel.drive.modules.dvir.sync;

import android.app.Application;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.base.Core360DataRestClient;
import com.renrorel.drive.modules.datasync.base.SegmentedSynchronizer;
import com.renrorel.drive.modules.datasync.data.DateFilterQuery;
import com.renrorel.drive.modules.datasync.data.SegmentationData;
import com.renrorel.drive.modules.dvir.data.DvirInspection;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.modules.message.EventBroadcast;

import java.io.Serializable;

public class DvirInspectionSynchronizer extends SegmentedSynchronizer<DvirInspection> {

    /**
     * Days of history requested. The field is static and not final, so one change affects every
     * instance.
     */
    private static int DAYS_HISTORY = 10;

    public DvirInspectionSynchronizer(Application context, DatabaseFactory databaseFactory,
                                      Core360DataRestClient<DvirInspection> dataRestClient,
                                      EventBroadcast eventBroadcast, SchedulerProvider schedulerProvider,
                                      KeyValueStoreModel keyValueStoreModel) {
        super(context, databaseFactory, dataRestClient, eventBroadcast, schedulerProvider, keyValueStoreModel);
    }

    @Override
    public SegmentationType getSegmentationType() {
        // VEHICLE_DATE segments by vehicle and date, unlike the account-division synchronizers in
        // this package.
        return SegmentationType.VEHICLE_DATE;
    }

    @Override
    protected Serializable getSegmentFilter(SegmentationData segmentationData) {
        DateFilterQuery filterQuery = new DateFilterQuery();
        filterQuery.whenSubmitted = DateHelper.getDayAtHour(-DAYS_HISTORY, 1);
        return filterQuery;
    }
}
