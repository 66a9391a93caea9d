/*
 * Supplies a VehicleSynchronizer through MasterDataModuleSync.providesVehicleDataSynchronisation.
 * That method receives an Application, a DatabaseFactory, a VehicleRestClient, an EventBroadcast,
 * a SchedulerProvider and a KeyValueStoreModel, each taken from its provider. The providers are
 * stored once at construction, and each get() call resolves all six again in that order before it
 * calls the module. get() throws if the module returns null. This class caches nothing, so every
 * get() produces whatever the module method returns on that call. The static proxy skips the
 * providers and the null check, and it passes values the caller already holds.
 */
package com.renrorel.drive.modules.masterdata;

import android.app.Application;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.masterdata.sync.VehicleRestClient;
import com.renrorel.drive.modules.masterdata.sync.VehicleSynchronizer;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.message.EventBroadcast;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MasterDataModuleSync_ProvidesVehicleDataSynchronisationFactory implements Factory<VehicleSynchronizer> {
  private final MasterDataModuleSync module;

  private final Provider<Application> applicationProvider;

  private final Provider<DatabaseFactory> databaseFactoryProvider;

  /**
   * Provider of the REST client handed to the synchroniser. The VehicleDataRestClient factory
   * yields this type, and that factory needs an AccountModel, so if it backs this provider, each
   * get() here also resolves an AccountModel through it.
   */
  private final Provider<VehicleRestClient> restClientProvider;

  private final Provider<EventBroadcast> eventBroadcastProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<KeyValueStoreModel> keyValueStoreModelProvider;

  public MasterDataModuleSync_ProvidesVehicleDataSynchronisationFactory(
      MasterDataModuleSync module,
      Provider<Application> applicationProvider,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<VehicleRestClient> restClientProvider,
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
   * The six provider calls run left to right before providesVehicleDataSynchronisation. An
   * exception from any of them ends get() without calling the module. A null result becomes a
   * NullPointerException with the message below.
   */
  @Override
  public VehicleSynchronizer get() {
    return Preconditions.checkNotNull(
        module.providesVehicleDataSynchronisation(
            applicationProvider.get(),
            databaseFactoryProvider.get(),
            restClientProvider.get(),
            eventBroadcastProvider.get(),
            schedulerProvider.get(),
            keyValueStoreModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<VehicleSynchronizer> create(
      MasterDataModuleSync module,
      Provider<Application> applicationProvider,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<VehicleRestClient> restClientProvider,
      Provider<EventBroadcast> eventBroadcastProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<KeyValueStoreModel> keyValueStoreModelProvider) {
    // Static counterpart of the constructor. It returns the object typed as
    // Factory<VehicleSynchronizer>, so callers see only get().
    return new MasterDataModuleSync_ProvidesVehicleDataSynchronisationFactory(module, applicationProvider, databaseFactoryProvider, restClientProvider, eventBroadcastProvider, schedulerProvider, keyValueStoreModelProvider);
  }

  /**
   * Proxies {@link MasterDataModuleSync#providesVehicleDataSynchronisation(Application,
   * DatabaseFactory, VehicleRestClient, EventBroadcast, SchedulerProvider, KeyValueStoreModel)}.
   */
  public static VehicleSynchronizer proxyProvidesVehicleDataSynchronisation(
      MasterDataModuleSync instance,
      Application application,
      DatabaseFactory databaseFactory,
      VehicleRestClient restClient,
      EventBroadcast eventBroadcast,
      SchedulerProvider schedulerProvider,
      KeyValueStoreModel keyValueStoreModel) {
    // Passes the values straight through and returns the module's result unchecked, null included.
    return instance.providesVehicleDataSynchronisation(application, databaseFactory, restClient, eventBroadcast, schedulerProvider, keyValueStoreModel);
  }
}
