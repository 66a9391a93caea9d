/*
 * Synchronizes vehicle records by plugging VehicleRestClient into the segmented synchronization
 * base with ACCOUNT_DIVISION segmentation.
 */
package com.renrorel.drive.modules.masterdata.sync;

import android.app.Application;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.base.SegmentedSynchronizer;
import com.renrorel.drive.modules.masterdata.data.VehicleData;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.message.EventBroadcast;

/**
 * Synchronizes local vehicle records with records from the MasterData REST service.
 */
@SuppressWarnings("unused")
public class VehicleSynchronizer extends SegmentedSynchronizer<VehicleData>
{
    //-----( method overrides from SegmentedSynchronizer )-----------------------
    public VehicleSynchronizer(Application app, DatabaseFactory databaseFactory, VehicleRestClient restClient, EventBroadcast broadcast, SchedulerProvider scheduler, KeyValueStoreModel keyValueStoreModel)
    {
        // Neither saveDataList nor the segment filter is overridden, so storing records and
        // filtering requests follow the base class defaults.
        super(app, databaseFactory, restClient, broadcast, scheduler, keyValueStoreModel);
    }
    @Override
    public SegmentationType getSegmentationType()
    {
        return SegmentationType.ACCOUNT_DIVISION;
    }

    //-----( /method overrides from SegmentedSynchronizer )----------------------
}
