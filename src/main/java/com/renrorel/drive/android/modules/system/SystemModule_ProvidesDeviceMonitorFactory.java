/*
 * Supplies DeviceMonitor: get() takes the Application from its provider, calls
 * SystemModule.providesDeviceMonitor and rejects a null result with a NullPointerException. create
 * wraps a module and provider in a new factory. The static proxy calls the module method directly,
 * with no null check. This class holds no instance, so each get() call builds through the module
 * again.
 */
package com.renrorel.drive.android.modules.system;

import android.app.Application;

import com.renrorel.drive.modules.system.DeviceMonitor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SystemModule_ProvidesDeviceMonitorFactory
    implements Factory<DeviceMonitor> {
  private final SystemModule module;

  private final Provider<Application> applicationProvider;

  public SystemModule_ProvidesDeviceMonitorFactory(
      SystemModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public DeviceMonitor get() {
    return Preconditions.checkNotNull(
        module.providesDeviceMonitor(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DeviceMonitor> create(
      SystemModule module, Provider<Application> applicationProvider) {
    return new SystemModule_ProvidesDeviceMonitorFactory(module, applicationProvider);
  }

  /**
   * Proxies {@link SystemModule#providesDeviceMonitor(Application)}.
   */
  public static DeviceMonitor proxyProvidesDeviceMonitor(
      SystemModule instance, Application application) {
    return instance.providesDeviceMonitor(application);
  }
}
