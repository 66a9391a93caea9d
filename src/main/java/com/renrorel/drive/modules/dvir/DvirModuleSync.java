/*
 * Dagger module that builds the synchronizers for inspection data: templates, assignments, defect
 * items, vehicle groups and inspections. Every provider method takes the same application,
 * database factory, event broadcast, scheduler and key-value store, plus a REST client of its own
 * type. Each one passes these straight to the matching synchronizer constructor in the same order.
 * Each method is @Singleton, so within a component each synchronizer is built once and then shared
 * by every injection site.
 */
package com.renrorel.drive.modules.dvir;

import android.app.Application;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.dvir.sync.AssignmentRestClient;
import com.renrorel.drive.modules.dvir.sync.AssignmentSynchronizer;
import com.renrorel.drive.modules.dvir.sync.DefectItemRestClient;
import com.renrorel.drive.modules.dvir.sync.DefectItemSynchronizer;
import com.renrorel.drive.modules.dvir.sync.DvirInspectionRestClient;
import com.renrorel.drive.modules.dvir.sync.DvirInspectionSynchronizer;
import com.renrorel.drive.modules.dvir.sync.TemplateRestClient;
import com.renrorel.drive.modules.dvir.sync.TemplateSynchronizer;
import com.renrorel.drive.modules.dvir.sync.VehicleGroupSynchronizer;
import com.renrorel.drive.modules.masterdata.sync.VehicleGroupRestClient;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.message.EventBroadcast;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * Holds no fields, so one module instance can serve all five methods; the per-type factory classes
 * call these methods on that instance.
 */
@dagger.Module
public class DvirModuleSync {

    /**
     * The argument order here must match the TemplateSynchronizer constructor, which is
     * application, database, client, events, scheduler, store.
     */
    @Provides
    @Singleton
    TemplateSynchronizer providesTemplateSynchronisation(Application application, DatabaseFactory databaseFactory, TemplateRestClient restClient,
                                                         EventBroadcast eventBroadcast, SchedulerProvider scheduler, KeyValueStoreModel keyValueStoreModel) {
        return new TemplateSynchronizer(application, databaseFactory, restClient, eventBroadcast, scheduler, keyValueStoreModel);
    }

    /**
     * Same shape as the template provider; only the client type, AssignmentRestClient, differs.
     */
    @Provides
    @Singleton
    AssignmentSynchronizer providesAssignmentSynchronisation(Application application, DatabaseFactory databaseFactory, AssignmentRestClient restClient,
                                                         EventBroadcast eventBroadcast, SchedulerProvider scheduler, KeyValueStoreModel keyValueStoreModel) {
        return new AssignmentSynchronizer(application, databaseFactory, restClient, eventBroadcast, scheduler, keyValueStoreModel);
    }

    @Provides
    @Singleton
    DefectItemSynchronizer providesDefectItemSynchronization(Application application, DatabaseFactory databaseFactory, DefectItemRestClient restClient,
                                                             EventBroadcast eventBroadcast, SchedulerProvider scheduler, KeyValueStoreModel keyValueStoreModel) {
        return new DefectItemSynchronizer(application, databaseFactory, restClient, eventBroadcast, scheduler, keyValueStoreModel);
    }

    /**
     * The client type comes from the masterdata sync package, unlike the other four clients, which
     * come from the dvir sync package.
     */
    @Provides
    @Singleton
    VehicleGroupSynchronizer providesVehicleGroupSynchronization(Application application, DatabaseFactory databaseFactory, VehicleGroupRestClient restClient,
                                                             EventBroadcast eventBroadcast, SchedulerProvider scheduler, KeyValueStoreModel keyValueStoreModel) {
        return new VehicleGroupSynchronizer(application, databaseFactory, restClient, eventBroadcast, scheduler, keyValueStoreModel);
    }

    /**
     * Builds the inspection synchronizer from a DvirInspectionRestClient and the five shared
     * inputs.
     */
    @Provides
    @Singleton
    DvirInspectionSynchronizer providesDvirInspectionSynchronization(Application application, DatabaseFactory databaseFactory, DvirInspectionRestClient restClient,
                                                                 EventBroadcast eventBroadcast, SchedulerProvider scheduler, KeyValueStoreModel keyValueStoreModel) {
        return new DvirInspectionSynchronizer(application, databaseFactory, restClient, eventBroadcast, scheduler, keyValueStoreModel);
    }

}
