/*
 * Supplies Core360TokenProvider by passing a Core360CertTokenProvider, taken from the injected
 * Provider, to the module's provider method. The factory holds only the module and that Provider.
 */
package com.renrorel.drive.modules.datasync;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSyncJavaModuleLib_ProvideCore360TokenProviderFactory
    implements Factory<Core360TokenProvider> {
  private final DataSyncJavaModuleLib module;

  private final Provider<Core360CertTokenProvider> certTokenProvider;

  public DataSyncJavaModuleLib_ProvideCore360TokenProviderFactory(
      DataSyncJavaModuleLib module, Provider<Core360CertTokenProvider> certTokenProvider) {
    this.module = module;
    this.certTokenProvider = certTokenProvider;
  }

  @Override
  public Core360TokenProvider get() {
    // certTokenProvider.get() is resolved on every call, before the module method runs. A null
    // result from the module method fails with NullPointerException.
    return Preconditions.checkNotNull(
        module.provideCore360TokenProvider(certTokenProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Core360TokenProvider> create(
      DataSyncJavaModuleLib module, Provider<Core360CertTokenProvider> certTokenProvider) {
    return new DataSyncJavaModuleLib_ProvideCore360TokenProviderFactory(module, certTokenProvider);
  }
}
