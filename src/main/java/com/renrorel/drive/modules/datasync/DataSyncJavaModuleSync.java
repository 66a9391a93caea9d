/*
 * Dagger module that builds the singleton SynchronizationManager. It hands the manager the event
 * broadcast, account model, device-context REST client, scheduler provider and twelve
 * synchronizers. The synchronizers come in as separate injected parameters and are collected into
 * one array in a fixed order. That array order, not the parameter order, is what the manager
 * receives.
 */
package com.renrorel.drive.modules.datasync;

import com.renrorel.drive.modules.context.sync.DeviceContextRestClient;
import com.renrorel.drive.modules.datasync.base.SegmentedSynchronizer;
import com.renrorel.drive.modules.dvir.sync.AssignmentSynchronizer;
import com.renrorel.drive.modules.dvir.sync.DefectItemSynchronizer;
import com.renrorel.drive.modules.dvir.sync.DvirInspectionSynchronizer;
import com.renrorel.drive.modules.dvir.sync.TemplateSynchronizer;
import com.renrorel.drive.modules.dvir.sync.VehicleGroupSynchronizer;
import com.renrorel.drive.modules.eld.sync.EldDeviceReportSynchronizer;
import com.renrorel.drive.modules.eld.sync.EldEventDaySynchronizer;
import com.renrorel.drive.modules.eld.sync.EldEventSynchronizer;
import com.renrorel.drive.modules.eld.sync.EldRuleSetSynchronizer;
import com.renrorel.drive.modules.masterdata.sync.AccountSynchronizer;
import com.renrorel.drive.modules.masterdata.sync.UserSynchronizer;
import com.renrorel.drive.modules.masterdata.sync.VehicleSynchronizer;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.message.EventBroadcast;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class DataSyncJavaModuleSync {

    /**
     * Dagger supplies every parameter from its graph. A new synchronizer needs both a parameter
     * here and an entry in the array below, otherwise it is injected but never passed on.
     */
    @Provides
    @Singleton
    public SynchronizationManager provideSynchronizationManager(EventBroadcast eventBroadcast,
            SchedulerProvider schedulerProvider,
            AccountSynchronizer accountSynchronizer,
            UserSynchronizer userSynchronizer,
            TemplateSynchronizer templateSynchronizer,
            AssignmentSynchronizer assignmentSynchronizer,
            VehicleSynchronizer vehicleSynchronizer,
            DefectItemSynchronizer defectItemSynchronizer,
            VehicleGroupSynchronizer vehicleGroupSynchronizer,
            DeviceContextRestClient deviceContextRestClient,
            AccountModel accountModel,
            DvirInspectionSynchronizer dvirInspectionSynchronizer,
            EldEventSynchronizer eldEventSynchronizer,
            EldEventDaySynchronizer eldEventDaySynchronizer,
            EldRuleSetSynchronizer eldRuleSetSynchronizer,
            EldDeviceReportSynchronizer eldDeviceReportSynchronizer) {
        // Order: master-data account, user and vehicle first, then ELD event days, then the DVIR
        // template, assignment, defect-item and inspection synchronizers, then vehicle groups, ELD
        // events, rule sets and device reports.
        SegmentedSynchronizer[] synchronizers = {
                accountSynchronizer,
                userSynchronizer,
                vehicleSynchronizer,
                eldEventDaySynchronizer,
                templateSynchronizer,
                assignmentSynchronizer,
                defectItemSynchronizer,
                dvirInspectionSynchronizer,
                vehicleGroupSynchronizer,
                eldEventSynchronizer,
                eldRuleSetSynchronizer,
                eldDeviceReportSynchronizer,
        };

        // The constructor takes the non-array arguments in a different order than this method's
        // parameters; keep them matched to SynchronizationManager's constructor when editing.
        return new SynchronizationManager(eventBroadcast, accountModel, deviceContextRestClient,
                schedulerProvider, synchronizers);
    }

}
