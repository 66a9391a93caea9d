/*
 * Supplies ResourceResolverModel: get() pulls the Application from its provider, calls
 * SystemModule.providesResourceResolverModel and rejects a null result with a NullPointerException
 * that carries the message below. create wraps a module and provider in a new factory. The static
 * proxy invokes the module method directly, without the null check. No instance is stored here, so
 * each get() builds again through the module.
 */
package com.renrorel.drive.android.modules.system;

import android.app.Application;

import com.renrorel.drive.modules.system.ResourceResolverModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SystemModule_ProvidesResourceResolverModelFactory
    implements Factory<ResourceResolverModel> {
  private final SystemModule module;

  private final Provider<Application> applicationProvider;

  public SystemModule_ProvidesResourceResolverModelFactory(
      SystemModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ResourceResolverModel get() {
    return Preconditions.checkNotNull(
        module.providesResourceResolverModel(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ResourceResolverModel> create(
      SystemModule module, Provider<Application> applicationProvider) {
    return new SystemModule_ProvidesResourceResolverModelFactory(module, applicationProvider);
  }

  /**
   * Proxies {@link SystemModule#providesResourceResolverModel(Application)}.
   */
  public static ResourceResolverModel proxyProvidesResourceResolverModel(
      SystemModule instance, Application application) {
    return instance.providesResourceResolverModel(application);
  }
}
