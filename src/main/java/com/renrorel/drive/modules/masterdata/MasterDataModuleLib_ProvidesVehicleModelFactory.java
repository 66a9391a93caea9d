/*
 * Dagger factory for MasterDataModuleLib.providesVehicleModel. get takes a DatabaseFactory from
 * its provider, calls the module, and rejects a null result with NullPointerException. create
 * builds the factory, and the proxy calls the module directly without the check.
 */
package com.renrorel.drive.modules.masterdata;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MasterDataModuleLib_ProvidesVehicleModelFactory implements Factory<VehicleModel> {
  private final MasterDataModuleLib module;

  private final Provider<DatabaseFactory> databaseFactoryProvider;

  public MasterDataModuleLib_ProvidesVehicleModelFactory(MasterDataModuleLib module, Provider<DatabaseFactory> databaseFactoryProvider) {
    this.module = module;
    this.databaseFactoryProvider = databaseFactoryProvider;
  }

  @Override
  public VehicleModel get() {
    // No caching here, so each get builds a new VehicleModelImpl unless the caller wraps this
    // factory.
    return Preconditions.checkNotNull(
        module.providesVehicleModel(databaseFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<VehicleModel> create(MasterDataModuleLib module, Provider<DatabaseFactory> databaseFactoryProvider) {
    return new MasterDataModuleLib_ProvidesVehicleModelFactory(module, databaseFactoryProvider);
  }

  public static VehicleModel proxyProvidesVehicleModel(MasterDataModuleLib instance, DatabaseFactory databaseFactory) {
    return instance.providesVehicleModel(databaseFactory);
  }
}
