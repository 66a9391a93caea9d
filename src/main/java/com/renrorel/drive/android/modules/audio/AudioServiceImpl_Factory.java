/*
 * Dagger factory that builds a new AudioServiceImpl on every get(), reading the Application and
 * Scheduler from their providers at that moment rather than when the factory is constructed.
 */
package com.renrorel.drive.android.modules.audio;

import android.app.Application;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class AudioServiceImpl_Factory implements Factory<AudioServiceImpl> {
  private final Provider<Application> applicationProvider;

  private final Provider<Scheduler> audioSchedulerProvider;

  public AudioServiceImpl_Factory(
      Provider<Application> applicationProvider,
      Provider<Scheduler> audioSchedulerProvider) {
    this.applicationProvider = applicationProvider;
    this.audioSchedulerProvider = audioSchedulerProvider;
  }

  @Override
  public AudioServiceImpl get() {
    // Nothing is kept between calls, so two get() calls give two separate instances unless a scope
    // wraps this factory.
    return new AudioServiceImpl(applicationProvider.get(), audioSchedulerProvider.get());
  }

  public static Factory<AudioServiceImpl> create(
      Provider<Application> applicationProvider,
      Provider<Scheduler> audioSchedulerProvider) {
    return new AudioServiceImpl_Factory(applicationProvider, audioSchedulerProvider);
  }
}
