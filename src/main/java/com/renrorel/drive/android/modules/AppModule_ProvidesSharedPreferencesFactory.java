/*
 * Dagger factory that gets SharedPreferences from AppModule each time get() is called, and fails
 * with the given message if the module returns null.
 */
package com.renrorel.drive.android.modules;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvidesSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final AppModule module;

  public AppModule_ProvidesSharedPreferencesFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferences get() {
      // Nothing is cached, so every call asks the module again and any single-instance behaviour
      // must come from the module or the component.
      return Preconditions.checkNotNull(module.providesSharedPreferences(),"Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SharedPreferences> create(AppModule module) {
    return new AppModule_ProvidesSharedPreferencesFactory(module);
  }

  /** Proxies {@link AppModule#providesSharedPreferences()}. */
  public static SharedPreferences proxyProvidesSharedPreferences(AppModule instance) {
    return instance.providesSharedPreferences();
  }
}
