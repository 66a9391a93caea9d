/*
 * Dagger factory for MasterDataModuleSync.providesAccountDataSynchronisation. It holds one
 * Provider per dependency, and get resolves all seven before calling the module. The module
 * reorders them for the AccountSynchronizer constructor. A null result fails with
 * NullPointerException. Scoping to a single instance is not done here, so each get calls the
 * module again. create builds the factory, and the proxy takes already resolved values and skips
 * the null check.
 */
package com.renrorel.drive.modules.masterdata;

import android.app.Application;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.masterdata.sync.AccountRestClient;
import com.renrorel.drive.modules.masterdata.sync.AccountSynchronizer;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.message.EventBroadcast;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MasterDataModuleSync_ProvidesAccountDataSynchronisationFactory
    implements Factory<AccountSynchronizer> {
  private final MasterDataModuleSync module;

  private final Provider<Application> applicationProvider;

  private final Provider<DatabaseFactory> databaseFactoryProvider;

  /**
   * Each resolution of this provider goes through an unscoped binding. Every get therefore
   * triggers the attach-to-account-model step of providesAccountDataRestClient.
   */
  private final Provider<AccountRestClient> restClientProvider;

  private final Provider<EventBroadcast> eventBroadcastProvider;

  private final Provider<AccountModel> accountModelProvider;

  /**
   * Holds a Provider of SchedulerProvider rather than the scheduler provider itself.
   */
  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<KeyValueStoreModel> keyValueStoreModelProvider;

  public MasterDataModuleSync_ProvidesAccountDataSynchronisationFactory(
      MasterDataModuleSync module,
      Provider<Application> applicationProvider,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<AccountRestClient> restClientProvider,
      Provider<EventBroadcast> eventBroadcastProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<KeyValueStoreModel> keyValueStoreModelProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.databaseFactoryProvider = databaseFactoryProvider;
    this.restClientProvider = restClientProvider;
    this.eventBroadcastProvider = eventBroadcastProvider;
    this.accountModelProvider = accountModelProvider;
    this.schedulerProvider = schedulerProvider;
    this.keyValueStoreModelProvider = keyValueStoreModelProvider;
  }

  @Override
  public AccountSynchronizer get() {
    // Arguments follow the module method's parameter order, with eventBroadcast before
    // accountModel. Changing the module signature means changing this order too.
    return Preconditions.checkNotNull(
        module.providesAccountDataSynchronisation(
            applicationProvider.get(),
            databaseFactoryProvider.get(),
            restClientProvider.get(),
            eventBroadcastProvider.get(),
            accountModelProvider.get(),
            schedulerProvider.get(),
            keyValueStoreModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AccountSynchronizer> create(
      MasterDataModuleSync module,
      Provider<Application> applicationProvider,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<AccountRestClient> restClientProvider,
      Provider<EventBroadcast> eventBroadcastProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<KeyValueStoreModel> keyValueStoreModelProvider) {
    return new MasterDataModuleSync_ProvidesAccountDataSynchronisationFactory(
        module,
        applicationProvider,
        databaseFactoryProvider,
        restClientProvider,
        eventBroadcastProvider,
        accountModelProvider,
        schedulerProvider,
        keyValueStoreModelProvider);
  }

  /**
   * Takes dependencies that are already resolved; without the providers, nothing is looked up.
   */
  public static AccountSynchronizer proxyProvidesAccountDataSynchronisation(
      MasterDataModuleSync instance,
      Application context,
      DatabaseFactory databaseFactory,
      AccountRestClient restClient,
      EventBroadcast eventBroadcast,
      AccountModel accountModel,
      SchedulerProvider schedulerProvider,
      KeyValueStoreModel keyValueStoreModel) {
    return instance.providesAccountDataSynchronisation(
        context,
        databaseFactory,
        restClient,
        eventBroadcast,
        accountModel,
        schedulerProvider,
        keyValueStoreModel);
  }
}
