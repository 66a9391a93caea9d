/*
 * Supplies the ApplicationMonitor for the graph: get() pulls the Application from its provider,
 * calls SystemModule.providesApplicationMonitor and checks the result against null. create wraps a
 * module and provider in a new factory. The static proxy calls the module method directly, with no
 * null check. This class keeps no instance, so every get() call runs the module method again.
 */
package com.renrorel.drive.android.modules.system;

import android.app.Application;

import com.renrorel.drive.modules.system.ApplicationMonitor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SystemModule_ProvidesApplicationMonitorFactory
    implements Factory<ApplicationMonitor> {
  private final SystemModule module;

  private final Provider<Application> applicationProvider;

  public SystemModule_ProvidesApplicationMonitorFactory(
      SystemModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ApplicationMonitor get() {
    // A null from the module method throws a NullPointerException with this message instead of
    // being injected.
    return Preconditions.checkNotNull(
        module.providesApplicationMonitor(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ApplicationMonitor> create(
      SystemModule module, Provider<Application> applicationProvider) {
    return new SystemModule_ProvidesApplicationMonitorFactory(module, applicationProvider);
  }

  /**
   * Proxies {@link SystemModule#providesApplicationMonitor(Application)}.
   */
  public static ApplicationMonitor proxyProvidesApplicationMonitor(
      SystemModule instance, Application application) {
    return instance.providesApplicationMonitor(application);
  }
}
