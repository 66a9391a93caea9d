/*
 * Exposes the module's vehicle-group synchronizer method as a Dagger Factory. It captures the
 * module plus six Providers, one of which yields the masterdata VehicleGroupRestClient. Each get()
 * call reads all providers in parameter order, asks the module for a new VehicleGroupSynchronizer
 * and throws if that is null. create wraps the constructor, and the proxy method forwards resolved
 * values to the module directly.
 */
package com.renrorel.drive.modules.dvir;

import android.app.Application;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.dvir.sync.VehicleGroupSynchronizer;
import com.renrorel.drive.modules.masterdata.sync.VehicleGroupRestClient;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.message.EventBroadcast;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Holds only final references, so its state is fixed once constructed.
 */
public final class DvirModuleSync_ProvidesVehicleGroupSynchronizationFactory implements Factory<VehicleGroupSynchronizer> {
    /**
     * The module whose providesVehicleGroupSynchronization does the building.
     */
    private final DvirModuleSync module;

    private final Provider<Application> applicationProvider;

    private final Provider<DatabaseFactory> databaseFactoryProvider;

    /**
     * Its type comes from the masterdata sync package, while the synchronizer it feeds comes from
     * the dvir sync package.
     */
    private final Provider<VehicleGroupRestClient> restClientProvider;
    private final Provider<EventBroadcast> eventBroadcastProvider;
    private final Provider<SchedulerProvider> schedulerProvider;
    private final Provider<KeyValueStoreModel> keyValueStoreModelProvider;

    public DvirModuleSync_ProvidesVehicleGroupSynchronizationFactory(
            DvirModuleSync module,
            Provider<Application> applicationProvider,
            Provider<DatabaseFactory> databaseFactoryProvider,
            Provider<VehicleGroupRestClient> restClientProvider,
            Provider<EventBroadcast> eventBroadcastProvider,
            Provider<SchedulerProvider> schedulerProvider,
            Provider<KeyValueStoreModel> keyValueStoreModelProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.databaseFactoryProvider = databaseFactoryProvider;
        this.restClientProvider = restClientProvider;
        this.eventBroadcastProvider = eventBroadcastProvider;
        this.schedulerProvider = schedulerProvider;
        this.keyValueStoreModelProvider = keyValueStoreModelProvider;
    }

    /**
     * Every invocation builds anew through the module; this class keeps no earlier result.
     */
    @Override
    public VehicleGroupSynchronizer get() {
        // The module's return value is checked, and a null raises a NullPointerException with the
        // message below instead of being returned.
        return Preconditions.checkNotNull(
                module.providesVehicleGroupSynchronization(
                        applicationProvider.get(),
                        databaseFactoryProvider.get(),
                        restClientProvider.get(),
                        eventBroadcastProvider.get(),
                        schedulerProvider.get(),
                        keyValueStoreModelProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Builds a factory from the given module and providers and returns it under the Factory
     * interface.
     */
    public static Factory<VehicleGroupSynchronizer> create(
            DvirModuleSync module,
            Provider<Application> applicationProvider,
            Provider<DatabaseFactory> databaseFactoryProvider,
            Provider<VehicleGroupRestClient> restClientProvider,
            Provider<EventBroadcast> eventBroadcastProvider,
            Provider<SchedulerProvider> schedulerProvider,
            Provider<KeyValueStoreModel> keyValueStoreModelProvider) {
        return new DvirModuleSync_ProvidesVehicleGroupSynchronizationFactory(
                module,
                applicationProvider,
                databaseFactoryProvider,
                restClientProvider,
                eventBroadcastProvider,
                schedulerProvider,
                keyValueStoreModelProvider);
    }

    /**
     * Bypasses the providers and the null check, and returns exactly what the module method
     * returns.
     */
    public static VehicleGroupSynchronizer proxyProvidesVehicleGroupSynchronization(
            DvirModuleSync instance,
            Application application,
            DatabaseFactory databaseFactory,
            VehicleGroupRestClient restClient,
            EventBroadcast eventBroadcast,
            SchedulerProvider scheduler,
            KeyValueStoreModel keyValueStoreModel) {
        return instance.providesVehicleGroupSynchronization(application, databaseFactory, restClient, eventBroadcast, scheduler, keyValueStoreModel);
    }

}
