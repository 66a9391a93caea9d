/*
 * Builds the EldModel by taking one instance from each of 29 injected providers and passing them
 * to EldModule.providesEldModel, with the ResourceResolverModel provider used twice. The
 * constructor and create only store the module and the providers. Nothing is resolved until get
 * runs, and each get call asks every provider again and calls the module again. get turns a null
 * result into a NullPointerException, while proxyProvidesEldModel calls the same module method
 * with ready-made objects and returns its result unchecked. The provider order in get must follow
 * the module method's parameter order.
 */
package com.renrorel.drive.modules.eld;

import android.app.Application;

import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.eld.models.DriverLogContextModel;
import com.renrorel.drive.modules.eld.models.EldCertificationModel;
import com.renrorel.drive.modules.eld.models.EldContextDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataChangeModel;
import com.renrorel.drive.modules.eld.models.EldDataTransferModel;
import com.renrorel.drive.modules.eld.models.EldDriverModel;
import com.renrorel.drive.modules.eld.models.EldEventBuilderModel;
import com.renrorel.drive.modules.eld.models.EldModel;
import com.renrorel.drive.modules.eld.models.EldProposalModel;
import com.renrorel.drive.modules.eld.models.EldTelematicModel;
import com.renrorel.drive.modules.eld.models.EldUnidentifiedEventModel;
import com.renrorel.drive.modules.eld.models.ShipmentModel;
import com.renrorel.drive.modules.eld.models.monitor.EldMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.rules.EldRuleHosEventMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.rules.EldRuleMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.rules.EldRuleViolationMonitorModel;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.system.ScreenModel;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.message.EventBroadcast;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserModel;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * As a Factory, which dagger.internal defines as a javax.inject Provider, it can be injected
 * wherever a Provider<EldModel> is expected. It caches no result and holds nothing beyond the
 * final references set in the constructor.
 */
public final class EldModule_ProvidesEldModelFactory implements Factory<EldModel> {
  /**
   * Module whose providesEldModel does the actual construction; get and proxyProvidesEldModel both
   * delegate to it.
   */
  private final EldModule module;

  /**
   * Supplies the Application that get passes as the first argument to providesEldModel.
   */
  private final Provider<Application> contextProvider;

  private final Provider<UserModel> userModelProvider;

  private final Provider<DriverModel> driverModelProvider;

  private final Provider<AccountModel> accountModelProvider;

  private final Provider<SyncModuleClient> syncModuleClientProvider;

  private final Provider<AssignmentModel> assignmentModelProvider;

  private final Provider<EldMonitorModel> eldMonitorModelProvider;

  /**
   * The only binding here that supplies ResourceResolverModel. get asks it twice, for the 8th and
   * 16th arguments of providesEldModel, so whether both arguments are one object depends on how
   * this provider is scoped.
   */
  private final Provider<ResourceResolverModel> resModelAndResolverModelProvider;

  private final Provider<TelematicModel> telematicModelProvider;

  private final Provider<ScreenModel> screenModelProvider;

  private final Provider<EldTelematicModel> eldTelematicModelProvider;

  private final Provider<DriverLogContextModel> driverLogContextProvider;

  private final Provider<EldDataAccess> eldDataAccessProvider;

  private final Provider<EldEventBuilderModel> eldEventBuilderProvider;

  private final Provider<CardModel> cardModelProvider;

  /**
   * A Provider of the SchedulerProvider type, resolved once per get call like the other providers.
   */
  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<EldContextDataAccess> eldCtxDataAccessProvider;

  private final Provider<EldDriverModel> eldDriverModelProvider;

  private final Provider<EldUnidentifiedEventModel> eldUnidentifiedModelProvider;

  private final Provider<EldProposalModel> eldProposalModelProvider;

  private final Provider<EldDataTransferModel> eldDataTransferModelProvider;

  private final Provider<ShipmentModel> shipmentModelProvider;

  private final Provider<EldCertificationModel> eldCertificationModelProvider;

  private final Provider<EldDataChangeModel> eldDataChangeModelProvider;

