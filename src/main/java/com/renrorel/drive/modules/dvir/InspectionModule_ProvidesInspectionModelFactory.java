/*
 * Builds an InspectionModel from fifteen dependencies, among them the Android Application, several
 * account, vehicle and driver models, a sync client, an event broadcaster, a key-value store,
 * telematics and ELD models, schedulers and a DvirDataAccessModel. Each dependency is read from
 * its provider and passed by position to InspectionModule.providesInspectionModel. Because the
 * data access model is also resolved through its provider, whatever creates it runs before the
 * inspection model is built. create() and the constructor only store the module and the providers.
 * The static proxy offers the same call with the dependencies already in hand.
 */
package com.renrorel.drive.modules.dvir;

import android.app.Application;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.context.ContextService;
import com.renrorel.drive.modules.datasync.SyncModuleClientLegacy;
import com.renrorel.drive.modules.dvir.models.DvirDataAccessModel;
import com.renrorel.drive.modules.dvir.models.InspectionModel;
import com.renrorel.drive.modules.eld.models.EldModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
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

public final class InspectionModule_ProvidesInspectionModelFactory implements Factory<InspectionModel> {
  /**
   * Module instance that owns providesInspectionModel; get() and the proxy invoke it on this
   * object.
   */
  private final InspectionModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<ContextService> contextServiceProvider;

  private final Provider<CardModel> cardModelProvider;

  private final Provider<AccountModel> accountModelProvider;

  private final Provider<AssignmentModel> assignmentModelProvider;

  private final Provider<VehicleModel> vehicleModelProvider;

  private final Provider<DriverModel> driverModelProvider;

  private final Provider<UserModel> userModelProvider;

  /**
   * Typed as the legacy sync client; the field name drops that suffix, but the type must match the
   * parameter of providesInspectionModel.
   */
  private final Provider<SyncModuleClientLegacy> syncModuleClientProvider;

  private final Provider<EventBroadcast> eventBroadcastProvider;

  private final Provider<KeyValueStoreModel> keyValueStoreModelProvider;

  private final Provider<TelematicModel> telematicModelProvider;

  private final Provider<EldModel> eldModelProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  /**
   * Read last in get(); the resulting DvirDataAccessModel is the final argument of
   * providesInspectionModel.
   */
  private final Provider<DvirDataAccessModel> dvirDataAccessModelProvider;

  /**
   * Stores the module and the fifteen providers without calling any of them. Parameter order is
   * positional and must match the order create() passes its arguments.
   */
  public InspectionModule_ProvidesInspectionModelFactory(
      InspectionModule module,
      Provider<Application> applicationProvider,
      Provider<ContextService> contextServiceProvider,
      Provider<CardModel> cardModelProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<AssignmentModel> assignmentModelProvider,
      Provider<VehicleModel> vehicleModelProvider,
      Provider<DriverModel> driverModelProvider,
      Provider<UserModel> userModelProvider,
      Provider<SyncModuleClientLegacy> syncModuleClientProvider,
      Provider<EventBroadcast> eventBroadcastProvider,
      Provider<KeyValueStoreModel> keyValueStoreModelProvider,
      Provider<TelematicModel> telematicModelProvider,
      Provider<EldModel> eldModelProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<DvirDataAccessModel> dvirDataAccessModelProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.contextServiceProvider = contextServiceProvider;
    this.cardModelProvider = cardModelProvider;
    this.accountModelProvider = accountModelProvider;
    this.assignmentModelProvider = assignmentModelProvider;
    this.vehicleModelProvider = vehicleModelProvider;
    this.driverModelProvider = driverModelProvider;
    this.userModelProvider = userModelProvider;
    this.syncModuleClientProvider = syncModuleClientProvider;
    this.eventBroadcastProvider = eventBroadcastProvider;
    this.keyValueStoreModelProvider = keyValueStoreModelProvider;
    this.telematicModelProvider = telematicModelProvider;
    this.eldModelProvider = eldModelProvider;
    this.schedulerProvider = schedulerProvider;
    this.dvirDataAccessModelProvider = dvirDataAccessModelProvider;
  }

