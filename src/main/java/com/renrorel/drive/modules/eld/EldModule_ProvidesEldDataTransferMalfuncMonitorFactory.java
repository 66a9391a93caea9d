/*
 * Supplies EldDataTransferMalfuncMonitorImpl instances to Dagger by forwarding to
 * EldModule.providesEldDataTransferMalfuncMonitor. The constructor or create stores the module and
 * seven Providers, and each get() pulls one value from every Provider in the module method's
 * parameter order and passes them in. The factory keeps no built monitor, so every get() runs the
 * module method again, and any sharing of instances depends on how the Providers and module are
 * bound. The static proxy lets callers that already hold the seven values reach the module method
 * without the Providers.
 */
package com.renrorel.drive.modules.eld;

import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataTransferModel;
import com.renrorel.drive.modules.eld.models.monitor.malfunctions.EldDataTransferMalfuncMonitorImpl;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvidesEldDataTransferMalfuncMonitorFactory implements Factory<EldDataTransferMalfuncMonitorImpl> {
  /**
   * Module whose provides method builds the monitor; it is not null-checked here, so a null module
   * fails with NullPointerException on the first get().
   */
  private final EldModule module;

  private final Provider<DatabaseFactory> databaseFactoryProvider;

  private final Provider<AccountModel> accountModelProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<EldDataAccess> eldDataAccessProvider;

  private final Provider<CardModel> cardModelProvider;

  private final Provider<ResourceResolverModel> resourceResolverModelProvider;

  /**
   * Last of the seven dependencies; it must stay last to match the module method's final
   * parameter.
   */
  private final Provider<EldDataTransferModel> dataTransfertModelProvider;

  public EldModule_ProvidesEldDataTransferMalfuncMonitorFactory(
      EldModule module,
      Provider<DatabaseFactory> databaseFactoryProvider,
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

  @Override
  public EldDataTransferMalfuncMonitorImpl get() {
    // Providers are read left to right, so a Provider that throws stops the later ones from being
    // asked; a null result from the module becomes a NullPointerException carrying the message
    // below instead of reaching the injection site.
    return Preconditions.checkNotNull(
        module.providesEldDataTransferMalfuncMonitor(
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
   * Static counterpart of the constructor with the same parameter order; it wraps the Providers
   * without calling any of them, so nothing is built until get().
   */
  public static Factory<EldDataTransferMalfuncMonitorImpl> create(
      EldModule module,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<CardModel> cardModelProvider,
      Provider<ResourceResolverModel> resourceResolverModelProvider,
      Provider<EldDataTransferModel> dataTransfertModelProvider) {
    return new EldModule_ProvidesEldDataTransferMalfuncMonitorFactory(module, databaseFactoryProvider, accountModelProvider, schedulerProvider, eldDataAccessProvider, cardModelProvider, resourceResolverModelProvider, dataTransfertModelProvider);
  }

  /** Proxies {@link EldModule#providesEldDataTransferMalfuncMonitor(DatabaseFactory, AccountModel, SchedulerProvider, EldDataAccess, CardModel, ResourceResolverModel, EldDataTransferModel)}. */
  public static EldDataTransferMalfuncMonitorImpl proxyProvidesEldDataTransferMalfuncMonitor(
      EldModule instance, 
      DatabaseFactory databaseFactory, 
      AccountModel accountModel, 
      SchedulerProvider schedulerProvider, 
      EldDataAccess eldDataAccess, 
      CardModel cardModel, 
      ResourceResolverModel resourceResolverModel, 
      EldDataTransferModel eldDataTransferModel) {
    // Unlike get(), this path applies no null check, so whatever the module returns, null
    // included, is handed straight back.
    return instance.providesEldDataTransferMalfuncMonitor(databaseFactory, accountModel, schedulerProvider, eldDataAccess, cardModel, resourceResolverModel, eldDataTransferModel);
  }
}
