/*
 * Dagger factory for KeyValueStoreModel. Each get call pulls SharedPreferences and Application
 * from their providers and passes them to StorageModuleLib.providesKeyValueStoreServiceModel. get
 * keeps no instance of its own, so every call builds a new store, and create only wraps the
 * constructor.
 */
package com.renrorel.drive.android.modules.storage;

import android.app.Application;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StorageModuleLib_ProvidesKeyValueStoreServiceModelFactory
    implements Factory<KeyValueStoreModel> {
  private final StorageModuleLib module;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<Application> applicationProvider;

  public StorageModuleLib_ProvidesKeyValueStoreServiceModelFactory(
      StorageModuleLib module,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public KeyValueStoreModel get() {
    // A null from the module method becomes a NullPointerException carrying this message instead
    // of reaching the caller.
    return Preconditions.checkNotNull(
        module.providesKeyValueStoreServiceModel(
            sharedPreferencesProvider.get(), applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<KeyValueStoreModel> create(
      StorageModuleLib module,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Application> applicationProvider) {
    return new StorageModuleLib_ProvidesKeyValueStoreServiceModelFactory(
        module, sharedPreferencesProvider, applicationProvider);
  }
}
