/*
 * Builds an EldUnidentifiedDataDiagModel for Dagger by taking one object from each of twelve
 * providers and passing them, in a fixed order, to EldModule.providesEldUnidentifiedDataDiagModel.
 * The module and the providers are captured once at construction and never reassigned. get()
 * resolves every provider again on each call and rejects a null result. The static create method
 * builds the factory from the same arguments as the constructor. The static proxy method calls the
 * same module method with ready-made objects, skipping both the providers and the null check.
 */
package com.renrorel.drive.modules.eld;

import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.eld.models.EldContextDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.EldUnidentifiedDataDiagModel;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvidesEldUnidentifiedDataDiagModelFactory implements Factory<EldUnidentifiedDataDiagModel> {
  /**
   * Module instance whose provides method does the actual construction; this class only gathers
   * that method's twelve arguments and checks its result.
   */
  private final EldModule module;

  private final Provider<CardModel> cardModelProvider;

  private final Provider<AssignmentModel> assignmentModelProvider;

  private final Provider<ResourceResolverModel> resResolverProvider;

  private final Provider<EldDataAccess> eldDataAccessProvider;

  private final Provider<AccountModel> accountModelProvider;

  private final Provider<DriverModel> driverModelProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<EldContextDataAccess> eldCtxDataAccessProvider;

  private final Provider<VehicleModel> vehicleModelProvider;

  private final Provider<DatabaseFactory> databaseFactoryProvider;

  private final Provider<SyncModuleClient> syncModuleClientProvider;

  private final Provider<TelematicModel> telematicModelProvider;

  /**
   * Stores each reference as given without calling get() on any provider, so no dependency is
   * resolved until get() runs. Null references are not rejected here and would only fail with a
   * NullPointerException inside get().
   */
  public EldModule_ProvidesEldUnidentifiedDataDiagModelFactory(EldModule module,
      Provider<CardModel> cardModelProvider, Provider<AssignmentModel> assignmentModelProvider,
      Provider<ResourceResolverModel> resResolverProvider,
      Provider<EldDataAccess> eldDataAccessProvider, Provider<AccountModel> accountModelProvider,
      Provider<DriverModel> driverModelProvider, Provider<SchedulerProvider> schedulerProvider,
      Provider<EldContextDataAccess> eldCtxDataAccessProvider,
      Provider<VehicleModel> vehicleModelProvider, Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<SyncModuleClient> syncModuleClientProvider, Provider<TelematicModel> telematicModelProvider) {
    this.module = module;
    this.cardModelProvider = cardModelProvider;
    this.assignmentModelProvider = assignmentModelProvider;
    this.resResolverProvider = resResolverProvider;
    this.eldDataAccessProvider = eldDataAccessProvider;
    this.accountModelProvider = accountModelProvider;
    this.driverModelProvider = driverModelProvider;
    this.schedulerProvider = schedulerProvider;
    this.eldCtxDataAccessProvider = eldCtxDataAccessProvider;
    this.vehicleModelProvider = vehicleModelProvider;
    this.databaseFactoryProvider = databaseFactoryProvider;
    this.syncModuleClientProvider = syncModuleClientProvider;
    this.telematicModelProvider = telematicModelProvider;
  }

  /**
   * Keeps no instance between calls, so every get() asks all twelve providers again and invokes
   * the module method again; whether the same objects come back depends only on those providers.
   */
  @Override
  public EldUnidentifiedDataDiagModel get() {
    // Java evaluates the arguments left to right, so the providers are queried in the listed
    // order, and one that throws stops the rest and the module call. This list must follow the
    // module method's parameter order. checkNotNull turns a null return into a
    // NullPointerException carrying the message below.
    return Preconditions.checkNotNull(
        module.providesEldUnidentifiedDataDiagModel(cardModelProvider.get(), assignmentModelProvider.get(), resResolverProvider.get(), eldDataAccessProvider.get(), accountModelProvider.get(), driverModelProvider.get(), schedulerProvider.get(), eldCtxDataAccessProvider.get(), vehicleModelProvider.get(), databaseFactoryProvider.get(), syncModuleClientProvider.get(), telematicModelProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that is equivalent to the constructor; it returns the factory typed as
   * Factory, so callers rely only on its get() contract.
   */
  public static Factory<EldUnidentifiedDataDiagModel> create(EldModule module,
      Provider<CardModel> cardModelProvider, Provider<AssignmentModel> assignmentModelProvider,
      Provider<ResourceResolverModel> resResolverProvider,
      Provider<EldDataAccess> eldDataAccessProvider, Provider<AccountModel> accountModelProvider,
      Provider<DriverModel> driverModelProvider, Provider<SchedulerProvider> schedulerProvider,
      Provider<EldContextDataAccess> eldCtxDataAccessProvider,
      Provider<VehicleModel> vehicleModelProvider, Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<SyncModuleClient> syncModuleClientProvider, Provider<TelematicModel> telematicModelProvider) {
    return new EldModule_ProvidesEldUnidentifiedDataDiagModelFactory(module, cardModelProvider, assignmentModelProvider, resResolverProvider, eldDataAccessProvider, accountModelProvider, driverModelProvider, schedulerProvider, eldCtxDataAccessProvider, vehicleModelProvider, databaseFactoryProvider, syncModuleClientProvider, telematicModelProvider);
  }

  /** Proxies {@link EldModule#providesEldUnidentifiedDataDiagModel(CardModel, AssignmentModel, ResourceResolverModel, EldDataAccess, AccountModel, DriverModel, SchedulerProvider, EldContextDataAccess, VehicleModel, DatabaseFactory, SyncModuleClient, TelematicModel)} */
  public static EldUnidentifiedDataDiagModel proxyProvidesEldUnidentifiedDataDiagModel(
      EldModule instance, CardModel cardModel, AssignmentModel assignmentModel,
      ResourceResolverModel resResolver, EldDataAccess eldDataAccess, AccountModel accountModel,
      DriverModel driverModel, SchedulerProvider schedulerProvider,
      EldContextDataAccess eldCtxDataAccess, VehicleModel vehicleModel,
      DatabaseFactory databaseFactory, SyncModuleClient syncModuleClient,
      TelematicModel telematicModel) {
    // Unlike get(), this returns the module result unchecked, so a null from
    // providesEldUnidentifiedDataDiagModel reaches the caller as null instead of raising
    // NullPointerException.
    return instance.providesEldUnidentifiedDataDiagModel(cardModel, assignmentModel, resResolver, eldDataAccess, accountModel, driverModel, schedulerProvider, eldCtxDataAccess, vehicleModel, databaseFactory, syncModuleClient, telematicModel);
  }
}
