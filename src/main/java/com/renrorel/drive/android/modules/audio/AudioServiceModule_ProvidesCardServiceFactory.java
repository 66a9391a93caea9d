/*
 * Dagger factory for the AudioService binding of AudioServiceModule: get() resolves the
 * Application from its provider, calls providesCardService and rejects a null result.
 */
package com.renrorel.drive.android.modules.audio;

import android.app.Application;

import com.renrorel.drive.modules.audio.AudioService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AudioServiceModule_ProvidesCardServiceFactory implements Factory<AudioService> {
  private final AudioServiceModule module;

  private final Provider<Application> applicationProvider;

  public AudioServiceModule_ProvidesCardServiceFactory(
      AudioServiceModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AudioService get() {
      // Each call asks the module again and creates a new AudioServiceImpl; only the @Singleton
      // scope on the binding keeps a single instance.
      return Preconditions.checkNotNull(module.providesCardService(applicationProvider.get()),"Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AudioService> create(
          AudioServiceModule module,
      Provider<Application> applicationProvider) {
    return new AudioServiceModule_ProvidesCardServiceFactory(module, applicationProvider);
  }

  /** Proxies {@link AudioServiceModule#providesCardService(Application)}. */
  public static AudioService proxyProvidesCardService(AudioServiceModule instance, Application application) {
    return instance.providesCardService(application);
  }
}
