/*
 * Supplies a SyncModuleClientLegacy by passing the client from its single provider to
 * DataSyncModule.providesSyncModuleLegacy, which returns that client unchanged.
 */
package com.renrorel.drive.android.modules.datasync;

import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.datasync.SyncModuleClientLegacy;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSyncModule_ProvidesSyncModuleLegacyFactory implements Factory<SyncModuleClientLegacy> {
  private final DataSyncModule module;

  private final Provider<SyncModuleClient> syncModuleClientProvider;

  public DataSyncModule_ProvidesSyncModuleLegacyFactory(
      DataSyncModule module, Provider<SyncModuleClient> syncModuleClientProvider) {
    this.module = module;
    this.syncModuleClientProvider = syncModuleClientProvider;
  }

  @Override
  public SyncModuleClientLegacy get() {
    // If the client provider yields null, the module returns null, and this check turns that into
    // a NullPointerException.
    return Preconditions.checkNotNull(
        module.providesSyncModuleLegacy(syncModuleClientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SyncModuleClientLegacy> create(
      DataSyncModule module, Provider<SyncModuleClient> syncModuleClientProvider) {
    return new DataSyncModule_ProvidesSyncModuleLegacyFactory(module, syncModuleClientProvider);
  }

  /** Proxies {@link DataSyncModule#providesSyncModuleLegacy(SyncModuleClient)}. */
  public static SyncModuleClientLegacy proxyProvidesSyncModuleLegacy(
      DataSyncModule instance, SyncModuleClient syncModuleClient) {
    // Makes the same call as get() but without the null check.
    return instance.providesSyncModuleLegacy(syncModuleClient);
  }
}
