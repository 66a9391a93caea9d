/*
 * Supplies Core360CertTokenProvider by calling the module's provider method. Each get() calls the
 * module method again, so the factory itself keeps no instance.
 */
package com.renrorel.drive.modules.datasync;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataSyncJavaModuleLib_ProvideCore360CertTokenProviderFactory
        implements Factory<Core360CertTokenProvider> {
  private final DataSyncJavaModuleLib module;

  public DataSyncJavaModuleLib_ProvideCore360CertTokenProviderFactory(
      DataSyncJavaModuleLib module) {
    this.module = module;
  }

  @Override
  public Core360CertTokenProvider get() {
    // checkNotNull throws NullPointerException with this message if the module method returns
    // null.
    return Preconditions.checkNotNull(
        module.provideCore360CertTokenProvider(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Core360CertTokenProvider> create(DataSyncJavaModuleLib module) {
    return new DataSyncJavaModuleLib_ProvideCore360CertTokenProviderFactory(module);
  }
}
