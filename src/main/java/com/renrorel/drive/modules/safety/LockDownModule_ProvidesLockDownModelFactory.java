/*
 * Supplies LockDownModel instances by resolving ten dependencies through their providers and
 * passing them to LockDownModule.providesLockDownModel. The constructor and create() only store
 * the module and the providers, and nothing is resolved until get(). get() asks each provider in
 * the module method's parameter order and rejects a null result. proxyProvidesLockDownModel()
 * calls the same module method with values that are already resolved, bypassing the providers.
 */
package com.renrorel.drive.modules.safety;

import android.app.Application;

import com.renrorel.drive.modules.config.ConfigService;
import com.renrorel.drive.modules.context.ContextService;
import com.renrorel.drive.modules.location.LocationModel;
import com.renrorel.drive.modules.safety.models.LockDownModel;
import com.renrorel.drive.modules.system.DeviceMonitor;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.system.ScreenModel;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.user.DriverModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LockDownModule_ProvidesLockDownModelFactory
    implements Factory<LockDownModel> {
  /**
   * Module whose providesLockDownModel() does the actual construction on every get().
   */
  private final LockDownModule module;

  /**
   * One provider per parameter of providesLockDownModel(). get() queries each of them once per
   * call, so each provider's own scoping decides whether the same dependency object is reused.
   */
  private final Provider<ConfigService> configServiceProvider;

  private final Provider<AccountModel> accountModelProvider;

  private final Provider<DriverModel> driverModelProvider;

  private final Provider<ContextService> contextServiceProvider;

  private final Provider<LocationModel> locationModelProvider;

  private final Provider<TelematicModel> telematicModelProvider;

  private final Provider<Application> contextProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<ScreenModel> screenModelProvider;

  private final Provider<DeviceMonitor> deviceMonitorProvider;

  /**
   * Only stores references and calls no provider here, so dependencies are resolved lazily in
   * get().
   */
  public LockDownModule_ProvidesLockDownModelFactory(
      LockDownModule module,
      Provider<ConfigService> configServiceProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<DriverModel> driverModelProvider,
      Provider<ContextService> contextServiceProvider,
      Provider<LocationModel> locationModelProvider,
      Provider<TelematicModel> telematicModelProvider,
      Provider<Application> contextProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<ScreenModel> screenModelProvider,
      Provider<DeviceMonitor> deviceMonitorProvider) {
    this.module = module;
    this.configServiceProvider = configServiceProvider;
    this.accountModelProvider = accountModelProvider;
    this.driverModelProvider = driverModelProvider;
    this.contextServiceProvider = contextServiceProvider;
    this.locationModelProvider = locationModelProvider;
    this.telematicModelProvider = telematicModelProvider;
    this.contextProvider = contextProvider;
    this.schedulerProvider = schedulerProvider;
    this.screenModelProvider = screenModelProvider;
    this.deviceMonitorProvider = deviceMonitorProvider;
  }

  @Override
  public LockDownModel get() {
    // Each call resolves all ten providers and invokes the module again, and the module builds a
    // new LockDownModelImpl each time, so two calls give two instances unless the caller caches
    // one. A null from the module makes checkNotNull throw a NullPointerException carrying the
    // given message.
    return Preconditions.checkNotNull(
        module.providesLockDownModel(
            configServiceProvider.get(),
            accountModelProvider.get(),
            driverModelProvider.get(),
            contextServiceProvider.get(),
            locationModelProvider.get(),
            telematicModelProvider.get(),
            contextProvider.get(),
            schedulerProvider.get(),
            screenModelProvider.get(),
            deviceMonitorProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point equivalent to the constructor; it returns the factory typed as
   * Factory<LockDownModel>.
   */
  public static Factory<LockDownModel> create(
      LockDownModule module,
      Provider<ConfigService> configServiceProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<DriverModel> driverModelProvider,
      Provider<ContextService> contextServiceProvider,
      Provider<LocationModel> locationModelProvider,
      Provider<TelematicModel> telematicModelProvider,
      Provider<Application> contextProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<ScreenModel> screenModelProvider,
      Provider<DeviceMonitor> deviceMonitorProvider) {
    return new LockDownModule_ProvidesLockDownModelFactory(
        module,
        configServiceProvider,
        accountModelProvider,
        driverModelProvider,
        contextServiceProvider,
        locationModelProvider,
        telematicModelProvider,
        contextProvider,
        schedulerProvider,
        screenModelProvider,
        deviceMonitorProvider);
  }

  /**
   * Calls the module method directly with resolved values; unlike get(), it does not check the
   * result for null.
   */
  public static LockDownModel proxyProvidesLockDownModel(
      LockDownModule instance,
      ConfigService configService,
      AccountModel accountModel,
      DriverModel driverModel,
      ContextService contextService,
      LocationModel locationModel,
      TelematicModel telematicModel,
      Application context,
      SchedulerProvider scheduler,
      ScreenModel screenModel,
      DeviceMonitor deviceMonitor) {
    return instance.providesLockDownModel(
        configService,
        accountModel,
        driverModel,
        contextService,
        locationModel,
        telematicModel,
        context,
        scheduler,
        screenModel,
        deviceMonitor);
  }
}
