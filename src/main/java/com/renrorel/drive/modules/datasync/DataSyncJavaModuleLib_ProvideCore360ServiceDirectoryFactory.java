/*
 * Supplies Core360ServiceDirectory by passing a Core360TokenProvider, taken from the injected
 * Provider, to the module's provider method. The factory holds only the module and that Provider.
 */
package com.renrorel.drive.modules.datasync;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSyncJavaModuleLib_ProvideCore360ServiceDirectoryFactory
    implements Factory<Core360ServiceDirectory> {
  private final DataSyncJavaModuleLib module;

  private final Provider<Core360TokenProvider> tokenProvider;

  public DataSyncJavaModuleLib_ProvideCore360ServiceDirectoryFactory(
      DataSyncJavaModuleLib module, Provider<Core360TokenProvider> tokenProvider) {
    this.module = module;
    this.tokenProvider = tokenProvider;
  }

  @Override
  public Core360ServiceDirectory get() {
    // tokenProvider.get() is resolved on every call, before the module method runs. A null result
    // from the module method fails with NullPointerException.
    return Preconditions.checkNotNull(
        module.provideCore360ServiceDirectory(tokenProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Core360ServiceDirectory> create(
      DataSyncJavaModuleLib module, Provider<Core360TokenProvider> tokenProvider) {
    return new DataSyncJavaModuleLib_ProvideCore360ServiceDirectoryFactory(module, tokenProvider);
  }
}
