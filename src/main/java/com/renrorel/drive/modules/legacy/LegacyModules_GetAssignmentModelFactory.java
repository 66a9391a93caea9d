/*
 * Supplies AssignmentModel instances to Dagger by resolving five providers and calling
 * LegacyModules.getAssignmentModel with their values. Each get resolves every provider again and
 * calls the module again, and keeps no instance itself, so any single-instance behaviour must come
 * from whatever wraps this factory. A null from the module method becomes a NullPointerException
 * with a fixed message.
 */
package com.renrorel.drive.modules.legacy;

import android.app.Application;

import com.renrorel.drive.modules.context.models.ContextHistoryModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LegacyModules_GetAssignmentModelFactory implements Factory<AssignmentModel> {
  private final LegacyModules module;
  private final Provider<Application> contextProvider;
  private final Provider<VehicleModel> vehicleModelProvider;
  private final Provider<ContextHistoryModel> contextHistoryModelProvider;
  private final Provider<AccountModel> accountModelProvider;
  /**
   * Named like the other provider fields, but it supplies the SchedulerProvider itself.
   */
  private final Provider<SchedulerProvider> schedulerProvider;

  public LegacyModules_GetAssignmentModelFactory(
      LegacyModules module,
      Provider<Application> contextProvider,
      Provider<VehicleModel> vehicleModelProvider,
      Provider<ContextHistoryModel> contextHistoryModelProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.vehicleModelProvider = vehicleModelProvider;
    this.contextHistoryModelProvider = contextHistoryModelProvider;
    this.accountModelProvider = accountModelProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public AssignmentModel get() {
    // Providers are read in argument order: context, vehicle, context history, account, then
    // scheduler.
    return Preconditions.checkNotNull(
        module.getAssignmentModel(
            contextProvider.get(),
            vehicleModelProvider.get(),
            contextHistoryModelProvider.get(),
            accountModelProvider.get(),
            schedulerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same as calling the constructor with these arguments; no provider is read until get.
   */
  public static Factory<AssignmentModel> create(
      LegacyModules module,
      Provider<Application> contextProvider,
      Provider<VehicleModel> vehicleModelProvider,
      Provider<ContextHistoryModel> contextHistoryModelProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    return new LegacyModules_GetAssignmentModelFactory(
        module,
        contextProvider,
        vehicleModelProvider,
        contextHistoryModelProvider,
        accountModelProvider,
        schedulerProvider);
  }
}
