/*
 * Dagger factory for MasterDataModuleSync.providesAccountModelClient. get pulls the application,
 * the database factory and the scheduler provider from their providers and builds an
 * AccountModelClientImpl through the module. A null result throws NullPointerException with the
 * message shown. The factory caches nothing, so each get produces a new client. create builds the
 * factory, and the proxy calls the module directly with resolved values.
 */
package com.renrorel.drive.modules.masterdata;

import android.app.Application;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModelClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MasterDataModuleSync_ProvidesAccountModelClientFactory implements Factory<AccountModelClient> {
  private final MasterDataModuleSync module;

  private final Provider<Application> contextProvider;

  private final Provider<DatabaseFactory> databaseFactoryProvider;

  /**
   * Holds a Provider of SchedulerProvider, unwrapped in get.
   */
  private final Provider<SchedulerProvider> schedulerProvider;

  public MasterDataModuleSync_ProvidesAccountModelClientFactory(MasterDataModuleSync module,
      Provider<Application> contextProvider,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.databaseFactoryProvider = databaseFactoryProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public AccountModelClient get() {
    // The three providers are queried on every call, in the module's parameter order.
    return Preconditions.checkNotNull(
        module.providesAccountModelClient(
            contextProvider.get(), databaseFactoryProvider.get(), schedulerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AccountModelClient> create(MasterDataModuleSync module,
      Provider<Application> contextProvider,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    return new MasterDataModuleSync_ProvidesAccountModelClientFactory(
        module, contextProvider, databaseFactoryProvider, schedulerProvider);
  }

  /**
   * Does not run the non-null check that get applies.
   */
  public static AccountModelClient proxyProvidesAccountModelClient(
      MasterDataModuleSync instance,
      Application context,
      DatabaseFactory databaseFactory,
      SchedulerProvider schedulerProvider) {
    return instance.providesAccountModelClient(context, databaseFactory, schedulerProvider);
  }
}
