/*
 * Supplies an AccountModelClient by passing an Application, a DatabaseFactory and a
 * SchedulerProvider, each taken from its provider, to MasterDataModule.providesAccountModelClient.
 * get() resolves the three providers on every call and throws if the module returns null. The
 * static proxy calls the module with ready values and no check.
 */
package com.renrorel.drive.modules.masterdata;

import android.app.Application;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModelClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MasterDataModule_ProvidesAccountModelClientFactory implements Factory<AccountModelClient> {
  private final MasterDataModule module;

  /**
   * Named context but typed Application. Its value is the first argument to
   * providesAccountModelClient.
   */
  private final Provider<Application> contextProvider;

  private final Provider<DatabaseFactory> databaseFactoryProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  public MasterDataModule_ProvidesAccountModelClientFactory(
      MasterDataModule module,
      Provider<Application> contextProvider,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.databaseFactoryProvider = databaseFactoryProvider;
    this.schedulerProvider = schedulerProvider;
  }

  /**
   * The provider calls run in order before the module method. A null from
   * providesAccountModelClient becomes a NullPointerException with the message below.
   */
  @Override
  public AccountModelClient get() {
    return Preconditions.checkNotNull(
        module.providesAccountModelClient(
            contextProvider.get(),
            databaseFactoryProvider.get(),
            schedulerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AccountModelClient> create(
      MasterDataModule module,
      Provider<Application> contextProvider,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    return new MasterDataModule_ProvidesAccountModelClientFactory(module, contextProvider, databaseFactoryProvider, schedulerProvider);
  }

  /**
   * Proxies {@link MasterDataModule#providesAccountModelClient(Application, DatabaseFactory,
   * SchedulerProvider)}.
   */
  public static AccountModelClient proxyProvidesAccountModelClient(
      MasterDataModule instance,
      Application context,
      DatabaseFactory databaseFactory,
      SchedulerProvider scheduler) {
    // No null check on this path, so a null from the module reaches the caller unchanged.
    return instance.providesAccountModelClient(context, databaseFactory, scheduler);
  }
}
