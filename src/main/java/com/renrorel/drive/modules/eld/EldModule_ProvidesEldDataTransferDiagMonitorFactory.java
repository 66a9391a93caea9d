/*
 * Supplies the concrete EldDataTransferDiagMonitorImpl, not an interface, to the object graph.
 * Each get() resolves seven providers in declaration order, passes them to
 * EldModule.providesEldDataTransferDiagMonitor and rejects a null result with
 * NullPointerException. The constructor and create() only keep references.
 * proxyProvidesEldDataTransferDiagMonitor() reaches the same module method with caller-built
 * instances and skips the null check.
 */
package com.renrorel.drive.modules.eld;

import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataTransferModel;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.EldDataTransferDiagMonitorImpl;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvidesEldDataTransferDiagMonitorFactory implements
    Factory<EldDataTransferDiagMonitorImpl> {
  private final EldModule module;

  private final Provider<DatabaseFactory> databaseFactoryProvider;

  private final Provider<AccountModel> accountModelProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  /**
   * EldDataAccess also feeds every other factory in this package.
   */
  private final Provider<EldDataAccess> eldDataAccessProvider;

  private final Provider<CardModel> cardModelProvider;

  private final Provider<ResourceResolverModel> resourceResolverModelProvider;

  /**
   * Provides the EldDataTransferModel; the proxy method names the matching parameter
   * eldDataTransferModel.
   */
  private final Provider<EldDataTransferModel> dataTransfertModelProvider;

  /**
   * Only assigns the module and the seven providers; nothing is resolved until get().
   */
  public EldModule_ProvidesEldDataTransferDiagMonitorFactory(
      EldModule module, Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<CardModel> cardModelProvider,
      Provider<ResourceResolverModel> resourceResolverModelProvider,
      Provider<EldDataTransferModel> dataTransfertModelProvider) {
    this.module = module;
    this.databaseFactoryProvider = databaseFactoryProvider;
    this.accountModelProvider = accountModelProvider;
    this.schedulerProvider = schedulerProvider;
    this.eldDataAccessProvider = eldDataAccessProvider;
    this.cardModelProvider = cardModelProvider;
    this.resourceResolverModelProvider = resourceResolverModelProvider;
    this.dataTransfertModelProvider = dataTransfertModelProvider;
  }

  /**
   * One call makes seven provider get() calls, database factory first and data transfer model
   * last, before the single module call. If the fourth provider throws, the last three are never
   * asked.
   */
  @Override
  public EldDataTransferDiagMonitorImpl get() {
    // checkNotNull keeps a null monitor from entering the graph by throwing with the message
    // below.
    return Preconditions.checkNotNull(
        module.providesEldDataTransferDiagMonitor(
            databaseFactoryProvider.get(),
            accountModelProvider.get(),
            schedulerProvider.get(),
            eldDataAccessProvider.get(),
            cardModelProvider.get(),
            resourceResolverModelProvider.get(),
            dataTransfertModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Equivalent to the constructor; arguments must follow the constructor's order.
   */
  public static Factory<EldDataTransferDiagMonitorImpl> create(
      EldModule module,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<CardModel> cardModelProvider,
      Provider<ResourceResolverModel> resourceResolverModelProvider,
      Provider<EldDataTransferModel> dataTransfertModelProvider) {
    return new EldModule_ProvidesEldDataTransferDiagMonitorFactory(module, databaseFactoryProvider,
        accountModelProvider, schedulerProvider, eldDataAccessProvider, cardModelProvider,
        resourceResolverModelProvider, dataTransfertModelProvider);
  }

  /**
   * Takes finished instances, so no provider is called, and no null check is applied to the
   * module's result.
   */
  public static EldDataTransferDiagMonitorImpl proxyProvidesEldDataTransferDiagMonitor(
      EldModule instance,
      DatabaseFactory databaseFactory,
      AccountModel accountModel,
      SchedulerProvider schedulerProvider,
      EldDataAccess eldDataAccess,
      CardModel cardModel,
      ResourceResolverModel resourceResolverModel,
      EldDataTransferModel eldDataTransferModel) {
    return instance.providesEldDataTransferDiagMonitor(databaseFactory, accountModel, schedulerProvider, eldDataAccess, cardModel, resourceResolverModel, eldDataTransferModel);
  }
}
