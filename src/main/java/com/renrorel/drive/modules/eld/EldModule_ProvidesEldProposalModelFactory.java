/*
 * Builds EldProposalModel objects by gathering eleven dependencies plus the Android Application
 * and passing them to EldModule.providesEldProposalModel. The constructor only records the
 * providers. get() resolves every one of them on each call, in the order the module method
 * declares its parameters, and throws if the module returns null. create() is a static alias for
 * the constructor. proxyProvidesEldProposalModel() invokes the module method with values the
 * caller already holds, and applies no null check.
 */
package com.renrorel.drive.modules.eld;

import android.app.Application;

import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.eld.models.DriverLogContextModel;
import com.renrorel.drive.modules.eld.models.EldContextDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataChangeModel;
import com.renrorel.drive.modules.eld.models.EldProposalModel;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvidesEldProposalModelFactory implements Factory<EldProposalModel> {
  /**
   * Module instance that constructs the proposal model; get() and the proxy both delegate to its
   * providesEldProposalModel method.
   */
  private final EldModule module;

  /**
   * Supplies the Android Application, which is the first argument of the module method.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<DriverModel> driverModelProvider;

  private final Provider<UserModel> userModelProvider;

  private final Provider<ResourceResolverModel> resourceResolverModelProvider;

  private final Provider<EldDataAccess> eldDataAccessProvider;

  private final Provider<CardModel> cardModelProvider;

  private final Provider<SyncModuleClient> syncModuleClientProvider;

  /**
   * Supplies the EldContextDataAccess argument, which is passed eighth, right after the
   * SyncModuleClient.
   */
  private final Provider<EldContextDataAccess> eldCtxDataAccessProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<EldDataChangeModel> eldDataChangeModelProvider;

  /**
   * Supplies the DriverLogContextModel, which is the last argument of the module call.
   */
  private final Provider<DriverLogContextModel> driverLogContextProvider;

  /**
   * Assigns the twelve parameters to fields one for one. No provider is called here and none is
   * checked for null, so a bad provider only fails later inside get().
   */
  public EldModule_ProvidesEldProposalModelFactory(
      EldModule module,
      Provider<Application> applicationProvider,
      Provider<DriverModel> driverModelProvider,
      Provider<UserModel> userModelProvider,
      Provider<ResourceResolverModel> resourceResolverModelProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<CardModel> cardModelProvider,
      Provider<SyncModuleClient> syncModuleClientProvider,
      Provider<EldContextDataAccess> eldCtxDataAccessProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<EldDataChangeModel> eldDataChangeModelProvider,
      Provider<DriverLogContextModel> driverLogContextProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.driverModelProvider = driverModelProvider;
    this.userModelProvider = userModelProvider;
    this.resourceResolverModelProvider = resourceResolverModelProvider;
    this.eldDataAccessProvider = eldDataAccessProvider;
    this.cardModelProvider = cardModelProvider;
    this.syncModuleClientProvider = syncModuleClientProvider;
    this.eldCtxDataAccessProvider = eldCtxDataAccessProvider;
    this.schedulerProvider = schedulerProvider;
    this.eldDataChangeModelProvider = eldDataChangeModelProvider;
    this.driverLogContextProvider = driverLogContextProvider;
  }

  @Override
  public EldProposalModel get() {
    // Arguments are evaluated left to right, so the Application is resolved first and the
    // DriverLogContextModel last. If any provider throws, the providers after it are not queried
    // and no model is built. Since all eleven lookups are repeated on every call, sharing of the
    // model or its parts depends on how those providers and the module method behave. A null model
    // makes checkNotNull throw a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.providesEldProposalModel(
            applicationProvider.get(),
            driverModelProvider.get(),
            userModelProvider.get(),
            resourceResolverModelProvider.get(),
            eldDataAccessProvider.get(),
            cardModelProvider.get(),
            syncModuleClientProvider.get(),
            eldCtxDataAccessProvider.get(),
            schedulerProvider.get(),
            eldDataChangeModelProvider.get(),
            driverLogContextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static shortcut that forwards its thirteen arguments, unchanged and in order, to the
   * constructor.
   */
  public static Factory<EldProposalModel> create(
      EldModule module,
      Provider<Application> applicationProvider,
      Provider<DriverModel> driverModelProvider,
      Provider<UserModel> userModelProvider,
      Provider<ResourceResolverModel> resourceResolverModelProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<CardModel> cardModelProvider,
      Provider<SyncModuleClient> syncModuleClientProvider,
      Provider<EldContextDataAccess> eldCtxDataAccessProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<EldDataChangeModel> eldDataChangeModelProvider,
      Provider<DriverLogContextModel> driverLogContextProvider) {
    return new EldModule_ProvidesEldProposalModelFactory(module, applicationProvider, driverModelProvider, userModelProvider, resourceResolverModelProvider, eldDataAccessProvider, cardModelProvider, syncModuleClientProvider, eldCtxDataAccessProvider, schedulerProvider, eldDataChangeModelProvider, driverLogContextProvider);
  }

  /**
   * Direct call into the module with values that are already resolved. Unlike get(), the returned
   * model is not checked for null.
   */
  public static EldProposalModel proxyProvidesEldProposalModel(
      EldModule instance,
      Application application,
      DriverModel driverModel,
      UserModel userModel,
      ResourceResolverModel resourceResolverModel,
      EldDataAccess eldDataAccess,
      CardModel cardModel,
      SyncModuleClient syncModuleClient,
      EldContextDataAccess eldCtxDataAccess,
      SchedulerProvider schedulerProvider,
      EldDataChangeModel eldDataChangeModel,
      DriverLogContextModel driverLogContext) {
    return instance.providesEldProposalModel(application, driverModel, userModel, resourceResolverModel, eldDataAccess, cardModel, syncModuleClient, eldCtxDataAccess, schedulerProvider, eldDataChangeModel, driverLogContext);
  }
}
