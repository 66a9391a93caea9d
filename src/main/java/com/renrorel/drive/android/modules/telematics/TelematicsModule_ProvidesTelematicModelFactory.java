/*
 * Supplies TelematicModel to Dagger through TelematicsModule.providesTelematicModel. It keeps the
 * module and providers for the application, event broadcast and scheduler. get() resolves all
 * three in that order on every call, passes them to the module and throws if the result is null.
 * create builds the factory, and proxyProvidesTelematicModel invokes the module method with given
 * values and no null check.
 */
package com.renrorel.drive.android.modules.telematics;

import android.app.Application;

import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.modules.message.EventBroadcast;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TelematicsModule_ProvidesTelematicModelFactory
    implements Factory<TelematicModel> {
  private final TelematicsModule module;
  private final Provider<Application> applicationProvider;
  private final Provider<EventBroadcast> eventBroadcastProvider;
  private final Provider<SchedulerProvider> schedulerProvider;

  public TelematicsModule_ProvidesTelematicModelFactory(
      TelematicsModule module,
      Provider<Application> applicationProvider,
      Provider<EventBroadcast> eventBroadcastProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.eventBroadcastProvider = eventBroadcastProvider;
    this.schedulerProvider = schedulerProvider;
  }

  /**
   * get() itself keeps no instance and calls the module method every time, so a single shared
   * TelematicModel depends on scoping outside this class.
   */
  @Override
  public TelematicModel get() {
    return Preconditions.checkNotNull(
        module.providesTelematicModel(
            applicationProvider.get(), eventBroadcastProvider.get(), schedulerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TelematicModel> create(
      TelematicsModule module,
      Provider<Application> applicationProvider,
      Provider<EventBroadcast> eventBroadcastProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    return new TelematicsModule_ProvidesTelematicModelFactory(
        module, applicationProvider, eventBroadcastProvider, schedulerProvider);
  }

  /**
   * Returns the module's result unchecked, null included.
   */
  public static TelematicModel proxyProvidesTelematicModel(
      TelematicsModule instance,
      Application application,
      EventBroadcast eventBroadcast,
      SchedulerProvider schedulerProvider) {
    return instance.providesTelematicModel(application, eventBroadcast, schedulerProvider);
  }
}
