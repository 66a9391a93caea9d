/*
 * Wraps EldModuleSync.providesEldEventSynchronisation as a Dagger Factory for
 * EldEventSynchronizer. It keeps the module and seven providers for the application, database
 * factory, event REST client, event broadcast, scheduler, data access and key-value store. That
 * order follows the module method, with the scheduler before data access, which is the reverse of
 * the event-day factory. Each get() resolves all seven in that order, builds a synchronizer
 * through the module and throws on a null result. create() wraps the constructor, and the proxy
 * makes the module call directly.
 */
package com.renrorel.drive.modules.eld;

import android.app.Application;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.sync.EldEventRestClient;
import com.renrorel.drive.modules.eld.sync.EldEventSynchronizer;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.message.EventBroadcast;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModuleSync_ProvidesEldEventSynchronisationFactory implements Factory<EldEventSynchronizer> {
  /**
   * The module instance used for every construction. Any state it holds is shared across calls.
   */
  private final EldModuleSync module;

  private final Provider<Application> applicationProvider;

  private final Provider<DatabaseFactory> databaseFactoryProvider;

  /**
   * Supplies the event REST client. That binding is unscoped in EldModuleLib, so this provider can
   * hand back a new client each time it is asked.
   */
  private final Provider<EldEventRestClient> restClientProvider;

  private final Provider<EventBroadcast> eventBroadcastProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<EldDataAccess> eldDataAccessProvider;

  private final Provider<KeyValueStoreModel> keyValueStoreModelProvider;

  /**
   * Assigns the fields only. None of the providers runs until get() is called.
   */
  public EldModuleSync_ProvidesEldEventSynchronisationFactory(EldModuleSync module,
      Provider<Application> applicationProvider,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<EldEventRestClient> restClientProvider,
      Provider<EventBroadcast> eventBroadcastProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<KeyValueStoreModel> keyValueStoreModelProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.databaseFactoryProvider = databaseFactoryProvider;
    this.restClientProvider = restClientProvider;
    this.eventBroadcastProvider = eventBroadcastProvider;
    this.schedulerProvider = schedulerProvider;
    this.eldDataAccessProvider = eldDataAccessProvider;
    this.keyValueStoreModelProvider = keyValueStoreModelProvider;
  }

  @Override
  public EldEventSynchronizer get() {
    // The null check converts a null from the module into a NullPointerException with this
    // message.
    return Preconditions.checkNotNull(module.providesEldEventSynchronisation(applicationProvider.get(), databaseFactoryProvider.get(), restClientProvider.get(), eventBroadcastProvider.get(), schedulerProvider.get(), eldDataAccessProvider.get(), keyValueStoreModelProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static form of the constructor, with identical parameter order.
   */
  public static Factory<EldEventSynchronizer> create(EldModuleSync module,
      Provider<Application> applicationProvider,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<EldEventRestClient> restClientProvider,
      Provider<EventBroadcast> eventBroadcastProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<KeyValueStoreModel> keyValueStoreModelProvider) {
    return new EldModuleSync_ProvidesEldEventSynchronisationFactory(module, applicationProvider, databaseFactoryProvider, restClientProvider, eventBroadcastProvider, schedulerProvider, eldDataAccessProvider, keyValueStoreModelProvider);
  }

  /**
   * Proxies {@link EldModuleSync#providesEldEventSynchronisation(Application, DatabaseFactory,
   * EldEventRestClient, EventBroadcast, SchedulerProvider, EldDataAccess,
   * KeyValueStoreModel)}.
   */
  public static EldEventSynchronizer proxyProvidesEldEventSynchronisation(EldModuleSync instance,
      Application application, DatabaseFactory databaseFactory, EldEventRestClient restClient,
      EventBroadcast broadcast, SchedulerProvider schedulerProvider, EldDataAccess eldDataAccess,
      KeyValueStoreModel keyValueStoreModel) {
    // Calls the module with values the caller has already resolved. It performs no null check on
    // the result.
    return instance.providesEldEventSynchronisation(application, databaseFactory, restClient, broadcast, schedulerProvider, eldDataAccess, keyValueStoreModel);
  }
}
