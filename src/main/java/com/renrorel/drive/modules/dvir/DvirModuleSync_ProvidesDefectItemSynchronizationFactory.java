/*
 * Wraps the module's defect-item synchronizer method in Dagger's Factory interface. It keeps the
 * module and a Provider for each of the six inputs. get() resolves them in the method's parameter
 * order, calls the module and insists the result is non-null. create builds an instance from the
 * same arguments. The proxy method forwards already-resolved values to the module without any
 * providers or checks.
 */
package com.renrorel.drive.modules.dvir;

import android.app.Application;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.dvir.sync.DefectItemRestClient;
import com.renrorel.drive.modules.dvir.sync.DefectItemSynchronizer;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.message.EventBroadcast;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * All fields are final, so the set of inputs is fixed when the factory is built.
 */
public final class DvirModuleSync_ProvidesDefectItemSynchronizationFactory implements Factory<DefectItemSynchronizer> {
    /**
     * Target of every get() call; the factory keeps no other state.
     */
    private final DvirModuleSync module;

    private final Provider<Application> applicationProvider;

    private final Provider<DatabaseFactory> databaseFactoryProvider;

    /**
     * Supplies the DefectItemRestClient, the one input specific to defect items.
     */
    private final Provider<DefectItemRestClient> restClientProvider;
    private final Provider<EventBroadcast> eventBroadcastProvider;
    private final Provider<SchedulerProvider> schedulerProvider;
    private final Provider<KeyValueStoreModel> keyValueStoreModelProvider;

    public DvirModuleSync_ProvidesDefectItemSynchronizationFactory(
            DvirModuleSync module,
            Provider<Application> applicationProvider,
            Provider<DatabaseFactory> databaseFactoryProvider,
            Provider<DefectItemRestClient> restClientProvider,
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
     * Does not remember earlier results. Each call evaluates every provider again and calls
     * providesDefectItemSynchronization once more.
     */
    @Override
    public DefectItemSynchronizer get() {
        // If the module returns null, checkNotNull throws a NullPointerException with the message
        // about @Nullable. A missing synchronizer therefore fails at lookup time rather than later
        // at first use.
        return Preconditions.checkNotNull(
                module.providesDefectItemSynchronization(
                        applicationProvider.get(),
                        databaseFactoryProvider.get(),
                        restClientProvider.get(),
                        eventBroadcastProvider.get(),
                        schedulerProvider.get(),
                        keyValueStoreModelProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Returns a new factory typed as Factory, built from exactly the arguments given.
     */
    public static Factory<DefectItemSynchronizer> create(
            DvirModuleSync module,
            Provider<Application> applicationProvider,
            Provider<DatabaseFactory> databaseFactoryProvider,
            Provider<DefectItemRestClient> restClientProvider,
            Provider<EventBroadcast> eventBroadcastProvider,
            Provider<SchedulerProvider> schedulerProvider,
            Provider<KeyValueStoreModel> keyValueStoreModelProvider) {
        return new DvirModuleSync_ProvidesDefectItemSynchronizationFactory(
                module,
                applicationProvider,
                databaseFactoryProvider,
                restClientProvider,
                eventBroadcastProvider,
                schedulerProvider,
                keyValueStoreModelProvider);
    }

    /**
     * Calls the module method directly with resolved values. Unlike get(), it applies no null
     * check to the result.
     */
    public static DefectItemSynchronizer proxyProvidesDefectItemSynchronization(
            DvirModuleSync instance,
            Application application,
            DatabaseFactory databaseFactory,
            DefectItemRestClient restClient,
            EventBroadcast eventBroadcast,
            SchedulerProvider scheduler,
            KeyValueStoreModel keyValueStoreModel) {
        return instance.providesDefectItemSynchronization(application, databaseFactory, restClient, eventBroadcast, scheduler, keyValueStoreModel);
    }
}
