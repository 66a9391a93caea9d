/*
 * Supplies an AccountModel through MasterDataModule.providesAccountModel. That method takes seven
 * dependencies, each from its provider: an Application, a DatabaseFactory, a
 * SyncModuleClientLegacy, a Core360ServiceDirectory, a Core360TokenProvider, a SchedulerProvider
 * and a VehicleModel. Unlike the MasterDataModuleSync AccountModel factory, it also passes a
 * SyncModuleClientLegacy as the third argument. The providers are stored once, and each get() call
 * resolves all seven again in that order, calls the module and rejects a null result. This class
 * caches nothing, so repeated get() calls reach the module method each time. The static proxy
 * makes the same call with values already in hand and no null check.
 */
package com.renrorel.drive.modules.masterdata;

import android.app.Application;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.datasync.SyncModuleClientLegacy;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MasterDataModule_ProvidesAccountModelFactory implements Factory<AccountModel> {
  private final MasterDataModule module;

  private final Provider<Application> contextProvider;

  private final Provider<DatabaseFactory> databaseFactoryProvider;

  /**
   * Provider of the SyncModuleClientLegacy passed third to providesAccountModel. The
   * MasterDataModuleSync variant of this factory has no such dependency.
   */
  private final Provider<SyncModuleClientLegacy> syncModuleClientProvider;

  private final Provider<Core360ServiceDirectory> serviceDirectoryProvider;

  private final Provider<Core360TokenProvider> tokenProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<VehicleModel> vehicleModelProvider;

  public MasterDataModule_ProvidesAccountModelFactory(
      MasterDataModule module,
      Provider<Application> contextProvider,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<SyncModuleClientLegacy> syncModuleClientProvider,
      Provider<Core360ServiceDirectory> serviceDirectoryProvider,
      Provider<Core360TokenProvider> tokenProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<VehicleModel> vehicleModelProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.databaseFactoryProvider = databaseFactoryProvider;
    this.syncModuleClientProvider = syncModuleClientProvider;
    this.serviceDirectoryProvider = serviceDirectoryProvider;
    this.tokenProvider = tokenProvider;
    this.schedulerProvider = schedulerProvider;
    this.vehicleModelProvider = vehicleModelProvider;
  }

  /**
   * Java evaluates the seven provider calls left to right, so if any of them throws,
   * providesAccountModel is never called. A null result from the module becomes a
   * NullPointerException with the message below and is not returned.
   */
  @Override
  public AccountModel get() {
    return Preconditions.checkNotNull(
        module.providesAccountModel(
            contextProvider.get(),
            databaseFactoryProvider.get(),
            syncModuleClientProvider.get(),
            serviceDirectoryProvider.get(),
            tokenProvider.get(),
            schedulerProvider.get(),
            vehicleModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AccountModel> create(
      MasterDataModule module,
      Provider<Application> contextProvider,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<SyncModuleClientLegacy> syncModuleClientProvider,
      Provider<Core360ServiceDirectory> serviceDirectoryProvider,
      Provider<Core360TokenProvider> tokenProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<VehicleModel> vehicleModelProvider) {
    // Static equivalent of the constructor. It takes the same eight arguments in the same order
    // and returns the object as Factory<AccountModel>.
    return new MasterDataModule_ProvidesAccountModelFactory(module, contextProvider, databaseFactoryProvider, syncModuleClientProvider, serviceDirectoryProvider, tokenProvider, schedulerProvider, vehicleModelProvider);
  }

  /**
   * Proxies {@link MasterDataModule#providesAccountModel(Application, DatabaseFactory,
   * SyncModuleClientLegacy, Core360ServiceDirectory, Core360TokenProvider, SchedulerProvider,
   * VehicleModel)}.
   */
  public static AccountModel proxyProvidesAccountModel(
      MasterDataModule instance,
      Application context,
      DatabaseFactory databaseFactory,
      SyncModuleClientLegacy syncModuleClient,
      Core360ServiceDirectory serviceDirectory,
      Core360TokenProvider tokenProvider,
      SchedulerProvider scheduler,
      VehicleModel vehicleModel) {
    // Passes the seven values through in the same order that get() uses. It returns the module's
    // result unchecked, so a null reaches the caller.
    return instance.providesAccountModel(context, databaseFactory, syncModuleClient, serviceDirectory, tokenProvider, scheduler, vehicleModel);
  }
}
