/*
 * Supplies EldEngineSyncMalfuncMonitorModel to Dagger by forwarding to
 * EldModule.providesEldEngineSyncMalfuncMonitorModel. It takes the same seven dependency types, in
 * the same order, as the engine-sync data diagnostic factory: database factory, account, ELD data
 * access, scheduler, assignment, vehicle and telematic model. Each get() fetches one value from
 * every stored Provider, calls the module, and throws NullPointerException with a fixed message if
 * the module returns null. No instance is kept, so whether callers share one model depends on the
 * bindings around this factory.
 */
package com.renrorel.drive.modules.eld;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldEngineSyncMalfuncMonitorModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvidesEldEngineSyncMalfuncMonitorModelFactory implements Factory<EldEngineSyncMalfuncMonitorModel> {
  /**
   * Provides-method owner; a null value here is only noticed when get() calls through it.
   */
  private final EldModule module;

  private final Provider<DatabaseFactory> databaseFactoryProvider;

  private final Provider<AccountModel> accountModelProvider;

  /**
   * ELD data access passed third, between the account model and the scheduler.
   */
  private final Provider<EldDataAccess> eldDataAccessProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<AssignmentModel> assignmentModelProvider;

  private final Provider<VehicleModel> vehicleModelProvider;

  private final Provider<TelematicModel> telematicModelProvider;

  /**
   * Stores the eight arguments as given; no Provider is called yet.
   */
  public EldModule_ProvidesEldEngineSyncMalfuncMonitorModelFactory(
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
  public EldEngineSyncMalfuncMonitorModel get() {
    // Seven Provider reads per get(), left to right; if any throws, the module method is never
    // reached. The null check guards only the module's result, not the individual Provider values.
    return Preconditions.checkNotNull(
        module.providesEldEngineSyncMalfuncMonitorModel(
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
   * Static equivalent of the constructor, typed as the Factory interface; its parameter order
   * matches the field order.
   */
  public static Factory<EldEngineSyncMalfuncMonitorModel> create(
      EldModule module,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<AssignmentModel> assignmentModelProvider,
      Provider<VehicleModel> vehicleModelProvider,
      Provider<TelematicModel> telematicModelProvider) {
    return new EldModule_ProvidesEldEngineSyncMalfuncMonitorModelFactory(module, databaseFactoryProvider, accountModelProvider, eldDataAccessProvider, schedulerProvider, assignmentModelProvider, vehicleModelProvider, telematicModelProvider);
  }

  /** Proxies {@link EldModule#providesEldEngineSyncMalfuncMonitorModel(DatabaseFactory, AccountModel, EldDataAccess, SchedulerProvider, AssignmentModel, VehicleModel, TelematicModel)}. */
  public static EldEngineSyncMalfuncMonitorModel proxyProvidesEldEngineSyncMalfuncMonitorModel(
      EldModule instance, 
      DatabaseFactory databaseFactory, 
      AccountModel accountModel, 
      EldDataAccess eldDataAccess, 
      SchedulerProvider schedulerProvider, 
      AssignmentModel assignmentModel, 
      VehicleModel vehicleModel, 
      TelematicModel telematicModel) {
    // Calls the module with values the caller already holds, skipping both the Providers and the
    // null check on the result.
    return instance.providesEldEngineSyncMalfuncMonitorModel(databaseFactory, accountModel, eldDataAccess, schedulerProvider, assignmentModel, vehicleModel, telematicModel);
  }
}
