/*
 * Supplies an AccountModel on demand by resolving six dependencies from injected providers and
 * handing them to MasterDataModuleSync.providesAccountModel. The constructor or the static create
 * method stores the module and the providers once. Each later get() call asks every provider for a
 * value, in parameter order, then calls the module method and rejects a null result. This class
 * caches no instance, so repeated get() calls reach the module method each time. The static proxy
 * method makes the same module call with values the caller already holds, and it skips both the
 * providers and the null check.
 */
package com.renrorel.drive.modules.masterdata;

import android.app.Application;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MasterDataModuleSync_ProvidesAccountModelFactory implements Factory<AccountModel> {
  /**
   * Module instance whose providesAccountModel builds every result. Every get() call shares it.
   */
  private final MasterDataModuleSync module;

  private final Provider<Application> contextProvider;

  private final Provider<DatabaseFactory> databaseFactoryProvider;

  private final Provider<Core360ServiceDirectory> serviceDirectoryProvider;

  private final Provider<Core360TokenProvider> tokenProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<VehicleModel> vehicleModelProvider;

  public MasterDataModuleSync_ProvidesAccountModelFactory(
      MasterDataModuleSync module,
      Provider<Application> contextProvider,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<Core360ServiceDirectory> serviceDirectoryProvider,
      Provider<Core360TokenProvider> tokenProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<VehicleModel> vehicleModelProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.databaseFactoryProvider = databaseFactoryProvider;
    this.serviceDirectoryProvider = serviceDirectoryProvider;
    this.tokenProvider = tokenProvider;
    this.schedulerProvider = schedulerProvider;
    this.vehicleModelProvider = vehicleModelProvider;
  }

  /**
   * Java evaluates the six provider calls left to right before the module method runs, so an
   * exception from any provider means providesAccountModel is never reached. A null return from
   * the module becomes a NullPointerException that carries the message below.
   */
  @Override
  public AccountModel get() {
    return Preconditions.checkNotNull(
        module.providesAccountModel(
            contextProvider.get(),
            databaseFactoryProvider.get(),
            serviceDirectoryProvider.get(),
            tokenProvider.get(),
            schedulerProvider.get(),
            vehicleModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AccountModel> create(
      MasterDataModuleSync module,
      Provider<Application> contextProvider,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<Core360ServiceDirectory> serviceDirectoryProvider,
      Provider<Core360TokenProvider> tokenProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<VehicleModel> vehicleModelProvider) {
    // Works the same as calling the constructor directly. It returns the object typed as
    // Factory<AccountModel>, so callers depend only on that interface and its get().
    return new MasterDataModuleSync_ProvidesAccountModelFactory(module, contextProvider, databaseFactoryProvider, serviceDirectoryProvider, tokenProvider, schedulerProvider, vehicleModelProvider);
  }

  /**
   * Proxies {@link MasterDataModuleSync#providesAccountModel(Application, DatabaseFactory,
   * Core360ServiceDirectory, Core360TokenProvider, SchedulerProvider, VehicleModel)}.
   */
  public static AccountModel proxyProvidesAccountModel(
      MasterDataModuleSync instance,
      Application context,
      DatabaseFactory databaseFactory,
      Core360ServiceDirectory serviceDirectory,
      Core360TokenProvider tokenProvider,
      SchedulerProvider scheduler,
      VehicleModel vehicleModel) {
    // The result comes back exactly as the module returns it, without the null check that get()
    // applies.
    return instance.providesAccountModel(context, databaseFactory, serviceDirectory, tokenProvider, scheduler, vehicleModel);
  }
}