  private final Provider<EldRuleViolationMonitorModel> eldRuleViolationMonitorModelProvider;

  private final Provider<EldRuleHosEventMonitorModel> eldRuleHosEventMonitorModelProvider;

  private final Provider<EventBroadcast> eventBroadcastProvider;

  private final Provider<VehicleModel> vehicleModelProvider;

  /**
   * Last argument of providesEldModel. The EldMonitorModel supplied through
   * eldMonitorModelProvider is built by its own factory, which also asks for an
   * EldRuleMonitorModel.
   */
  private final Provider<EldRuleMonitorModel> ruleMonitorModelProvider;

  /**
   * Takes 29 providers in a fixed order that differs from the module call: schedulerProvider
   * follows cardModelProvider here, while get passes the resolver again between those two. No
   * argument is checked for null, so a null provider only shows up as a NullPointerException at
   * the first get.
   */
  public EldModule_ProvidesEldModelFactory(EldModule module, Provider<Application> contextProvider,
      Provider<UserModel> userModelProvider, Provider<DriverModel> driverModelProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<SyncModuleClient> syncModuleClientProvider,
      Provider<AssignmentModel> assignmentModelProvider,
      Provider<EldMonitorModel> eldMonitorModelProvider,
      Provider<ResourceResolverModel> resModelAndResolverModelProvider,
      Provider<TelematicModel> telematicModelProvider, Provider<ScreenModel> screenModelProvider,
      Provider<EldTelematicModel> eldTelematicModelProvider,
      Provider<DriverLogContextModel> driverLogContextProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<EldEventBuilderModel> eldEventBuilderProvider,
      Provider<CardModel> cardModelProvider, Provider<SchedulerProvider> schedulerProvider,
      Provider<EldContextDataAccess> eldCtxDataAccessProvider,
      Provider<EldDriverModel> eldDriverModelProvider,
      Provider<EldUnidentifiedEventModel> eldUnidentifiedModelProvider,
      Provider<EldProposalModel> eldProposalModelProvider,
      Provider<EldDataTransferModel> eldDataTransferModelProvider,
      Provider<ShipmentModel> shipmentModelProvider,
      Provider<EldCertificationModel> eldCertificationModelProvider,
      Provider<EldDataChangeModel> eldDataChangeModelProvider,
      Provider<EldRuleViolationMonitorModel> eldRuleViolationMonitorModelProvider,
      Provider<EldRuleHosEventMonitorModel> eldRuleHosEventMonitorModelProvider,
      Provider<EventBroadcast> eventBroadcastProvider, Provider<VehicleModel> vehicleModelProvider,
      Provider<EldRuleMonitorModel> ruleMonitorModelProvider) {
    // Only references are stored here; no provider's get runs until this factory's get, so
    // creating the factory builds no object.
    this.module = module;
    this.contextProvider = contextProvider;
    this.userModelProvider = userModelProvider;
    this.driverModelProvider = driverModelProvider;
    this.accountModelProvider = accountModelProvider;
    this.syncModuleClientProvider = syncModuleClientProvider;
    this.assignmentModelProvider = assignmentModelProvider;
    this.eldMonitorModelProvider = eldMonitorModelProvider;
    this.resModelAndResolverModelProvider = resModelAndResolverModelProvider;
    this.telematicModelProvider = telematicModelProvider;
    this.screenModelProvider = screenModelProvider;
    this.eldTelematicModelProvider = eldTelematicModelProvider;
    this.driverLogContextProvider = driverLogContextProvider;
    this.eldDataAccessProvider = eldDataAccessProvider;
    this.eldEventBuilderProvider = eldEventBuilderProvider;
    this.cardModelProvider = cardModelProvider;
    this.schedulerProvider = schedulerProvider;
    this.eldCtxDataAccessProvider = eldCtxDataAccessProvider;
    this.eldDriverModelProvider = eldDriverModelProvider;
    this.eldUnidentifiedModelProvider = eldUnidentifiedModelProvider;
    this.eldProposalModelProvider = eldProposalModelProvider;
    this.eldDataTransferModelProvider = eldDataTransferModelProvider;
    this.shipmentModelProvider = shipmentModelProvider;
    this.eldCertificationModelProvider = eldCertificationModelProvider;
    this.eldDataChangeModelProvider = eldDataChangeModelProvider;
    this.eldRuleViolationMonitorModelProvider = eldRuleViolationMonitorModelProvider;
    this.eldRuleHosEventMonitorModelProvider = eldRuleHosEventMonitorModelProvider;
    this.eventBroadcastProvider = eventBroadcastProvider;
    this.vehicleModelProvider = vehicleModelProvider;
    this.ruleMonitorModelProvider = ruleMonitorModelProvider;
  }

