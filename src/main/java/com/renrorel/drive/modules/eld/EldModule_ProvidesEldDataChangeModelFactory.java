/*
 * Supplies an EldDataChangeModel. Each get() resolves five providers, in the order sync client,
 * scheduler, driver model, data access, assignment model, and passes them to
 * EldModule.providesEldDataChangeModel, turning a null result into a NullPointerException. The
 * constructor and create() only keep references. proxyProvidesEldDataChangeModel() calls the
 * module with finished instances and skips the null check.
 */
package com.renrorel.drive.modules.eld;

import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataChangeModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.user.DriverModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvidesEldDataChangeModelFactory implements
    Factory<EldDataChangeModel> {
  private final EldModule module;

  private final Provider<SyncModuleClient> syncModuleClientProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<DriverModel> driverModelProvider;

  /**
   * EldDataAccess is also consumed by the legacy, context-data-access and certification factories
   * in this package.
   */
  private final Provider<EldDataAccess> eldDataAccessProvider;

  private final Provider<AssignmentModel> assignmentModelProvider;

  /**
   * Keeps references only; a null provider is detected only when get() dereferences it.
   */
  public EldModule_ProvidesEldDataChangeModelFactory(
      EldModule module,
      Provider<SyncModuleClient> syncModuleClientProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<DriverModel> driverModelProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<AssignmentModel> assignmentModelProvider) {
    this.module = module;
    this.syncModuleClientProvider = syncModuleClientProvider;
    this.schedulerProvider = schedulerProvider;
    this.driverModelProvider = driverModelProvider;
    this.eldDataAccessProvider = eldDataAccessProvider;
    this.assignmentModelProvider = assignmentModelProvider;
  }

  /**
   * One call means five provider get() calls followed by one module call; if any provider throws,
   * the module method is not reached.
   */
  @Override
  public EldDataChangeModel get() {
    // checkNotNull makes a null module result fail here with the message below rather than later
    // in a consumer.
    return Preconditions.checkNotNull(
        module.providesEldDataChangeModel(
            syncModuleClientProvider.get(),
            schedulerProvider.get(),
            driverModelProvider.get(),
            eldDataAccessProvider.get(),
            assignmentModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EldDataChangeModel> create(
      EldModule module,
      Provider<SyncModuleClient> syncModuleClientProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<DriverModel> driverModelProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<AssignmentModel> assignmentModelProvider) {
    return new EldModule_ProvidesEldDataChangeModelFactory(module, syncModuleClientProvider,
        schedulerProvider, driverModelProvider, eldDataAccessProvider, assignmentModelProvider);
  }

  /**
   * Bypasses the providers and the null check, so the caller supplies every instance and receives
   * the module's result unchanged.
   */
  public static EldDataChangeModel proxyProvidesEldDataChangeModel(
      EldModule instance,
      SyncModuleClient syncModuleClient,
      SchedulerProvider schedulerProvider,
      DriverModel driverModel,
      EldDataAccess eldDataAccess,
      AssignmentModel assignmentModel) {
    return instance.providesEldDataChangeModel(syncModuleClient, schedulerProvider, driverModel, eldDataAccess, assignmentModel);
  }
}
