/*
 * Lets Dagger obtain the template synchronizer through its Factory interface. The factory is built
 * with the module and a Provider for the application, database factory, template REST client,
 * event broadcast, scheduler and key-value store. get() pulls one value from each provider in that
 * order, hands them to the module's provider method and fails if the result is null. The static
 * helpers repeat construction, one through the constructor and one by calling the module directly.
 */
package com.renrorel.drive.modules.dvir;

import android.app.Application;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.dvir.sync.TemplateRestClient;
import com.renrorel.drive.modules.dvir.sync.TemplateSynchronizer;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.message.EventBroadcast;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The fields are final and are assigned only in the constructor.
 */
public final class DvirModuleSync_ProvidesTemplateSynchronisationFactory implements Factory<TemplateSynchronizer> {
    /**
     * Module instance that owns providesTemplateSynchronisation.
     */
    private final DvirModuleSync module;

    private final Provider<Application> applicationProvider;

    private final Provider<DatabaseFactory> databaseFactoryProvider;

    /**
     * Supplies the TemplateRestClient, the only template-specific input.
     */
    private final Provider<TemplateRestClient> restClientProvider;
    private final Provider<EventBroadcast> eventBroadcastProvider;
    private final Provider<SchedulerProvider> schedulerProvider;
    private final Provider<KeyValueStoreModel> keyValueStoreModelProvider;

    public DvirModuleSync_ProvidesTemplateSynchronisationFactory(
            DvirModuleSync module,
            Provider<Application> applicationProvider,
            Provider<DatabaseFactory> databaseFactoryProvider,
            Provider<TemplateRestClient> restClientProvider,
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
     * Provider values are fetched fresh on every call. If any provider throws, the module method
     * is never reached.
     */
    @Override
    public TemplateSynchronizer get() {
        // Guards against a null from the module by throwing a NullPointerException with this
        // message.
        return Preconditions.checkNotNull(
                module.providesTemplateSynchronisation(
                        applicationProvider.get(),
                        databaseFactoryProvider.get(),
                        restClientProvider.get(),
                        eventBroadcastProvider.get(),
                        schedulerProvider.get(),
                        keyValueStoreModelProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Same result as the constructor; useful where a Factory-typed value is needed.
     */
    public static Factory<TemplateSynchronizer> create(
            DvirModuleSync module,
            Provider<Application> applicationProvider,
            Provider<DatabaseFactory> databaseFactoryProvider,
            Provider<TemplateRestClient> restClientProvider,
            Provider<EventBroadcast> eventBroadcastProvider,
            Provider<SchedulerProvider> schedulerProvider,
            Provider<KeyValueStoreModel> keyValueStoreModelProvider) {
        return new DvirModuleSync_ProvidesTemplateSynchronisationFactory(
                module,
                applicationProvider,
                databaseFactoryProvider,
                restClientProvider,
                eventBroadcastProvider,
                schedulerProvider,
                keyValueStoreModelProvider);
    }

    /**
     * Direct call into the module with already-resolved values, and without the null guard that
     * get() applies.
     */
    public static TemplateSynchronizer proxyProvidesTemplateSynchronisation(
            DvirModuleSync instance,
            Application application,
            DatabaseFactory databaseFactory,
            TemplateRestClient restClient,
            EventBroadcast eventBroadcast,
            SchedulerProvider scheduler,
            KeyValueStoreModel keyValueStoreModel) {
        return instance.providesTemplateSynchronisation(application, databaseFactory, restClient, eventBroadcast, scheduler, keyValueStoreModel);
    }
}
