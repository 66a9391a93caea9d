/*
 * Assembles an EldUnidentifiedEventModel for Dagger from sixteen dependencies, among them the
 * Application, screen, telematic and sync objects and several ELD data-access and helper models.
 * Each dependency comes from its own Provider field, fixed at construction. get() resolves all
 * sixteen in one expression, passes them to EldModule.providesEldUnidentifiedModel and refuses a
 * null result. create builds the factory with the same arguments as the constructor. The static
 * proxy method calls the module method directly with already-built objects, skipping both the
 * providers and the null check.
 */
package com.renrorel.drive.modules.eld;

import android.app.Application;

import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.eld.models.DriverLogContextModel;
import com.renrorel.drive.modules.eld.models.EldContextDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldEventBuilderModel;
import com.renrorel.drive.modules.eld.models.EldStatusHelper;
import com.renrorel.drive.modules.eld.models.EldUnidentifiedEventModel;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.system.ScreenModel;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvidesEldUnidentifiedModelFactory implements Factory<EldUnidentifiedEventModel> {
  /**
   * Module whose providesEldUnidentifiedModel method builds the model; this factory only supplies
   * that method's sixteen arguments and checks what it returns.
   */
  private final EldModule module;

  private final Provider<DriverLogContextModel> driverLogContextProvider;

  private final Provider<EldDataAccess> eldDataAccessProvider;

  private final Provider<EldEventBuilderModel> eldEventBuilderProvider;

  private final Provider<ResourceResolverModel> resResolverProvider;

  private final Provider<DatabaseFactory> databaseFactoryProvider;

  /**
   * Supplies the Application, which the module method receives as its sixth argument, the context
   * parameter.
   */
  private final Provider<Application> contextProvider;

  private final Provider<AssignmentModel> assignmentModelProvider;

  private final Provider<VehicleModel> vehicleModelProvider;

  private final Provider<ScreenModel> screenModelProvider;

  /**
   * Its value fills the telematicClient parameter, the tenth argument of the module method.
   */
  private final Provider<TelematicModel> telematicClientProvider;

  private final Provider<SyncModuleClient> syncModuleClientProvider;

  private final Provider<DriverModel> driverModelProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<CardModel> cardModelProvider;

  private final Provider<EldStatusHelper> eldStatusHelperProvider;

  private final Provider<EldContextDataAccess> eldContextDataAccessProvider;

  /**
   * Assigns the sixteen provider references unchanged and calls none of them, so building this
   * factory never builds any dependency. A null provider is not caught here; it would only surface
   * as a NullPointerException when get() dereferences it.
   */
  public EldModule_ProvidesEldUnidentifiedModelFactory(EldModule module,
      Provider<DriverLogContextModel> driverLogContextProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<EldEventBuilderModel> eldEventBuilderProvider,
      Provider<ResourceResolverModel> resResolverProvider,
      Provider<DatabaseFactory> databaseFactoryProvider, Provider<Application> contextProvider,
      Provider<AssignmentModel> assignmentModelProvider,
      Provider<VehicleModel> vehicleModelProvider, Provider<ScreenModel> screenModelProvider,
      Provider<TelematicModel> telematicClientProvider,
      Provider<SyncModuleClient> syncModuleClientProvider, Provider<DriverModel> driverModelProvider,
      Provider<SchedulerProvider> schedulerProvider, Provider<CardModel> cardModelProvider,
      Provider<EldStatusHelper> eldStatusHelperProvider,
      Provider<EldContextDataAccess> eldContextDataAccessProvider) {
    this.module = module;
    this.driverLogContextProvider = driverLogContextProvider;
    this.eldDataAccessProvider = eldDataAccessProvider;
    this.eldEventBuilderProvider = eldEventBuilderProvider;
    this.resResolverProvider = resResolverProvider;
    this.databaseFactoryProvider = databaseFactoryProvider;
    this.contextProvider = contextProvider;
    this.assignmentModelProvider = assignmentModelProvider;
    this.vehicleModelProvider = vehicleModelProvider;
    this.screenModelProvider = screenModelProvider;
    this.telematicClientProvider = telematicClientProvider;
    this.syncModuleClientProvider = syncModuleClientProvider;
    this.driverModelProvider = driverModelProvider;
    this.schedulerProvider = schedulerProvider;
    this.cardModelProvider = cardModelProvider;
    this.eldStatusHelperProvider = eldStatusHelperProvider;
    this.eldContextDataAccessProvider = eldContextDataAccessProvider;
  }

  /**
   * Holds no result between calls, so every get() queries all sixteen providers and runs the
   * module method afresh; any reuse of objects comes only from the providers themselves.
   */
  @Override
  public EldUnidentifiedEventModel get() {
    // Arguments are evaluated left to right, so the provider calls happen in the listed order. For
    // example, if eldEventBuilderProvider throws, driverLogContextProvider and
    // eldDataAccessProvider have already been called, the remaining thirteen have not, and the
    // module method never runs. The list must match the module method's parameter order. A null
    // result becomes a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.providesEldUnidentifiedModel(driverLogContextProvider.get(), eldDataAccessProvider.get(), eldEventBuilderProvider.get(), resResolverProvider.get(), databaseFactoryProvider.get(), contextProvider.get(), assignmentModelProvider.get(), vehicleModelProvider.get(), screenModelProvider.get(), telematicClientProvider.get(), syncModuleClientProvider.get(), driverModelProvider.get(), schedulerProvider.get(), cardModelProvider.get(), eldStatusHelperProvider.get(), eldContextDataAccessProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static counterpart of the constructor taking the same sixteen providers in the same order; it
   * returns the instance typed as Factory so callers see only get().
   */
  public static Factory<EldUnidentifiedEventModel> create(EldModule module,
      Provider<DriverLogContextModel> driverLogContextProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<EldEventBuilderModel> eldEventBuilderProvider,
      Provider<ResourceResolverModel> resResolverProvider,
      Provider<DatabaseFactory> databaseFactoryProvider, Provider<Application> contextProvider,
      Provider<AssignmentModel> assignmentModelProvider,
      Provider<VehicleModel> vehicleModelProvider, Provider<ScreenModel> screenModelProvider,
      Provider<TelematicModel> telematicClientProvider,
      Provider<SyncModuleClient> syncModuleClientProvider, Provider<DriverModel> driverModelProvider,
      Provider<SchedulerProvider> schedulerProvider, Provider<CardModel> cardModelProvider,
      Provider<EldStatusHelper> eldStatusHelperProvider,
      Provider<EldContextDataAccess> eldContextDataAccessProvider) {
    return new EldModule_ProvidesEldUnidentifiedModelFactory(module, driverLogContextProvider, eldDataAccessProvider, eldEventBuilderProvider, resResolverProvider, databaseFactoryProvider, contextProvider, assignmentModelProvider, vehicleModelProvider, screenModelProvider, telematicClientProvider, syncModuleClientProvider, driverModelProvider, schedulerProvider, cardModelProvider, eldStatusHelperProvider, eldContextDataAccessProvider);
  }

  /** Proxies {@link EldModule#providesEldUnidentifiedModel(DriverLogContextModel, EldDataAccess, EldEventBuilderModel, ResourceResolverModel, DatabaseFactory, Application, AssignmentModel, VehicleModel, ScreenModel, TelematicModel, SyncModuleClient, DriverModel, SchedulerProvider, CardModel, EldStatusHelper, EldContextDataAccess)} */
  public static EldUnidentifiedEventModel proxyProvidesEldUnidentifiedModel(EldModule instance,
      DriverLogContextModel driverLogContext, EldDataAccess eldDataAccess,
      EldEventBuilderModel eldEventBuilder, ResourceResolverModel resResolver,
      DatabaseFactory databaseFactory, Application context, AssignmentModel assignmentModel,
      VehicleModel vehicleModel, ScreenModel screenModel, TelematicModel telematicClient,
      SyncModuleClient syncModuleClient, DriverModel driverModel, SchedulerProvider schedulerProvider,
      CardModel cardModel, EldStatusHelper eldStatusHelper,
      EldContextDataAccess eldContextDataAccess) {
    // Forwards the ready-made objects straight to the module method. Unlike get(), it adds no null
    // check, so a null result is returned to the caller as is.
    return instance.providesEldUnidentifiedModel(driverLogContext, eldDataAccess, eldEventBuilder, resResolver, databaseFactory, context, assignmentModel, vehicleModel, screenModel, telematicClient, syncModuleClient, driverModel, schedulerProvider, cardModel, eldStatusHelper, eldContextDataAccess);
  }
}
