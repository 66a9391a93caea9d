/*
 * Produces a ShipmentModel for Dagger by resolving ten dependencies, among them the Application,
 * driver, account, assignment and card models and ELD data-access objects, and passing them to
 * EldModule.providesShipmentModel. The providers are stored once at construction. get() resolves
 * them all on every call and throws if the module returns null. create is the static equivalent of
 * the constructor. The proxy method calls the module method directly with supplied objects and
 * returns its result unchecked.
 */
package com.renrorel.drive.modules.eld;

import android.app.Application;

import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.eld.models.EldContextDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldEventBuilderModel;
import com.renrorel.drive.modules.eld.models.ShipmentModel;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.user.DriverModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvidesShipmentModelFactory implements Factory<ShipmentModel> {
  /**
   * Module that performs the actual ShipmentModel construction; this class only collects its
   * arguments.
   */
  private final EldModule module;

  /**
   * Supplies the Application, which is passed as the first argument of providesShipmentModel.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<DriverModel> driverModelProvider;

  private final Provider<AccountModel> accountModelProvider;

  private final Provider<ResourceResolverModel> resourceResolverModelProvider;

  private final Provider<EldDataAccess> eldDataAccessProvider;

  private final Provider<AssignmentModel> assignmentModelProvider;

  private final Provider<EldEventBuilderModel> eldEventBuilderProvider;

  private final Provider<EldContextDataAccess> eldCtxDataAccessProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<CardModel> cardModelProvider;

  /**
   * Keeps each provider reference without resolving it, so dependencies are built lazily when
   * get() runs. Null references are not checked here.
   */
  public EldModule_ProvidesShipmentModelFactory(EldModule module,
      Provider<Application> applicationProvider, Provider<DriverModel> driverModelProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<ResourceResolverModel> resourceResolverModelProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<AssignmentModel> assignmentModelProvider,
      Provider<EldEventBuilderModel> eldEventBuilderProvider,
      Provider<EldContextDataAccess> eldCtxDataAccessProvider,
      Provider<SchedulerProvider> schedulerProvider, Provider<CardModel> cardModelProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.driverModelProvider = driverModelProvider;
    this.accountModelProvider = accountModelProvider;
    this.resourceResolverModelProvider = resourceResolverModelProvider;
    this.eldDataAccessProvider = eldDataAccessProvider;
    this.assignmentModelProvider = assignmentModelProvider;
    this.eldEventBuilderProvider = eldEventBuilderProvider;
    this.eldCtxDataAccessProvider = eldCtxDataAccessProvider;
    this.schedulerProvider = schedulerProvider;
    this.cardModelProvider = cardModelProvider;
  }

  /**
   * No result is cached, so each call resolves all ten providers and invokes the module method
   * again.
   */
  @Override
  public ShipmentModel get() {
    // Providers run in the listed order. For example, if resourceResolverModelProvider, the
    // fourth, throws, the first three have already run, the last six have not, and no
    // ShipmentModel is built. The order must match providesShipmentModel's parameters. A null
    // result is turned into a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.providesShipmentModel(applicationProvider.get(), driverModelProvider.get(), accountModelProvider.get(), resourceResolverModelProvider.get(), eldDataAccessProvider.get(), assignmentModelProvider.get(), eldEventBuilderProvider.get(), eldCtxDataAccessProvider.get(), schedulerProvider.get(), cardModelProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static factory method with the same ten providers in the same order as the constructor; it
   * exposes the result only through the Factory interface.
   */
  public static Factory<ShipmentModel> create(EldModule module,
      Provider<Application> applicationProvider, Provider<DriverModel> driverModelProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<ResourceResolverModel> resourceResolverModelProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<AssignmentModel> assignmentModelProvider,
      Provider<EldEventBuilderModel> eldEventBuilderProvider,
      Provider<EldContextDataAccess> eldCtxDataAccessProvider,
      Provider<SchedulerProvider> schedulerProvider, Provider<CardModel> cardModelProvider) {
    return new EldModule_ProvidesShipmentModelFactory(module, applicationProvider, driverModelProvider, accountModelProvider, resourceResolverModelProvider, eldDataAccessProvider, assignmentModelProvider, eldEventBuilderProvider, eldCtxDataAccessProvider, schedulerProvider, cardModelProvider);
  }

  /** Proxies {@link EldModule#providesShipmentModel(Application, DriverModel, AccountModel, ResourceResolverModel, EldDataAccess, AssignmentModel, EldEventBuilderModel, EldContextDataAccess, SchedulerProvider, CardModel)} */
  public static ShipmentModel proxyProvidesShipmentModel(EldModule instance, Application application,
      DriverModel driverModel, AccountModel accountModel, ResourceResolverModel resResolver,
      EldDataAccess eldDataAccess, AssignmentModel assignmentModel,
      EldEventBuilderModel eldEventBuilder, EldContextDataAccess eldCtxDataAccess,
      SchedulerProvider schedulerProvider, CardModel cardModel) {
    // Calls the module method with the given objects and returns its result unchecked, so a null
    // passes through here, whereas get() would throw.
    return instance.providesShipmentModel(application, driverModel, accountModel, resResolver, eldDataAccess, assignmentModel, eldEventBuilder, eldCtxDataAccess, schedulerProvider, cardModel);
  }
}
