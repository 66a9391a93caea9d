/*
 * Dagger factory that builds SpeechService by passing the Application from its provider to
 * SpeechModule.providesCardService on each get call, with no caching of its own. create only wraps
 * the constructor.
 */
package com.renrorel.drive.android.modules.speech;

import android.app.Application;

import com.renrorel.drive.modules.speech.SpeechService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SpeechModule_ProvidesCardServiceFactory implements Factory<SpeechService> {
  private final SpeechModule module;

  private final Provider<Application> applicationProvider;

  public SpeechModule_ProvidesCardServiceFactory(
      SpeechModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SpeechService get() {
    // A null result becomes a NullPointerException carrying this message, so a null never reaches
    // the caller.
    return Preconditions.checkNotNull(
        module.providesCardService(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SpeechService> create(
      SpeechModule module, Provider<Application> applicationProvider) {
    return new SpeechModule_ProvidesCardServiceFactory(module, applicationProvider);
  }

  /** Proxies {@link SpeechModule#providesCardService(Application)}. */
  public static SpeechService proxyProvidesCardService(
      SpeechModule instance, Application application) {
    // Calls the module directly with an Application already at hand, skipping the provider and the
    // null check.
    return instance.providesCardService(application);
  }
}
