/*
 * Adapts the module's assignment-synchronizer method to Dagger's Factory interface. It stores the
 * module and one Provider for each input the method needs. Each get() call resolves every provider
 * in parameter order, calls the module method and rejects a null result. The static create method
 * builds the factory from the same arguments, and the static proxy method calls the module method
 * directly with values that are already resolved.
 */
package com.renrorel.drive.modules.dvir;

import android.app.Application;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.dvir.sync.AssignmentRestClient;
import com.renrorel.drive.modules.dvir.sync.AssignmentSynchronizer;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.message.EventBroadcast;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Immutable after construction: every field is final and set once in the constructor.
 */
public final class DvirModuleSync_ProvidesAssignmentSynchronisationFactory
        implements Factory<AssignmentSynchronizer> {

    /**
     * The module instance whose providesAssignmentSynchronisation method builds each result.
     */
    private final DvirModuleSync module;

    private final Provider<Application> applicationProvider;

    private final Provider<DatabaseFactory> databaseFactoryProvider;

    /**
     * The only provider whose type differs from the sibling factories; it supplies the
     * AssignmentRestClient.
     */
    private final Provider<AssignmentRestClient> restClientProvider;
    private final Provider<EventBroadcast> eventBroadcastProvider;
    private final Provider<SchedulerProvider> schedulerProvider;
    private final Provider<KeyValueStoreModel> keyValueStoreModelProvider;

    public DvirModuleSync_ProvidesAssignmentSynchronisationFactory(
            DvirModuleSync module,
            Provider<Application> applicationProvider,
            Provider<DatabaseFactory> databaseFactoryProvider,
            Provider<AssignmentRestClient> restClientProvider,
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
     * No caching happens here. Each call resolves all six providers again and invokes the module
     * method anew, so single-instance behaviour must come from whatever holds this factory.
     */
    @Override
    public AssignmentSynchronizer get() {
        // Preconditions.checkNotNull throws a NullPointerException carrying the message below if
        // the module method returns null. This keeps null from reaching injection sites.
        return Preconditions.checkNotNull(
                module.providesAssignmentSynchronisation(
                        applicationProvider.get(),
                        databaseFactoryProvider.get(),
                        restClientProvider.get(),
                        eventBroadcastProvider.get(),
                        schedulerProvider.get(),
                        keyValueStoreModelProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Equivalent to calling the constructor directly; the return type is widened to the Factory
     * interface.
     */
    public static Factory<AssignmentSynchronizer> create(
            DvirModuleSync module,
            Provider<Application> applicationProvider,
            Provider<DatabaseFactory> databaseFactoryProvider,
            Provider<AssignmentRestClient> restClientProvider,
            Provider<EventBroadcast> eventBroadcastProvider,
            Provider<SchedulerProvider> schedulerProvider,
            Provider<KeyValueStoreModel> keyValueStoreModelProvider) {
        return new DvirModuleSync_ProvidesAssignmentSynchronisationFactory(
                module,
                applicationProvider,
                databaseFactoryProvider,
                restClientProvider,
                eventBroadcastProvider,
                schedulerProvider,
                keyValueStoreModelProvider);
    }

    /**
     * Skips both the providers and the null check. A null returned by the module passes straight
     * through to the caller.
     */
    public static AssignmentSynchronizer proxyProvidesAssignmentSynchronisation(
            DvirModuleSync instance,
            Application application,
            DatabaseFactory databaseFactory,
            AssignmentRestClient restClient,
            EventBroadcast eventBroadcast,
            SchedulerProvider scheduler,
            KeyValueStoreModel keyValueStoreModel) {
        return instance.providesAssignmentSynchronisation(application, databaseFactory, restClient, eventBroadcast, scheduler, keyValueStoreModel);
    }
}
