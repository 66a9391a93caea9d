/*
 * Supplies an EldCertificationModel to a Dagger object graph. It holds an EldModule and fourteen
 * Providers, and on each get() it resolves every provider and passes the results to
 * EldModule.providesEldCertificationModel. Construction only stores references, and each get()
 * resolves the providers again, so whether instances are shared depends on the providers passed
 * in. create() is a static alternative to the constructor. proxyProvidesEldCertificationModel()
 * calls the same module method with ready instances, skipping both the providers and the null
 * check.
 */
package com.renrorel.drive.modules.eld;

import android.app.Application;

import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.eld.models.EldCertificationModel;
import com.renrorel.drive.modules.eld.models.EldContextDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataChangeModel;
import com.renrorel.drive.modules.eld.models.EldEventBuilderModel;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvidesEldCertificationModelFactory implements Factory<EldCertificationModel> {
  /**
   * Module whose providesEldCertificationModel method does the actual construction; get() and the
   * proxy method both end in a call to it.
   */
  private final EldModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<DriverModel> driverModelProvider;

  private final Provider<UserModel> userModelProvider;

  private final Provider<ResourceResolverModel> resourceResolverModelProvider;

  private final Provider<EldDataAccess> eldDataAccessProvider;

  private final Provider<SyncModuleClient> syncModuleClientProvider;

  /**
   * Wraps a SchedulerProvider, so get() passes schedulerProvider.get(); in the proxy method the
   * parameter of the same name is the SchedulerProvider instance itself, not a Provider.
   */
  private final Provider<SchedulerProvider> schedulerProvider;

  /**
   * This EldContextDataAccess and the EldDataChangeModel below are the types that sibling
   * factories in this package return, so the certification model takes outputs of the same module
   * as inputs.
   */
  private final Provider<EldContextDataAccess> eldCtxDataAccessProvider;

  private final Provider<AccountModel> accountModelProvider;

  private final Provider<AssignmentModel> assignmentModelProvider;

  private final Provider<DatabaseFactory> databaseFactoryProvider;

  private final Provider<EldEventBuilderModel> eldEventBuilderModelProvider;

  private final Provider<CardModel> cardModelProvider;

  private final Provider<EldDataChangeModel> eldDataChangeModelProvider;

  /**
   * Stores the module and all fourteen providers as given, without null checks and without calling
   * any provider, so a null argument surfaces as a NullPointerException only when get() runs.
   */
  public EldModule_ProvidesEldCertificationModelFactory(
      EldModule module,
      Provider<Application> applicationProvider,
      Provider<DriverModel> driverModelProvider,
      Provider<UserModel> userModelProvider,
      Provider<ResourceResolverModel> resourceResolverModelProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<SyncModuleClient> syncModuleClientProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<EldContextDataAccess> eldCtxDataAccessProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<AssignmentModel> assignmentModelProvider,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<EldEventBuilderModel> eldEventBuilderModelProvider,
      Provider<CardModel> cardModelProvider,
      Provider<EldDataChangeModel> eldDataChangeModelProvider) {

    this.module = module;
    this.applicationProvider = applicationProvider;
    this.driverModelProvider = driverModelProvider;
    this.userModelProvider = userModelProvider;
    this.resourceResolverModelProvider = resourceResolverModelProvider;
    this.eldDataAccessProvider = eldDataAccessProvider;
    this.syncModuleClientProvider = syncModuleClientProvider;
    this.schedulerProvider = schedulerProvider;
    this.eldCtxDataAccessProvider = eldCtxDataAccessProvider;
    this.accountModelProvider = accountModelProvider;
    this.assignmentModelProvider = assignmentModelProvider;
    this.databaseFactoryProvider = databaseFactoryProvider;
    this.eldEventBuilderModelProvider = eldEventBuilderModelProvider;
    this.cardModelProvider = cardModelProvider;
    this.eldDataChangeModelProvider = eldDataChangeModelProvider;
  }

  /**
   * Java evaluates the arguments left to right, so the providers are asked in the order listed,
   * from application to eldDataChangeModel, and all of them are asked before the module method
   * runs. One call here makes fourteen provider get() calls followed by one module call. If the
   * third provider throws, the remaining eleven are never asked and the module is not called.
   */
  @Override
  public EldCertificationModel get() {
    // checkNotNull turns a null result from the module into a NullPointerException carrying the
    // message below, so get() never hands null to the object graph.
    return Preconditions.checkNotNull(
        module.providesEldCertificationModel(
            applicationProvider.get(),
            driverModelProvider.get(),
            userModelProvider.get(),
            resourceResolverModelProvider.get(),
            eldDataAccessProvider.get(),
            syncModuleClientProvider.get(),
            schedulerProvider.get(),
            eldCtxDataAccessProvider.get(),
            accountModelProvider.get(),
            assignmentModelProvider.get(),
            databaseFactoryProvider.get(),
            eldEventBuilderModelProvider.get(),
            cardModelProvider.get(),
            eldDataChangeModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point equivalent to the constructor with the same arguments in the same order; it
   * is declared to return the Factory interface rather than this class.
   */
  public static Factory<EldCertificationModel> create(
      EldModule module,
      Provider<Application> applicationProvider,
      Provider<DriverModel> driverModelProvider,
      Provider<UserModel> userModelProvider,
      Provider<ResourceResolverModel> resourceResolverModelProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<SyncModuleClient> syncModuleClientProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<EldContextDataAccess> eldCtxDataAccessProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<AssignmentModel> assignmentModelProvider,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<EldEventBuilderModel> eldEventBuilderModelProvider,
      Provider<CardModel> cardModelProvider,
      Provider<EldDataChangeModel> eldDataChangeModelProvider) {
    return new EldModule_ProvidesEldCertificationModelFactory(module, applicationProvider,
        driverModelProvider, userModelProvider, resourceResolverModelProvider,
        eldDataAccessProvider, syncModuleClientProvider, schedulerProvider,
        eldCtxDataAccessProvider, accountModelProvider, assignmentModelProvider,
        databaseFactoryProvider, eldEventBuilderModelProvider, cardModelProvider,
        eldDataChangeModelProvider);
  }

  /**
   * Takes finished instances instead of Providers, so nothing is resolved here. Unlike get(), it
   * applies no null check, so a null from the module is returned to the caller as is.
   */
  public static EldCertificationModel proxyProvidesEldCertificationModel(EldModule instance,
      Application application,
      DriverModel driverModel,
      UserModel userModel,
      ResourceResolverModel resourceResolverModel,
      EldDataAccess eldDataAccess,
      SyncModuleClient syncModuleClient,
      SchedulerProvider schedulerProvider,
      EldContextDataAccess eldCtxDataAccess,
      AccountModel accountModel,
      AssignmentModel assignmentModel,
      DatabaseFactory databaseFactory,
      EldEventBuilderModel eldEventBuilderModel,
      CardModel cardModel,
      EldDataChangeModel eldDataChangeModel) {
    // Arguments go to the module in the same order get() uses, so both paths build the model from
    // identically ordered inputs.
    return instance.providesEldCertificationModel(application, driverModel, userModel, resourceResolverModel, eldDataAccess, syncModuleClient, schedulerProvider, eldCtxDataAccess, accountModel, assignmentModel, databaseFactory, eldEventBuilderModel, cardModel, eldDataChangeModel);
  }
}
