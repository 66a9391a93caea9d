/*
 * Supplies a UserSynchronizer through MasterDataModuleSync.providesUserDataSynchronisation. That
 * method receives an Application, a DatabaseFactory, a UserRestClient, an EventBroadcast, a
 * SchedulerProvider and a KeyValueStoreModel, each taken from its provider. The providers are
 * fixed at construction, and only get() resolves them, one after another in that order, each time
 * it is called. get() throws if the module returns null. This class keeps nothing cached, so every
 * get() reaches the module method again. The static proxy calls the module method directly with
 * ready values and applies no null check.
 */
package com.renrorel.drive.modules.masterdata;

import android.app.Application;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.masterdata.sync.UserRestClient;
import com.renrorel.drive.modules.masterdata.sync.UserSynchronizer;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.message.EventBroadcast;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MasterDataModuleSync_ProvidesUserDataSynchronisationFactory implements Factory<UserSynchronizer> {
  /**
   * Module instance that owns providesUserDataSynchronisation. Every get() call on this factory
   * shares it.
   */
  private final MasterDataModuleSync module;

  private final Provider<Application> applicationProvider;

  private final Provider<DatabaseFactory> databaseFactoryProvider;

  private final Provider<UserRestClient> restClientProvider;

  private final Provider<EventBroadcast> eventBroadcastProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<KeyValueStoreModel> keyValueStoreModelProvider;

  public MasterDataModuleSync_ProvidesUserDataSynchronisationFactory(
      MasterDataModuleSync module,
      Provider<Application> applicationProvider,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<UserRestClient> restClientProvider,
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
   * Each provider is asked in parameter order before the module method runs, so an exception from
   * any of them ends get() before providesUserDataSynchronisation is called. A null result from
   * the module becomes a NullPointerException with the message below and is not handed to the
   * caller.
   */
  @Override
  public UserSynchronizer get() {
    return Preconditions.checkNotNull(
        module.providesUserDataSynchronisation(
            applicationProvider.get(),
            databaseFactoryProvider.get(),
            restClientProvider.get(),
            eventBroadcastProvider.get(),
            schedulerProvider.get(),
            keyValueStoreModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserSynchronizer> create(
      MasterDataModuleSync module,
      Provider<Application> applicationProvider,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<UserRestClient> restClientProvider,
      Provider<EventBroadcast> eventBroadcastProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<KeyValueStoreModel> keyValueStoreModelProvider) {
    // Static alternative to the constructor. It takes the same arguments in the same order and
    // returns the object as Factory<UserSynchronizer>, so callers depend only on that interface.
    return new MasterDataModuleSync_ProvidesUserDataSynchronisationFactory(module, applicationProvider, databaseFactoryProvider, restClientProvider, eventBroadcastProvider, schedulerProvider, keyValueStoreModelProvider);
  }

  /**
   * Proxies {@link MasterDataModuleSync#providesUserDataSynchronisation(Application, DatabaseFactory,
   * UserRestClient, EventBroadcast, SchedulerProvider, KeyValueStoreModel)}.
   */
  public static UserSynchronizer proxyProvidesUserDataSynchronisation(
      MasterDataModuleSync instance,
      Application application,
      DatabaseFactory databaseFactory,
      UserRestClient restClient,
      EventBroadcast eventBroadcast,
      SchedulerProvider schedulerProvider,
      KeyValueStoreModel keyValueStoreModel) {
    // Returns whatever the module gives, null included, because this path has no checkNotNull
    // around the call.
    return instance.providesUserDataSynchronisation(application, databaseFactory, restClient, eventBroadcast, schedulerProvider, keyValueStoreModel);
  }
}
