/*
 * Supplies EldPowerDataDiagMonitorModel objects by pairing an EldModule with one Provider for each
 * argument of its providesEldPowerDataDiagMonitorModel method. The constructor only stores these
 * providers, and nothing is resolved until get() is called. get() pulls one value from each
 * provider, passes them to the module method in a fixed order and rejects a null result. create()
 * is a static shortcut for the constructor. proxyProvidesEldPowerDataDiagMonitorModel() skips the
 * providers and calls the module method with values the caller already has.
 */
package com.renrorel.drive.modules.eld;

import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.EldPowerDataDiagMonitorModel;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvidesEldPowerDataDiagMonitorModelFactory
    implements Factory<EldPowerDataDiagMonitorModel> {
  /**
   * Module instance whose provides method builds the model; get() delegates to it on every call.
   */
  private final EldModule module;

  private final Provider<DatabaseFactory> databaseFactoryProvider;

  private final Provider<AccountModel> accountModelProvider;

  /**
   * Despite its name, this supplies the TelematicModel argument, which is passed third to the
   * module method.
   */
  private final Provider<TelematicModel> telematicClientProvider;

  private final Provider<AssignmentModel> assignmentModelProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<EldDataAccess> eldDataAccessProvider;

  private final Provider<CardModel> cardModelProvider;

  private final Provider<ResourceResolverModel> resourceResolverModelProvider;

  private final Provider<VehicleModel> vehicleModelProvider;

  /**
   * Stores the module and the nine providers as given, without calling any of them or checking
   * them for null. A null provider only fails, with a NullPointerException, once get()
   * dereferences it.
   */
  public EldModule_ProvidesEldPowerDataDiagMonitorModelFactory(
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
  public EldPowerDataDiagMonitorModel get() {
    // Java evaluates arguments left to right, so the providers are queried in the listed order. If
    // one throws, the later ones are skipped and the module method never runs. Every call repeats
    // all nine lookups, so whether callers share one model depends on the providers and the module
    // method. A null result makes checkNotNull throw a NullPointerException carrying the message
    // below.
    return Preconditions.checkNotNull(
        module.providesEldPowerDataDiagMonitorModel(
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
   * Static entry point that is equivalent to calling the constructor with the same ten arguments
   * in the same order.
   */
  public static Factory<EldPowerDataDiagMonitorModel> create(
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
    return new EldModule_ProvidesEldPowerDataDiagMonitorModelFactory(module, databaseFactoryProvider, accountModelProvider, telematicClientProvider, assignmentModelProvider, schedulerProvider, eldDataAccessProvider, cardModelProvider, resourceResolverModelProvider, vehicleModelProvider);
  }

  /**
   * Calls the module method directly with values that are already resolved. Unlike get(), the
   * result is returned without the non-null check, so a null from the module passes straight
   * through.
   */
  public static EldPowerDataDiagMonitorModel proxyProvidesEldPowerDataDiagMonitorModel(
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
    return instance.providesEldPowerDataDiagMonitorModel(databaseFactory, accountModel, telematicModel, assignmentModel, schedulerProvider, eldDataAccess, cardModel, resourceResolverModel, vehicleModel);
  }
}