  @Override
  public InspectionModel get() {
    // Calls every provider's get() in the listed order, so any side effects of creating those
    // dependencies happen in that order. With unscoped providers, each call yields fresh
    // dependencies and a new model. A null model is turned into a NullPointerException carrying
    // the message below.
    return Preconditions.checkNotNull(
        module.providesInspectionModel(
            applicationProvider.get(),
            contextServiceProvider.get(),
            cardModelProvider.get(),
            accountModelProvider.get(),
            assignmentModelProvider.get(),
            vehicleModelProvider.get(),
            driverModelProvider.get(),
            userModelProvider.get(),
            syncModuleClientProvider.get(),
            eventBroadcastProvider.get(),
            keyValueStoreModelProvider.get(),
            telematicModelProvider.get(),
            eldModelProvider.get(),
            schedulerProvider.get(),
            dvirDataAccessModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static equivalent of the constructor; it passes the arguments on in the same order and does
   * not check them.
   */
  public static Factory<InspectionModel> create(
      InspectionModule module,
      Provider<Application> applicationProvider,
      Provider<ContextService> contextServiceProvider,
      Provider<CardModel> cardModelProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<AssignmentModel> assignmentModelProvider,
      Provider<VehicleModel> vehicleModelProvider,
      Provider<DriverModel> driverModelProvider,
      Provider<UserModel> userModelProvider,
      Provider<SyncModuleClientLegacy> syncModuleClientProvider,
      Provider<EventBroadcast> eventBroadcastProvider,
      Provider<KeyValueStoreModel> keyValueStoreModelProvider,
      Provider<TelematicModel> telematicModelProvider,
      Provider<EldModel> eldModelProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<DvirDataAccessModel> dvirDataAccessModelProvider) {
    return new InspectionModule_ProvidesInspectionModelFactory(
        module,
        applicationProvider,
        contextServiceProvider,
        cardModelProvider,
        accountModelProvider,
        assignmentModelProvider,
        vehicleModelProvider,
        driverModelProvider,
        userModelProvider,
        syncModuleClientProvider,
        eventBroadcastProvider,
        keyValueStoreModelProvider,
        telematicModelProvider,
        eldModelProvider,
        schedulerProvider,
        dvirDataAccessModelProvider);
  }

  /** Proxies {@link InspectionModule#providesInspectionModel(Application, ContextService, CardModel, AccountModel, AssignmentModel, VehicleModel, DriverModel, UserModel, SyncModuleClientLegacy, EventBroadcast, KeyValueStoreModel, TelematicModel, EldModel, SchedulerProvider, DvirDataAccessModel)}. */
  public static InspectionModel proxyProvidesInspectionModel(
      InspectionModule instance,
      Application application,
      ContextService contextService,
      CardModel cardModel,
      AccountModel accountModel,
      AssignmentModel assignmentModel,
      VehicleModel vehicleModel,
      DriverModel driverModel,
      UserModel userModel,
      SyncModuleClientLegacy syncModuleClient,
      EventBroadcast eventMessage,
      KeyValueStoreModel preferences,
      TelematicModel telematicModel,
      EldModel eldModel,
      SchedulerProvider schedulerProvider,
      DvirDataAccessModel dvirDataAccessModel) {
    // Arguments are bound by position. The parameters named eventMessage and preferences are the
    // EventBroadcast and KeyValueStoreModel values, in the same slots that get() fills from
    // eventBroadcastProvider and keyValueStoreModelProvider.
    return instance.providesInspectionModel(
        application, contextService, cardModel, accountModel, assignmentModel, vehicleModel, driverModel, userModel, syncModuleClient, eventMessage, preferences, telematicModel, eldModel, schedulerProvider, dvirDataAccessModel);
  }
}
