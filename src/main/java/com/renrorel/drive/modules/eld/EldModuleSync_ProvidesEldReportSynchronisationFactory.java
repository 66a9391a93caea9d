/*
 * Builds an EldDeviceReportSynchronizer on demand by passing six resolved dependencies to
 * EldModuleSync.providesEldReportSynchronisation. The factory holds the module and one Provider
 * per dependency. Each get() resolves them and rejects a null result. The static proxy method
 * calls the same module method with values that are already resolved.
 */
package com.renrorel.drive.modules.eld;

import android.app.Application;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.sync.EldDeviceReportRestClient;
import com.renrorel.drive.modules.eld.sync.EldDeviceReportSynchronizer;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.message.EventBroadcast;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModuleSync_ProvidesEldReportSynchronisationFactory implements Factory<EldDeviceReportSynchronizer> {
    /**
     * Does the actual construction; this class only gathers its arguments.
     */
    private final EldModuleSync module;

    private final Provider<Application> applicationProvider;

    private final Provider<DatabaseFactory> databaseFactoryProvider;

    private final Provider<EldDeviceReportRestClient> restClientProvider;

    private final Provider<EventBroadcast> eventBroadcastProvider;

    private final Provider<SchedulerProvider> schedulerProvider;

    private final Provider<KeyValueStoreModel> keyValueStoreModelProvider;

    /**
     * Stores every reference as given with no null check, so a null provider fails only later,
     * inside get().
     */
    public EldModuleSync_ProvidesEldReportSynchronisationFactory(EldModuleSync module, Provider<Application> applicationProvider, Provider<DatabaseFactory> databaseFactoryProvider, Provider<EldDeviceReportRestClient> restClientProvider, Provider<EventBroadcast> eventBroadcastProvider, Provider<SchedulerProvider> schedulerProvider, Provider<KeyValueStoreModel> keyValueStoreModelProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.databaseFactoryProvider = databaseFactoryProvider;
        this.restClientProvider = restClientProvider;
        this.eventBroadcastProvider = eventBroadcastProvider;
        this.schedulerProvider = schedulerProvider;
        this.keyValueStoreModelProvider = keyValueStoreModelProvider;
    }

    /**
     * Nothing is cached: each call resolves all six providers left to right, in the module
     * method's parameter order, and then invokes the module again. If a provider throws, the
     * module method is never reached. A null return makes checkNotNull throw a
     * NullPointerException with the message below.
     */
    @Override
    public EldDeviceReportSynchronizer get() {
        return Preconditions.checkNotNull(module.providesEldReportSynchronisation(applicationProvider.get(), databaseFactoryProvider.get(), restClientProvider.get(), eventBroadcastProvider.get(), schedulerProvider.get(), keyValueStoreModelProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Equivalent to the constructor, but typed as Factory so callers depend only on the interface.
     */
    public static Factory<EldDeviceReportSynchronizer> create(EldModuleSync module, Provider<Application> applicationProvider, Provider<DatabaseFactory> databaseFactoryProvider, Provider<EldDeviceReportRestClient> restClientProvider, Provider<EventBroadcast> eventBroadcastProvider, Provider<SchedulerProvider> schedulerProvider, Provider<KeyValueStoreModel> keyValueStoreModelProvider) {
        return new EldModuleSync_ProvidesEldReportSynchronisationFactory(module, applicationProvider, databaseFactoryProvider, restClientProvider, eventBroadcastProvider, schedulerProvider, keyValueStoreModelProvider);
    }

    /**
     * Skips the null check done in get(), so a null from the module reaches the caller unchanged.
     */
    public static EldDeviceReportSynchronizer proxyProvidesEldReportSynchronisation(EldModuleSync instance, Application application, DatabaseFactory databaseFactory, EldDeviceReportRestClient restClient, EventBroadcast eventBroadcast, SchedulerProvider scheduler, KeyValueStoreModel eldCacheModel) {
        return instance.providesEldReportSynchronisation(application, databaseFactory, restClient, eventBroadcast, scheduler, eldCacheModel);
    }
}
