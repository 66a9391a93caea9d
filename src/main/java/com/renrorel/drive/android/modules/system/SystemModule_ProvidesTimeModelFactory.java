/*
 * Supplies TimeModel to Dagger by calling SystemModule.providesTimeModel with the LocationModel
 * taken from its provider on each get(). A null result makes get() throw, while
 * proxyProvidesTimeModel calls the module method directly without that check.
 */
package com.renrorel.drive.android.modules.system;

import com.renrorel.drive.modules.location.LocationModel;
import com.renrorel.drive.modules.system.TimeModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SystemModule_ProvidesTimeModelFactory implements Factory<TimeModel> {
  private final SystemModule module;

  private final Provider<LocationModel> locationModelProvider;

  public SystemModule_ProvidesTimeModelFactory(
      SystemModule module, Provider<LocationModel> locationModelProvider) {
    this.module = module;
    this.locationModelProvider = locationModelProvider;
  }

  /**
   * The location model is resolved only when a TimeModel is requested, so building the factory
   * does not build the location model.
   */
  @Override
  public TimeModel get() {
    return Preconditions.checkNotNull(
        module.providesTimeModel(locationModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TimeModel> create(
      SystemModule module, Provider<LocationModel> locationModelProvider) {
    return new SystemModule_ProvidesTimeModelFactory(module, locationModelProvider);
  }

  public static TimeModel proxyProvidesTimeModel(
          SystemModule instance, LocationModel locationModel) {
    return instance.providesTimeModel(locationModel);
  }
}
