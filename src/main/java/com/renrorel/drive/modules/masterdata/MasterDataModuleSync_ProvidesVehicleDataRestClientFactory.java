/*
 * Supplies a VehicleRestClient by resolving a Core360ServiceDirectory, a Core360TokenProvider and
 * an AccountModel from providers, then passing them to
 * MasterDataModuleSync.providesVehicleDataRestClient. get() resolves the three providers on every
 * call, in that order, and throws if the module returns null. The static proxy calls the module
 * directly with ready values and applies no check.
 */
package com.renrorel.drive.modules.masterdata;

import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.masterdata.sync.VehicleRestClient;
import com.norlebex.drive.modules.account.AccountModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MasterDataModuleSync_ProvidesVehicleDataRestClientFactory implements Factory<VehicleRestClient> {
  private final MasterDataModuleSync module;

  private final Provider<Core360ServiceDirectory> serviceDirectoryProvider;

  private final Provider<Core360TokenProvider> tokenProvider;

  /**
   * Any Factory<AccountModel> can fill this slot, the AccountModel factories in this package among
   * them, because a Factory is itself a Provider.
   */
  private final Provider<AccountModel> accountModelProvider;

  public MasterDataModuleSync_ProvidesVehicleDataRestClientFactory(
      MasterDataModuleSync module,
      Provider<Core360ServiceDirectory> serviceDirectoryProvider,
      Provider<Core360TokenProvider> tokenProvider,
      Provider<AccountModel> accountModelProvider) {
    this.module = module;
    this.serviceDirectoryProvider = serviceDirectoryProvider;
    this.tokenProvider = tokenProvider;
    this.accountModelProvider = accountModelProvider;
  }

  /**
   * A provider that throws stops the call before the module runs. A null from the module surfaces
   * as a NullPointerException with the message below.
   */
  @Override
  public VehicleRestClient get() {
    return Preconditions.checkNotNull(
        module.providesVehicleDataRestClient(
            serviceDirectoryProvider.get(),
            tokenProvider.get(),
            accountModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<VehicleRestClient> create(
      MasterDataModuleSync module,
      Provider<Core360ServiceDirectory> serviceDirectoryProvider,
      Provider<Core360TokenProvider> tokenProvider,
      Provider<AccountModel> accountModelProvider) {
    return new MasterDataModuleSync_ProvidesVehicleDataRestClientFactory(module, serviceDirectoryProvider, tokenProvider, accountModelProvider);
  }

  /**
   * Proxies {@link MasterDataModuleSync#providesVehicleDataRestClient(Core360ServiceDirectory,
   * Core360TokenProvider, AccountModel)}.
   */
  public static VehicleRestClient proxyProvidesVehicleDataRestClient(
      MasterDataModuleSync instance,
      Core360ServiceDirectory serviceDirectory,
      Core360TokenProvider tokenProvider,
      AccountModel accountModel) {
    // Unlike get(), this path puts no null check around the result.
    return instance.providesVehicleDataRestClient(serviceDirectory, tokenProvider, accountModel);
  }
}
