/*
 * Dagger factory for the ReportDataAccess binding: get() resolves a DatabaseFactory and a
 * SyncModuleClient from their providers, hands both to ReportModule.providesReportDataAccess and
 * throws if the result is null. create() only stores the providers, and no dependency is resolved
 * until get() runs.
 */
package com.renrorel.drive.modules.report;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.report.model.ReportDataAccess;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ReportModule_ProvidesReportDataAccessFactory
    implements Factory<ReportDataAccess> {
  private final ReportModule module;

  private final Provider<DatabaseFactory> databaseFactoryProvider;

  private final Provider<SyncModuleClient> syncModuleClientProvider;

  public ReportModule_ProvidesReportDataAccessFactory(
      ReportModule module,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<SyncModuleClient> syncModuleClientProvider) {
    this.module = module;
    this.databaseFactoryProvider = databaseFactoryProvider;
    this.syncModuleClientProvider = syncModuleClientProvider;
  }

  @Override
  public ReportDataAccess get() {
    // The database provider is asked before the sync client, and the module method builds a new
    // ReportDataAccessImpl on every call here, so singleton behavior has to come from whatever
    // caches this factory.
    return Preconditions.checkNotNull(
        module.providesReportDataAccess(
            databaseFactoryProvider.get(), syncModuleClientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ReportDataAccess> create(
      ReportModule module,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<SyncModuleClient> syncModuleClientProvider) {
    return new ReportModule_ProvidesReportDataAccessFactory(
        module, databaseFactoryProvider, syncModuleClientProvider);
  }

  /** Proxies {@link ReportModule#providesReportDataAccess(DatabaseFactory, SyncModuleClient)}. */
  public static ReportDataAccess proxyProvidesReportDataAccess(
      ReportModule instance, DatabaseFactory databaseFactory, SyncModuleClient syncModuleClient) {
    // Skips the providers and the null check and calls the module method directly with already
    // resolved dependencies.
    return instance.providesReportDataAccess(databaseFactory, syncModuleClient);
  }
}
