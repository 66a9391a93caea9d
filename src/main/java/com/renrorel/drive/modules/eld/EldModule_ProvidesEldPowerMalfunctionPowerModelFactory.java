/*
 * Supplies EldPowerMalfunctionModel objects through
 * EldModule.providesEldPowerMalfunctionPowerModel, even though the class and method names carry an
 * extra "Power". The nine dependencies are held as Providers and are only resolved when get()
 * runs. get() queries them in a fixed order, hands the values to the module and refuses a null
 * result. It takes the same dependency types, in the same order, as
 * EldModule_ProvidesEldPowerDataDiagMonitorModelFactory. create() wraps the constructor, and the
 * static proxy method calls the module with values that are already resolved.
 */
package com.renrorel.drive.modules.eld;

import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldPowerMalfunctionModel;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvidesEldPowerMalfunctionPowerModelFactory
    implements Factory<EldPowerMalfunctionModel> {
  /**
   * Module instance that actually builds the malfunction model; this factory only gathers its
   * arguments.
   */
  private final EldModule module;

  private final Provider<DatabaseFactory> databaseFactoryProvider;

  private final Provider<AccountModel> accountModelProvider;

  /**
   * Supplies the TelematicModel argument, which is third in the module call.
   */
  private final Provider<TelematicModel> telematicClientProvider;

  private final Provider<AssignmentModel> assignmentModelProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<EldDataAccess> eldDataAccessProvider;

  private final Provider<CardModel> cardModelProvider;

  private final Provider<ResourceResolverModel> resourceResolverModelProvider;

  private final Provider<VehicleModel> vehicleModelProvider;

  /**
   * Keeps the references exactly as passed, with no resolution and no null checks. Any problem
   * with a provider appears only when get() is called.
   */
  public EldModule_ProvidesEldPowerMalfunctionPowerModelFactory(
      EldModule module,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<TelematicModel> telematicClientProvider,
      Provider<AssignmentModel> assignmentModelProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<CardModel> cardModelProvider,
      Provider<ResourceResolverModel> resourceResolverModelProvider,
      Provider<VehicleModel> vehicleModelProvider) {
    this.module = module;
    this.databaseFactoryProvider = databaseFactoryProvider;
    this.accountModelProvider = accountModelProvider;
    this.telematicClientProvider = telematicClientProvider;
    this.assignmentModelProvider = assignmentModelProvider;
    this.schedulerProvider = schedulerProvider;
    this.eldDataAccessProvider = eldDataAccessProvider;
    this.cardModelProvider = cardModelProvider;
    this.resourceResolverModelProvider = resourceResolverModelProvider;
    this.vehicleModelProvider = vehicleModelProvider;
  }

  @Override
  public EldPowerMalfunctionModel get() {
    // Each call resolves all nine providers again, left to right as Java evaluates arguments. The
    // first provider that throws stops the chain before the module method runs. If the module
    // method returns null, checkNotNull throws a NullPointerException with the message below
    // instead of handing null to the caller.
    return Preconditions.checkNotNull(
        module.providesEldPowerMalfunctionPowerModel(
            databaseFactoryProvider.get(),
            accountModelProvider.get(),
            telematicClientProvider.get(),
            assignmentModelProvider.get(),
            schedulerProvider.get(),
            eldDataAccessProvider.get(),
            cardModelProvider.get(),
            resourceResolverModelProvider.get(),
            vehicleModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static factory that is the same as the constructor, with the parameter order unchanged.
   */
  public static Factory<EldPowerMalfunctionModel> create(
      EldModule module,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<TelematicModel> telematicClientProvider,
      Provider<AssignmentModel> assignmentModelProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<CardModel> cardModelProvider,
      Provider<ResourceResolverModel> resourceResolverModelProvider,
      Provider<VehicleModel> vehicleModelProvider) {
    return new EldModule_ProvidesEldPowerMalfunctionPowerModelFactory(module, databaseFactoryProvider, accountModelProvider, telematicClientProvider, assignmentModelProvider, schedulerProvider, eldDataAccessProvider, cardModelProvider, resourceResolverModelProvider, vehicleModelProvider);
  }

  /**
   * Bypasses the providers and calls the module method with concrete values. The result is
   * returned without the null check that get() performs.
   */
  public static EldPowerMalfunctionModel proxyProvidesEldPowerMalfunctionPowerModel(
      EldModule instance,
      DatabaseFactory databaseFactory,
      AccountModel accountModel,
      TelematicModel telematicModel,
      AssignmentModel assignmentModel,
      SchedulerProvider schedulerProvider,
      EldDataAccess eldDataAccess,
      CardModel cardModel,
      ResourceResolverModel resourceResolverModel,
      VehicleModel vehicleModel) {
    return instance.providesEldPowerMalfunctionPowerModel(databaseFactory, accountModel, telematicModel, assignmentModel, schedulerProvider, eldDataAccess, cardModel, resourceResolverModel, vehicleModel);
  }
}
