/*
 * Dagger factory that produces the TrackingModel by asking each of five providers for its
 * dependency and handing the results to TrackingModule.providesTrackingModel. get resolves the
 * providers each time it is called, and create builds the factory from a module and providers. The
 * static proxy method calls the module directly with values that are already resolved.
 */
package com.renrorel.drive.modules.tracking;

import com.renrorel.drive.modules.config.ConfigService;
import com.renrorel.drive.modules.context.ContextService;
import com.renrorel.drive.modules.location.LocationModel;
import com.renrorel.drive.modules.system.DeviceMonitor;
import com.renrorel.drive.modules.tracking.mvp.models.TrackingModel;
import com.norlebex.drive.modules.account.AccountModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrackingModule_ProvidesTrackingModelFactory implements Factory<TrackingModel> {
  private final TrackingModule module;
  private final Provider<ConfigService> configServiceProvider;
  private final Provider<ContextService> contextServiceProvider;
  private final Provider<LocationModel> locationModelProvider;
  private final Provider<DeviceMonitor> deviceMonitorProvider;
  private final Provider<AccountModel> accountModelProvider;

  /**
   * Stores the module and the providers only; no dependency is resolved until get is called.
   */
  public TrackingModule_ProvidesTrackingModelFactory(TrackingModule module, Provider<ConfigService> configServiceProvider,
					   Provider<ContextService> contextServiceProvider,
					   Provider<LocationModel> locationModelProvider,
					   Provider<DeviceMonitor> deviceMonitorProvider,
					   Provider<AccountModel> accountModelProvider){
    	  this.module = module;
    	  this.configServiceProvider = configServiceProvider;
	      this.contextServiceProvider = contextServiceProvider;
	      this.locationModelProvider = locationModelProvider;
	      this.deviceMonitorProvider = deviceMonitorProvider;
	      this.accountModelProvider = accountModelProvider;
  }

  /**
   * Keeps no instance of its own: each call resolves all five providers and calls the module
   * again, and a null result throws NullPointerException with the given message.
   */
  @Override public TrackingModel get() {
    return Preconditions.checkNotNull(
    		module.providesTrackingModel(
        configServiceProvider.get(), contextServiceProvider.get(), locationModelProvider.get(), deviceMonitorProvider.get(), accountModelProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static equivalent of the constructor that returns the factory typed as Factory<TrackingModel>,
   * with the arguments in the same order.
   */
  public static Factory<TrackingModel> create(TrackingModule module, Provider<ConfigService> configServiceProvider,
		  		 Provider<ContextService> contextServiceProvider,
                 Provider<LocationModel> locationModelProvider,
                 Provider<DeviceMonitor> deviceMonitorProvider,
                 Provider<AccountModel> accountModelProvider) {
    return new TrackingModule_ProvidesTrackingModelFactory(module, configServiceProvider, contextServiceProvider, locationModelProvider, deviceMonitorProvider, accountModelProvider);
  }

  /** This method does not have a {@code Nullable} annotation */
  public static TrackingModel proxyProvidesTrackingModel(TrackingModule instance,
		  	 ConfigService configService, 
		  	 ContextService contextService,
             LocationModel locationModel,
             DeviceMonitor deviceMonitor,
             AccountModel accountModel) {
    // Unlike get, this path has no null check and takes dependencies that are already resolved
    // rather than providers.
    return instance.providesTrackingModel(configService, contextService, locationModel, deviceMonitor, accountModel);
  }
}
