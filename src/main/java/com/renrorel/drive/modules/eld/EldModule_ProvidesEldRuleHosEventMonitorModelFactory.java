/*
 * Produces EldRuleHosEventMonitorModel objects by resolving nine dependencies and passing them to
 * EldModule.providesEldRuleHosEventMonitorModel. Among these inputs is an EldRuleMonitorModel, so
 * building this model also resolves whatever that provider supplies. The providers are stored when
 * the object is constructed and are queried on every get(). A null result from the module is
 * turned into an exception. create() wraps the constructor, and the static proxy calls the module
 * method without providers and without the null check.
 */
package com.renrorel.drive.modules.eld;

import android.app.Application;

import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataChangeModel;
import com.renrorel.drive.modules.eld.models.EldEventBuilderModel;
import com.renrorel.drive.modules.eld.models.monitor.rules.EldRuleHosEventMonitorModel;
import com.renrorel.drive.modules.eld.models.monitor.rules.EldRuleMonitorModel;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.user.DriverModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvidesEldRuleHosEventMonitorModelFactory
    implements Factory<EldRuleHosEventMonitorModel> {
  /**
   * Module instance whose providesEldRuleHosEventMonitorModel method is invoked by get().
   */
  private final EldModule module;

  private final Provider<Application> applicationProvider;

  /**
   * Supplies the EldRuleMonitorModel, which is the second argument of the module method.
   */
  private final Provider<EldRuleMonitorModel> eldRuleMonitorModelProvider;

  /**
   * Supplies the EldEventBuilderModel argument.
   */
  private final Provider<EldEventBuilderModel> builderModelProvider;

  private final Provider<DriverModel> driverModelProvider;

  private final Provider<EldDataChangeModel> eldDataChangeModelProvider;

  private final Provider<CardModel> cardModelProvider;

  private final Provider<EldDataAccess> eldDataAccessProvider;

  /**
   * Supplies the ResourceResolverModel argument, which is the second to last in the module call.
   */
  private final Provider<ResourceResolverModel> resResolverProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  /**
   * Stores the module and the nine providers without calling them. Null providers are not rejected
   * here, and only fail when get() uses them.
   */
  public EldModule_ProvidesEldRuleHosEventMonitorModelFactory(
      EldModule module,
      Provider<Application> applicationProvider,
      Provider<EldRuleMonitorModel> eldRuleMonitorModelProvider,
      Provider<EldEventBuilderModel> builderModelProvider,
      Provider<DriverModel> driverModelProvider,
      Provider<EldDataChangeModel> eldDataChangeModelProvider,
      Provider<CardModel> cardModelProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<ResourceResolverModel> resResolverProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.eldRuleMonitorModelProvider = eldRuleMonitorModelProvider;
    this.builderModelProvider = builderModelProvider;
    this.driverModelProvider = driverModelProvider;
    this.eldDataChangeModelProvider = eldDataChangeModelProvider;
    this.cardModelProvider = cardModelProvider;
    this.eldDataAccessProvider = eldDataAccessProvider;
    this.resResolverProvider = resResolverProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public EldRuleHosEventMonitorModel get() {
    // The providers are called left to right, starting with the Application and ending with the
    // SchedulerProvider. An exception from one provider stops the rest and the module call. All
    // nine lookups run again on each call. A null from the module method makes checkNotNull throw
    // a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.providesEldRuleHosEventMonitorModel(
            applicationProvider.get(),
            eldRuleMonitorModelProvider.get(),
            builderModelProvider.get(),
            driverModelProvider.get(),
            eldDataChangeModelProvider.get(),
            cardModelProvider.get(),
            eldDataAccessProvider.get(),
            resResolverProvider.get(),
            schedulerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static creation method, equivalent to the constructor, with the same argument order.
   */
  public static Factory<EldRuleHosEventMonitorModel> create(
      EldModule module,
      Provider<Application> applicationProvider,
      Provider<EldRuleMonitorModel> eldRuleMonitorModelProvider,
      Provider<EldEventBuilderModel> builderModelProvider,
      Provider<DriverModel> driverModelProvider,
      Provider<EldDataChangeModel> eldDataChangeModelProvider,
      Provider<CardModel> cardModelProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<ResourceResolverModel> resResolverProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    return new EldModule_ProvidesEldRuleHosEventMonitorModelFactory(module, applicationProvider, eldRuleMonitorModelProvider, builderModelProvider, driverModelProvider, eldDataChangeModelProvider, cardModelProvider, eldDataAccessProvider, resResolverProvider, schedulerProvider);
  }

  /**
   * Calls the module method with values the caller supplies. The result is not checked for null,
   * unlike in get().
   */
  public static EldRuleHosEventMonitorModel proxyProvidesEldRuleHosEventMonitorModel(
      EldModule instance,
      Application application,
      EldRuleMonitorModel eldRuleMonitorModel,
      EldEventBuilderModel builderModel,
      DriverModel driverModel,
      EldDataChangeModel eldDataChangeModel,
      CardModel cardModel,
      EldDataAccess eldDataAccess,
      ResourceResolverModel resourceResolverModel,
      SchedulerProvider schedulerProvider) {
    return instance.providesEldRuleHosEventMonitorModel(application, eldRuleMonitorModel, builderModel, driverModel, eldDataChangeModel, cardModel, eldDataAccess, resourceResolverModel, schedulerProvider);
  }
}
