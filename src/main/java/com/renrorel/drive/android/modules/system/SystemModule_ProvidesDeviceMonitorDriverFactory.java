/*
 * Supplies DeviceMonitorDriver: get() resolves the DeviceMonitor through its provider and hands it
 * to SystemModule.providesDeviceMonitorDriver, which casts that monitor rather than building a new
 * object. A null result is rejected with the message below. create builds the factory, and the
 * static proxy skips the null check. No instance is kept here between get() calls.
 */
package com.renrorel.drive.android.modules.system;

import com.renrorel.drive.modules.system.DeviceMonitor;
import com.renrorel.drive.modules.system.DeviceMonitorDriver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SystemModule_ProvidesDeviceMonitorDriverFactory
    implements Factory<DeviceMonitorDriver> {
  private final SystemModule module;

  private final Provider<DeviceMonitor> monitorProvider;

  public SystemModule_ProvidesDeviceMonitorDriverFactory(
      SystemModule module, Provider<DeviceMonitor> monitorProvider) {
    this.module = module;
    this.monitorProvider = monitorProvider;
  }

  @Override
  public DeviceMonitorDriver get() {
    // Any ClassCastException from the module's cast surfaces from this call, before the null
    // check.
    return Preconditions.checkNotNull(
        module.providesDeviceMonitorDriver(monitorProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DeviceMonitorDriver> create(
      SystemModule module, Provider<DeviceMonitor> monitorProvider) {
    return new SystemModule_ProvidesDeviceMonitorDriverFactory(module, monitorProvider);
  }

  /**
   * Proxies {@link SystemModule#providesDeviceMonitorDriver(DeviceMonitor)}.
   */
  public static DeviceMonitorDriver proxyProvidesDeviceMonitorDriver(
      SystemModule instance, DeviceMonitor deviceMonitor) {
    return instance.providesDeviceMonitorDriver(deviceMonitor);
  }
}
