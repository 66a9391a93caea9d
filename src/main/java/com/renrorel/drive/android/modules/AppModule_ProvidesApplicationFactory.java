/*
 * Factory for the Application binding. The get method calls AppModule.providesApplication on every
 * request and throws a NullPointerException with the message shown if the result is null. The
 * create method wraps a module instance. The static proxy calls the module directly, without that
 * check.
 */
package com.renrorel.drive.android.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvidesApplicationFactory implements Factory<Application> {
  private final AppModule module;

  public AppModule_ProvidesApplicationFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
      return Preconditions.checkNotNull(module.providesApplication(),"Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Application> create(AppModule module) {
    return new AppModule_ProvidesApplicationFactory(module);
  }

  /** Proxies {@link AppModule#providesApplication()}. */
  public static Application proxyProvidesApplication(AppModule instance) {
    // This path returns whatever the module gives, null included.
    return instance.providesApplication();
  }
}
