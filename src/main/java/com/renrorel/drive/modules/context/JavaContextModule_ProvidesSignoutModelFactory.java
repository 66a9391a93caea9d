/*
 * Dagger factory for SignoutModel that resolves the Application provider on each get() and passes
 * it to JavaContextModule.providesSignoutModel, throwing if the module returns null.
 */
package com.renrorel.drive.modules.context;

import android.app.Application;

import com.renrorel.drive.modules.system.SignoutModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class JavaContextModule_ProvidesSignoutModelFactory implements Factory<SignoutModel> {
  private final JavaContextModule module;

  private final Provider<Application> applicationProvider;

  public JavaContextModule_ProvidesSignoutModelFactory(JavaContextModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SignoutModel get() {
    // The Application is looked up again on every call, and any caching comes from the provider or
    // component scope, not from this class.
    return Preconditions.checkNotNull(module.providesSignoutModel(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SignoutModel> create(JavaContextModule module,
      Provider<Application> applicationProvider) {
    return new JavaContextModule_ProvidesSignoutModelFactory(module, applicationProvider);
  }
}