  /**
   * Each call resolves all providers afresh; whether repeated calls share instances is decided by
   * the providers and the component's scoping, not here.
   */
  @Override
  public EldModel get() {
    // Arguments are evaluated left to right, so providers are asked in the listed order, and an
    // exception from any of them stops the rest and skips providesEldModel. For example, if
    // vehicleModelProvider (argument 29) throws, 28 calls to 27 distinct providers have already
    // run. The resolver provider sits at positions 8 and 16, matching resModel and resolverModel
    // in proxyProvidesEldModel. A null from the module becomes a NullPointerException carrying the
    // message below instead of reaching injected fields.
    return Preconditions.checkNotNull(
        module.providesEldModel(
            contextProvider.get(),
            userModelProvider.get(),
            driverModelProvider.get(),
            accountModelProvider.get(),
            syncModuleClientProvider.get(),
            assignmentModelProvider.get(),
            eldMonitorModelProvider.get(),
            resModelAndResolverModelProvider.get(),
            telematicModelProvider.get(),
            screenModelProvider.get(),
            eldTelematicModelProvider.get(),
            driverLogContextProvider.get(),
            eldDataAccessProvider.get(),
            eldEventBuilderProvider.get(),
            cardModelProvider.get(),
            resModelAndResolverModelProvider.get(),
            schedulerProvider.get(),
            eldCtxDataAccessProvider.get(),
            eldDriverModelProvider.get(),
            eldUnidentifiedModelProvider.get(),
            eldProposalModelProvider.get(),
            eldDataTransferModelProvider.get(),
            shipmentModelProvider.get(),
            eldCertificationModelProvider.get(),
            eldDataChangeModelProvider.get(),
            eldRuleViolationMonitorModelProvider.get(),
            eldRuleHosEventMonitorModelProvider.get(),
            eventBroadcastProvider.get(),
            vehicleModelProvider.get(),
            ruleMonitorModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point equivalent to the constructor. It takes the same 29 providers in the same
   * order and returns the factory typed as Factory<EldModel>.
   */
  public static Factory<EldModel> create(EldModule module, Provider<Application> contextProvider,
      Provider<UserModel> userModelProvider, Provider<DriverModel> driverModelProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<SyncModuleClient> syncModuleClientProvider,
      Provider<AssignmentModel> assignmentModelProvider,
      Provider<EldMonitorModel> eldMonitorModelProvider,
      Provider<ResourceResolverModel> resModelAndResolverModelProvider,
      Provider<TelematicModel> telematicModelProvider, Provider<ScreenModel> screenModelProvider,
      Provider<EldTelematicModel> eldTelematicModelProvider,
      Provider<DriverLogContextModel> driverLogContextProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<EldEventBuilderModel> eldEventBuilderProvider,
      Provider<CardModel> cardModelProvider, Provider<SchedulerProvider> schedulerProvider,
      Provider<EldContextDataAccess> eldCtxDataAccessProvider,
      Provider<EldDriverModel> eldDriverModelProvider,
      Provider<EldUnidentifiedEventModel> eldUnidentifiedModelProvider,
      Provider<EldProposalModel> eldProposalModelProvider,
      Provider<EldDataTransferModel> eldDataTransferModelProvider,
      Provider<ShipmentModel> shipmentModelProvider,
      Provider<EldCertificationModel> eldCertificationModelProvider,
      Provider<EldDataChangeModel> eldDataChangeModelProvider,
      Provider<EldRuleViolationMonitorModel> eldRuleViolationMonitorModelProvider,
      Provider<EldRuleHosEventMonitorModel> eldRuleHosEventMonitorModelProvider,
      Provider<EventBroadcast> eventBroadcastProvider, Provider<VehicleModel> vehicleModelProvider,
      Provider<EldRuleMonitorModel> ruleMonitorModelProvider) {
    // Every provider type in this list is distinct, so an argument in the wrong place fails to
    // compile rather than binding the wrong dependency.
    return new EldModule_ProvidesEldModelFactory(module, contextProvider, userModelProvider,
        driverModelProvider, accountModelProvider, syncModuleClientProvider,
        assignmentModelProvider, eldMonitorModelProvider, resModelAndResolverModelProvider,
        telematicModelProvider, screenModelProvider, eldTelematicModelProvider,
        driverLogContextProvider, eldDataAccessProvider, eldEventBuilderProvider,
        cardModelProvider, schedulerProvider, eldCtxDataAccessProvider, eldDriverModelProvider,
        eldUnidentifiedModelProvider, eldProposalModelProvider, eldDataTransferModelProvider,
        shipmentModelProvider, eldCertificationModelProvider, eldDataChangeModelProvider,
        eldRuleViolationMonitorModelProvider, eldRuleHosEventMonitorModelProvider,
        eventBroadcastProvider, vehicleModelProvider, ruleMonitorModelProvider);
  }

  /**
   * Calls the module with objects that are already resolved, bypassing the providers and the null
   * check in get, so callers receive whatever providesEldModel returns, including null.
   */
  public static EldModel proxyProvidesEldModel(EldModule instance, Application context,
      UserModel userModel, DriverModel driverModel, AccountModel accountModel,
      SyncModuleClient syncModuleClient, AssignmentModel assignmentModel,
      EldMonitorModel eldMonitorModel, ResourceResolverModel resModel,
      TelematicModel telematicModel, ScreenModel screenModel,
      EldTelematicModel eldTelematicModel, DriverLogContextModel driverLogContextModel,
      EldDataAccess eldDataAccess, EldEventBuilderModel eldEventBuilderModel, CardModel cardModel,
      ResourceResolverModel resolverModel, SchedulerProvider schedulerProvider,
      EldContextDataAccess eldCtxDataAccess, EldDriverModel eldDriverModel,
      EldUnidentifiedEventModel eldUnidentifiedModel, EldProposalModel eldProposalModel,
      EldDataTransferModel eldDataTransferModel, ShipmentModel shipmentModel,
      EldCertificationModel eldCertificationModel, EldDataChangeModel eldDataChangeModel,
      EldRuleViolationMonitorModel eldRuleViolationMonitorModel,
      EldRuleHosEventMonitorModel eldRuleHosEventMonitorModel,
      EventBroadcast eventBroadcast, VehicleModel vehicleModel,
      EldRuleMonitorModel ruleMonitorModel) {
    // resModel and resolverModel are both ResourceResolverModel, so swapping them would still
    // compile. get fills both from one provider, but callers of this method may pass two different
    // objects.
    return instance.providesEldModel(
        context,
        userModel,
        driverModel,
        accountModel,
        syncModuleClient,
        assignmentModel,
        eldMonitorModel,
        resModel,
        telematicModel,
        screenModel,
        eldTelematicModel,
        driverLogContextModel,
        eldDataAccess,
        eldEventBuilderModel,
        cardModel,
        resolverModel,
        schedulerProvider,
        eldCtxDataAccess,
        eldDriverModel,
        eldUnidentifiedModel,
        eldProposalModel,
        eldDataTransferModel,
        shipmentModel,
        eldCertificationModel,
        eldDataChangeModel,
        eldRuleViolationMonitorModel,
        eldRuleHosEventMonitorModel,
        eventBroadcast,
        vehicleModel,
        ruleMonitorModel);
  }
}
