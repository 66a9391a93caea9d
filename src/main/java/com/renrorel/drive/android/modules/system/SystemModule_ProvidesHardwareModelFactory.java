/*
 * Supplies HardwareModel: get() takes the Application from its provider, calls
 * SystemModule.providesHardwareModel and rejects a null result with a NullPointerException. create
 * builds a factory from a module and provider. The static proxy calls the module method directly,
 * with no null check. This class caches nothing, so every get() call runs the module method again.
 */
package com.renrorel.drive.android.modules.system;

import android.app.Application;

import com.renrorel.drive.modules.system.HardwareModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SystemModule_ProvidesHardwareModelFactory
    implements Factory<HardwareModel> {
  private final SystemModule module;

  private final Provider<Application> applicationProvider;

  public SystemModule_ProvidesHardwareModelFactory(
      SystemModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public HardwareModel get() {
    return Preconditions.checkNotNull(
        module.providesHardwareModel(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<HardwareModel> create(
      SystemModule module, Provider<Application> applicationProvider) {
    return new SystemModule_ProvidesHardwareModelFactory(module, applicationProvider);
  }

  /**
   * Proxies {@link SystemModule#providesHardwareModel(Application)}.
   */
  public static HardwareModel proxyProvidesHardwareModel(
      SystemModule instance, Application application) {
    return instance.providesHardwareModel(application);
  }
}
