/*
 * Connects the module's inspection-synchronizer method to Dagger's Factory contract. The module
 * and six Providers are captured at construction and never change. On each get(), the providers
 * are read in the order the module method declares, the module builds a
 * DvirInspectionSynchronizer, and a null result is turned into a NullPointerException. create and
 * the static proxy offer the same construction, without and with pre-resolved arguments
 * respectively.
 */
package com.renrorel.drive.modules.dvir;

import android.app.Application;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.dvir.sync.DvirInspectionRestClient;
import com.renrorel.drive.modules.dvir.sync.DvirInspectionSynchronizer;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.message.EventBroadcast;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Stateless apart from the captured inputs; any number of get() calls may run against one
 * instance.
 */
public final class DvirModuleSync_ProvidesDvirInspectionSynchronizationFactory
        implements Factory<DvirInspectionSynchronizer> {
    /**
     * Module whose providesDvirInspectionSynchronization performs the actual construction.
     */
    private final DvirModuleSync module;

    private final Provider<Application> applicationProvider;

    private final Provider<DatabaseFactory> databaseFactoryProvider;

    /**
     * Provides the DvirInspectionRestClient; the remaining providers have the same types as in the
     * other synchronizer factories.
     */
    private final Provider<DvirInspectionRestClient> restClientProvider;
    private final Provider<EventBroadcast> eventBroadcastProvider;
    private final Provider<SchedulerProvider> schedulerProvider;
    private final Provider<KeyValueStoreModel> keyValueStoreModelProvider;

    public DvirModuleSync_ProvidesDvirInspectionSynchronizationFactory(
            DvirModuleSync module,
            Provider<Application> applicationProvider,
            Provider<DatabaseFactory> databaseFactoryProvider,
            Provider<DvirInspectionRestClient> restClientProvider,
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
     * Each call resolves all providers again and builds through the module anew, because nothing
     * is cached in this class.
     */
    @Override
    public DvirInspectionSynchronizer get() {
        // The check converts a null from the module into a NullPointerException with the given
        // message. Callers of get() can rely on a non-null result.
        return Preconditions.checkNotNull(
                module.providesDvirInspectionSynchronization(
                        applicationProvider.get(),
                        databaseFactoryProvider.get(),
                        restClientProvider.get(),
                        eventBroadcastProvider.get(),
                        schedulerProvider.get(),
                        keyValueStoreModelProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point that just runs the constructor and returns the factory as its interface
     * type.
     */
    public static Factory<DvirInspectionSynchronizer> create(
            DvirModuleSync module,
            Provider<Application> applicationProvider,
            Provider<DatabaseFactory> databaseFactoryProvider,
            Provider<DvirInspectionRestClient> restClientProvider,
            Provider<EventBroadcast> eventBroadcastProvider,
            Provider<SchedulerProvider> schedulerProvider,
            Provider<KeyValueStoreModel> keyValueStoreModelProvider) {
        return new DvirModuleSync_ProvidesDvirInspectionSynchronizationFactory(
                module,
                applicationProvider,
                databaseFactoryProvider,
                restClientProvider,
                eventBroadcastProvider,
                schedulerProvider,
                keyValueStoreModelProvider);
    }

    /**
     * Passes the six values through to the module unchanged. No null check is applied, so this can
     * return whatever the module returns.
     */
    public static DvirInspectionSynchronizer proxyProvidesDvirInspectionSynchronization(
            DvirModuleSync instance,
            Application application,
            DatabaseFactory databaseFactory,
            DvirInspectionRestClient restClient,
            EventBroadcast eventBroadcast,
            SchedulerProvider scheduler,
            KeyValueStoreModel keyValueStoreModel) {
        return instance.providesDvirInspectionSynchronization(application, databaseFactory, restClient, eventBroadcast, scheduler, keyValueStoreModel);
    }
}
