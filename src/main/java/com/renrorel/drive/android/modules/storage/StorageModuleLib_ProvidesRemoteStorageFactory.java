/*
 * Dagger factory for RemoteStorage that passes the SchedulerProvider from its provider to
 * StorageModuleLib.providesRemoteStorage on each get call, building a new instance every time.
 */
package com.renrorel.drive.android.modules.storage;

import com.renrorel.drive.modules.system.SchedulerProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StorageModuleLib_ProvidesRemoteStorageFactory
    implements Factory<RemoteStorage> {
  private final StorageModuleLib module;

  private final Provider<SchedulerProvider> schedulerProvider;

  public StorageModuleLib_ProvidesRemoteStorageFactory(
      StorageModuleLib module, Provider<SchedulerProvider> schedulerProvider) {
    this.module = module;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public RemoteStorage get() {
    // Rejects a null from the module with a NullPointerException carrying the message below.
    return Preconditions.checkNotNull(
        module.providesRemoteStorage(schedulerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RemoteStorage> create(
      StorageModuleLib module, Provider<SchedulerProvider> schedulerProvider) {
    return new StorageModuleLib_ProvidesRemoteStorageFactory(module, schedulerProvider);
  }
}
