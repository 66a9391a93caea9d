/*
 * Produces an EldRuleSetSynchronizer for injection by handing six dependencies to
 * EldModuleSync.providesEldRuleSetSynchronisation. The shape matches the report synchroniser
 * factory except for the rest client type, EldRuleSetRestClient. The module instance and the
 * providers are fixed at construction. Every get() builds the dependency list afresh.
 */
package com.renrorel.drive.modules.eld;

import android.app.Application;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.sync.EldRuleSetRestClient;
import com.renrorel.drive.modules.eld.sync.EldRuleSetSynchronizer;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.message.EventBroadcast;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModuleSync_ProvidesEldRuleSetSynchronisationFactory implements Factory<EldRuleSetSynchronizer> {
    /**
     * Owner of providesEldRuleSetSynchronisation; the only object that knows how the synchroniser
     * is assembled.
     */
    private final EldModuleSync module;

    private final Provider<Application> applicationProvider;

    private final Provider<DatabaseFactory> databaseFactoryProvider;

    private final Provider<EldRuleSetRestClient> restClientProvider;

    private final Provider<EventBroadcast> eventBroadcastProvider;

    private final Provider<SchedulerProvider> schedulerProvider;

    private final Provider<KeyValueStoreModel> keyValueStoreModelProvider;

    /**
     * Keeps the module and the providers without validation; a null one surfaces as a
     * NullPointerException at the first get().
     */
    public EldModuleSync_ProvidesEldRuleSetSynchronisationFactory(EldModuleSync module, Provider<Application> applicationProvider, Provider<DatabaseFactory> databaseFactoryProvider, Provider<EldRuleSetRestClient> restClientProvider, Provider<EventBroadcast> eventBroadcastProvider, Provider<SchedulerProvider> schedulerProvider, Provider<KeyValueStoreModel> keyValueStoreModelProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.databaseFactoryProvider = databaseFactoryProvider;
        this.restClientProvider = restClientProvider;
        this.eventBroadcastProvider = eventBroadcastProvider;
        this.schedulerProvider = schedulerProvider;
        this.keyValueStoreModelProvider = keyValueStoreModelProvider;
    }

    /**
     * All six providers are queried on every call, left to right, before the module method runs.
     * Whether two calls share instances therefore depends on how each Provider is bound, not on
     * this class. A null return makes checkNotNull throw.
     */
    @Override
    public EldRuleSetSynchronizer get() {
        return Preconditions.checkNotNull(module.providesEldRuleSetSynchronisation(applicationProvider.get(), databaseFactoryProvider.get(), restClientProvider.get(), eventBroadcastProvider.get(), schedulerProvider.get(), keyValueStoreModelProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point returning the interface type; it does nothing beyond calling the
     * constructor.
     */
    public static Factory<EldRuleSetSynchronizer> create(EldModuleSync module, Provider<Application> applicationProvider, Provider<DatabaseFactory> databaseFactoryProvider, Provider<EldRuleSetRestClient> restClientProvider, Provider<EventBroadcast> eventBroadcastProvider, Provider<SchedulerProvider> schedulerProvider, Provider<KeyValueStoreModel> keyValueStoreModelProvider) {
        return new EldModuleSync_ProvidesEldRuleSetSynchronisationFactory(module, applicationProvider, databaseFactoryProvider, restClientProvider, eventBroadcastProvider, schedulerProvider, keyValueStoreModelProvider);
    }

    /**
     * Direct call with resolved values; unlike get(), a null result is not rejected here.
     */
    public static EldRuleSetSynchronizer proxyProvidesEldRuleSetSynchronisation(EldModuleSync instance, Application application, DatabaseFactory databaseFactory, EldRuleSetRestClient restClient, EventBroadcast eventBroadcast, SchedulerProvider scheduler, KeyValueStoreModel eldCacheModel) {
        return instance.providesEldRuleSetSynchronisation(application, databaseFactory, restClient, eventBroadcast, scheduler, eldCacheModel);
    }
}
