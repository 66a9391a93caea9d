/*
 * Adapts EldModuleSync.providesEldEventDaySynchronisation to Dagger's Factory interface. The
 * factory stores the module and seven providers: application, database factory, event-day REST
 * client, event broadcast, data access, scheduler and key-value store. The order matches the
 * module method's parameters, with data access coming before scheduler. Each get() resolves all
 * seven, passes them to the module and rejects a null result. The factory itself never reuses an
 * instance. create() is a static shortcut for the constructor, and the proxy method calls the
 * module with arguments already in hand.
 */
package com.renrorel.drive.modules.eld;

import android.app.Application;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.sync.EldEventDayRestClient;
import com.renrorel.drive.modules.eld.sync.EldEventDaySynchronizer;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.message.EventBroadcast;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModuleSync_ProvidesEldEventDaySynchronisationFactory implements Factory<EldEventDaySynchronizer> {
  /**
   * The module that constructs the synchronizer. get() and the proxy both delegate to it.
   */
  private final EldModuleSync module;

  private final Provider<Application> applicationProvider;

  private final Provider<DatabaseFactory> databaseFactoryProvider;

  /**
   * Supplies the event-day REST client. That client is unscoped in EldModuleLib, so each
   * resolution can yield a fresh client.
   */
  private final Provider<EldEventDayRestClient> restClientProvider;

  private final Provider<EventBroadcast> eventBroadcastProvider;

  private final Provider<EldDataAccess> eldDataAccessProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<KeyValueStoreModel> keyValueStoreModelProvider;

  /**
   * Stores the providers without calling any of them. A missing or failing dependency therefore
   * surfaces at the first get(), not while the factory is being wired.
   */
  public EldModuleSync_ProvidesEldEventDaySynchronisationFactory(EldModuleSync module,
      Provider<Application> applicationProvider,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<EldEventDayRestClient> restClientProvider,
      Provider<EventBroadcast> eventBroadcastProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<KeyValueStoreModel> keyValueStoreModelProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.databaseFactoryProvider = databaseFactoryProvider;
    this.restClientProvider = restClientProvider;
    this.eventBroadcastProvider = eventBroadcastProvider;
    this.eldDataAccessProvider = eldDataAccessProvider;
    this.schedulerProvider = schedulerProvider;
    this.keyValueStoreModelProvider = keyValueStoreModelProvider;
  }

  @Override
  public EldEventDaySynchronizer get() {
    // If the module returns null, this throws NullPointerException with this message rather than
    // injecting null.
    return Preconditions.checkNotNull(module.providesEldEventDaySynchronisation(applicationProvider.get(), databaseFactoryProvider.get(), restClientProvider.get(), eventBroadcastProvider.get(), eldDataAccessProvider.get(), schedulerProvider.get(), keyValueStoreModelProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Forwards to the constructor. Its parameter order is the same, with data access before
   * scheduler.
   */
  public static Factory<EldEventDaySynchronizer> create(EldModuleSync module,
      Provider<Application> applicationProvider,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<EldEventDayRestClient> restClientProvider,
      Provider<EventBroadcast> eventBroadcastProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<KeyValueStoreModel> keyValueStoreModelProvider) {
    return new EldModuleSync_ProvidesEldEventDaySynchronisationFactory(module, applicationProvider, databaseFactoryProvider, restClientProvider, eventBroadcastProvider, eldDataAccessProvider, schedulerProvider, keyValueStoreModelProvider);
  }

  /**
   * Proxies {@link EldModuleSync#providesEldEventDaySynchronisation(Application, DatabaseFactory,
   * EldEventDayRestClient, EventBroadcast, EldDataAccess, SchedulerProvider,
   * KeyValueStoreModel)}.
   */
  public static EldEventDaySynchronizer proxyProvidesEldEventDaySynchronisation(
      EldModuleSync instance, Application application, DatabaseFactory databaseFactory,
      EldEventDayRestClient restClient, EventBroadcast broadcast, EldDataAccess eldDataAccess,
      SchedulerProvider schedulerProvider, KeyValueStoreModel keyValueStoreModel) {
    // Passes caller-supplied values straight to the module, bypassing both the providers and the
    // null check.
    return instance.providesEldEventDaySynchronisation(application, databaseFactory, restClient, broadcast, eldDataAccess, schedulerProvider, keyValueStoreModel);
  }
}
