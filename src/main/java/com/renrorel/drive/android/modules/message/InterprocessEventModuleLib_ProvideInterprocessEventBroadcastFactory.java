/*
 * Dagger factory for the module's EventBroadcast binding: get takes an Application and a
 * SchedulerProvider from their providers and passes them to the module method. Each get call runs
 * the module method again, so keeping a single instance depends on the singleton scope of the
 * component that uses this factory.
 */
package com.renrorel.drive.android.modules.message;

import android.app.Application;

import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.message.EventBroadcast;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InterprocessEventModuleLib_ProvideInterprocessEventBroadcastFactory
    implements Factory<EventBroadcast> {
  private final InterprocessEventModuleLib module;

  private final Provider<Application> applicationProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  public InterprocessEventModuleLib_ProvideInterprocessEventBroadcastFactory(
      InterprocessEventModuleLib module,
      Provider<Application> applicationProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public EventBroadcast get() {
    // If the module returns null, checkNotNull throws with this message instead of handing null to
    // injection sites.
    return Preconditions.checkNotNull(
        module.provideInterprocessEventBroadcast(applicationProvider.get(), schedulerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static creation entry point, the same as calling the constructor.
   */
  public static Factory<EventBroadcast> create(
      InterprocessEventModuleLib module,
      Provider<Application> applicationProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    return new InterprocessEventModuleLib_ProvideInterprocessEventBroadcastFactory(
        module, applicationProvider, schedulerProvider);
  }

  /** Proxies {@link InterprocessEventModuleLib#provideInterprocessEventBroadcast(Application, SchedulerProvider)}. */
  public static EventBroadcast proxyProvideInterprocessEventBroadcast(
      InterprocessEventModuleLib instance, Application application, SchedulerProvider scheduler) {
    // Calls the module method directly and skips the providers, for callers that already hold both
    // arguments.
    return instance.provideInterprocessEventBroadcast(application, scheduler);
  }
}
