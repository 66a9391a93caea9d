/*
 * Dagger factory that yields a LogDiagnosticsModel by resolving six providers (scheduler, account,
 * driver, assignment, ELD context data access and remote storage) and passing the results to
 * DiagnosticModule.providesLogDiagnosticsModel. The factory keeps only the module and the
 * providers, never a built model, so every get() call runs the module method again and returns a
 * new model. create and the public constructor build identical factories from the same arguments.
 */
package com.renrorel.drive.modules.diagnostics;

import com.renrorel.drive.android.modules.storage.RemoteStorage;
import com.renrorel.drive.modules.eld.models.EldContextDataAccess;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.user.DriverModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DiagnosticModule_ProvidesLogDiagnosticsModelFactory implements Factory<LogDiagnosticsModel> {
  private final DiagnosticModule module;

  /**
   * Provider for the scheduler; unlike the other fields its name has no Provider suffix, but get()
   * still returns a SchedulerProvider.
   */
  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<AccountModel> accountModelProvider;

  private final Provider<DriverModel> driverModelProvider;

  private final Provider<AssignmentModel> assignmentModelProvider;

  private final Provider<EldContextDataAccess> eldContextDataAccessProvider;

  private final Provider<RemoteStorage> remoteStorageProvider;

  public DiagnosticModule_ProvidesLogDiagnosticsModelFactory(
      DiagnosticModule module,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<DriverModel> driverModelProvider,
      Provider<AssignmentModel> assignmentModelProvider,
      Provider<EldContextDataAccess> eldContextDataAccessProvider,
      Provider<RemoteStorage> remoteStorageProvider) {
    this.module = module;
    this.schedulerProvider = schedulerProvider;
    this.accountModelProvider = accountModelProvider;
    this.driverModelProvider = driverModelProvider;
    this.assignmentModelProvider = assignmentModelProvider;
    this.eldContextDataAccessProvider = eldContextDataAccessProvider;
    this.remoteStorageProvider = remoteStorageProvider;
  }

  @Override
  public LogDiagnosticsModel get() {
    // All six providers are resolved before the module call, in parameter order;
    // Preconditions.checkNotNull throws NullPointerException with this message if the module
    // returns null.
    return Preconditions.checkNotNull(
        module.providesLogDiagnosticsModel(
            schedulerProvider.get(),
            accountModelProvider.get(),
            driverModelProvider.get(),
            assignmentModelProvider.get(),
            eldContextDataAccessProvider.get(),
            remoteStorageProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static equivalent of the constructor, taking the same arguments in the same order.
   */
  public static Factory<LogDiagnosticsModel> create(
      DiagnosticModule module,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<DriverModel> driverModelProvider,
      Provider<AssignmentModel> assignmentModelProvider,
      Provider<EldContextDataAccess> eldContextDataAccessProvider,
      Provider<RemoteStorage> remoteStorageProvider) {
    return new DiagnosticModule_ProvidesLogDiagnosticsModelFactory(
        module,
        schedulerProvider,
        accountModelProvider,
        driverModelProvider,
        assignmentModelProvider,
        eldContextDataAccessProvider,
        remoteStorageProvider);
  }
}
