/*
 * Supplies EldEngineSyncDataDiagnosticMonitor to Dagger by forwarding to
 * EldModule.providesEldEngineSyncDataDiagnosticMonitor. It draws on seven dependencies: database
 * factory, account model, ELD data access, scheduler, assignment model, vehicle model and
 * telematic model. The constructor only stores the Providers; get() reads each one in that order
 * and passes the values to the module, throwing NullPointerException if the module returns null.
 * The factory caches nothing, so repeated get() calls rebuild through the module.
 */
package com.renrorel.drive.modules.eld;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.EldEngineSyncDataDiagnosticMonitor;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvidesEldEngineSyncDataDiagnosticMonitorFactory implements Factory<EldEngineSyncDataDiagnosticMonitor> {
  /**
   * Owner of the provides method called on each get(); not checked for null at construction.
   */
  private final EldModule module;

  private final Provider<DatabaseFactory> databaseFactoryProvider;

  private final Provider<AccountModel> accountModelProvider;

  private final Provider<EldDataAccess> eldDataAccessProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<AssignmentModel> assignmentModelProvider;

  private final Provider<VehicleModel> vehicleModelProvider;

  /**
   * Read last on every get(); a failure there comes after the other six Providers have already
   * been called.
   */
  private final Provider<TelematicModel> telematicModelProvider;

  /**
   * Keeps references only; the same Provider objects are reused for every later get().
   */
  public EldModule_ProvidesEldEngineSyncDataDiagnosticMonitorFactory(
      EldModule module,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<AssignmentModel> assignmentModelProvider,
      Provider<VehicleModel> vehicleModelProvider,
      Provider<TelematicModel> telematicModelProvider) {
    this.module = module;
    this.databaseFactoryProvider = databaseFactoryProvider;
    this.accountModelProvider = accountModelProvider;
    this.eldDataAccessProvider = eldDataAccessProvider;
    this.schedulerProvider = schedulerProvider;
    this.assignmentModelProvider = assignmentModelProvider;
    this.vehicleModelProvider = vehicleModelProvider;
    this.telematicModelProvider = telematicModelProvider;
  }

  @Override
  public EldEngineSyncDataDiagnosticMonitor get() {
    // Argument order here must track the module method's parameter order; a null return becomes a
    // NullPointerException carrying the message below instead of reaching the caller.
    return Preconditions.checkNotNull(
        module.providesEldEngineSyncDataDiagnosticMonitor(
            databaseFactoryProvider.get(),
            accountModelProvider.get(),
            eldDataAccessProvider.get(),
            schedulerProvider.get(),
            assignmentModelProvider.get(),
            vehicleModelProvider.get(),
            telematicModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static way to obtain the Factory; it calls none of the Providers, so dependency errors appear
   * only at get().
   */
  public static Factory<EldEngineSyncDataDiagnosticMonitor> create(
      EldModule module,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<AssignmentModel> assignmentModelProvider,
      Provider<VehicleModel> vehicleModelProvider,
      Provider<TelematicModel> telematicModelProvider) {
    return new EldModule_ProvidesEldEngineSyncDataDiagnosticMonitorFactory(module, databaseFactoryProvider, accountModelProvider, eldDataAccessProvider, schedulerProvider, assignmentModelProvider, vehicleModelProvider, telematicModelProvider);
  }

  /** Proxies {@link EldModule#providesEldEngineSyncDataDiagnosticMonitor(DatabaseFactory, AccountModel, EldDataAccess, SchedulerProvider, AssignmentModel, VehicleModel, TelematicModel)}. */
  public static EldEngineSyncDataDiagnosticMonitor proxyProvidesEldEngineSyncDataDiagnosticMonitor(
      EldModule instance, 
      DatabaseFactory databaseFactory, 
      AccountModel accountModel, 
      EldDataAccess eldDataAccess, 
      SchedulerProvider schedulerProvider, 
      AssignmentModel assignmentModel, 
      VehicleModel vehicleModel, 
      TelematicModel telematicModel) {
    // Uses caller-supplied values instead of Providers and returns the module's result without any
    // null check.
    return instance.providesEldEngineSyncDataDiagnosticMonitor(databaseFactory, accountModel, eldDataAccess, schedulerProvider, assignmentModel, vehicleModel, telematicModel);
  }
}
