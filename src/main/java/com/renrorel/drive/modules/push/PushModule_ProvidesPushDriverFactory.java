/*
 * Dagger factory for the PushDriver binding: get() takes a PushObservable from the injected
 * provider, passes it to PushModule.providesPushDriver and throws if the result is null.
 */
package com.renrorel.drive.modules.push;

import com.norlebex.drive.notification.PushDriver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PushModule_ProvidesPushDriverFactory implements Factory<PushDriver> {
  private final PushModule module;

  private final Provider<PushObservable> pushObservableProvider;

  public PushModule_ProvidesPushDriverFactory(
      PushModule module, Provider<PushObservable> pushObservableProvider) {
    this.module = module;
    this.pushObservableProvider = pushObservableProvider;
  }

  @Override
  public PushDriver get() {
    // Each get() asks the provider again, so whether the same PushObservable comes back depends on
    // how that provider is scoped.
    return Preconditions.checkNotNull(
        module.providesPushDriver(pushObservableProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PushDriver> create(
      PushModule module, Provider<PushObservable> pushObservableProvider) {
    return new PushModule_ProvidesPushDriverFactory(module, pushObservableProvider);
  }

  /** Proxies {@link PushModule#providesPushDriver(PushObservable)}. */
  public static PushDriver proxyProvidesPushDriver(
      PushModule instance, PushObservable pushObservable) {
    // Skips the provider and the null check and calls the module method directly with an already
    // resolved observable.
    return instance.providesPushDriver(pushObservable);
  }
}
