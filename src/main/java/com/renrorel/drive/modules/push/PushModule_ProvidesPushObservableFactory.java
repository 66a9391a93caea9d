/*
 * Dagger factory that calls PushModule.providesPushObservable on every get(), which builds a new
 * PushObservable each time unless something caches this factory; a null result throws through
 * Preconditions.
 */
package com.renrorel.drive.modules.push;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PushModule_ProvidesPushObservableFactory
    implements Factory<PushObservable> {
  private final PushModule module;

  public PushModule_ProvidesPushObservableFactory(PushModule module) {
    this.module = module;
  }

  @Override
  public PushObservable get() {
    return Preconditions.checkNotNull(
        module.providesPushObservable(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PushObservable> create(PushModule module) {
    return new PushModule_ProvidesPushObservableFactory(module);
  }
}
