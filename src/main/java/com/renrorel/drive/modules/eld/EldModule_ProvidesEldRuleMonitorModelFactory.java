/*
 * Supplies EldRuleMonitorModel instances to a Dagger graph by handing twelve collaborators, each
 * taken from its own javax.inject Provider, to EldModule.providesEldRuleMonitorModel. The
 * constructor, or the static create method, only stores the module and the providers. Every get
 * call then resolves all twelve providers afresh, in parameter order, and rejects a null result.
 * The static proxy method makes the same module call with ready-made instances and skips the null
 * check. The factory keeps no built model, so any reuse of an instance depends on how the
 * surrounding component wraps this factory.
 */
package com.renrorel.drive.modules.eld;

import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataChangeModel;
import com.renrorel.drive.modules.eld.models.monitor.rules.EldRuleMonitorModel;
import com.renrorel.drive.modules.eld.models.rules.EldRuleModel;
import com.renrorel.drive.modules.push.PushObservable;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.system.ScreenModel;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvidesEldRuleMonitorModelFactory implements Factory<EldRuleMonitorModel> {
  /**
   * The module whose providesEldRuleMonitorModel method does the actual construction; neither get
   * nor the proxy builds the model itself, so a change to how the model is made belongs in that
   * method.
   */
  private final EldModule module;

  /**
   * Each Provider field from here down is asked for a value on every get call, and none of the
   * resolved objects is cached here; whether two calls see the same SyncModuleClient or a new one
   * depends entirely on the Provider passed in.
   */
  private final Provider<SyncModuleClient> syncModuleClientProvider;

  private final Provider<DriverModel> driverModelProvider;

  private final Provider<AccountModel> accountModelProvider;

  private final Provider<CardModel> cardModelProvider;

  private final Provider<ScreenModel> screenModelProvider;

  private final Provider<ResourceResolverModel> resResolverProvider;

  private final Provider<PushObservable> pushObservableProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<UserModel> userModelProvider;

  private final Provider<EldDataAccess> eldDataAccessProvider;

  private final Provider<EldRuleModel> eldRuleModelProvider;

  private final Provider<EldDataChangeModel> eldDataChangeModelProvider;

  /**
   * Only stores references and invokes no provider, so dependencies are not built until get runs.
   * Null arguments are not checked here; a null provider would only fail, with a
   * NullPointerException, on the first get.
   */
  public EldModule_ProvidesEldRuleMonitorModelFactory(
      EldModule module,
      Provider<SyncModuleClient> syncModuleClientProvider,
      Provider<DriverModel> driverModelProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<CardModel> cardModelProvider,
      Provider<ScreenModel> screenModelProvider,
      Provider<ResourceResolverModel> resResolverProvider,
      Provider<PushObservable> pushObservableProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<UserModel> userModelProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<EldRuleModel> eldRuleModelProvider,
      Provider<EldDataChangeModel> eldDataChangeModelProvider) {
    this.module = module;
    this.syncModuleClientProvider = syncModuleClientProvider;
    this.driverModelProvider = driverModelProvider;
    this.accountModelProvider = accountModelProvider;
    this.cardModelProvider = cardModelProvider;
    this.screenModelProvider = screenModelProvider;
    this.resResolverProvider = resResolverProvider;
    this.pushObservableProvider = pushObservableProvider;
    this.schedulerProvider = schedulerProvider;
    this.userModelProvider = userModelProvider;
    this.eldDataAccessProvider = eldDataAccessProvider;
    this.eldRuleModelProvider = eldRuleModelProvider;
    this.eldDataChangeModelProvider = eldDataChangeModelProvider;
  }

  @Override
  public EldRuleMonitorModel get() {
    // Java evaluates arguments left to right, so the providers run in the listed order, sync
    // client first and data change model last. An exception from any of them stops the call before
    // the later providers are touched. If the module method returns null, checkNotNull throws a
    // NullPointerException carrying the message below instead of passing null to a dependent.
    return Preconditions.checkNotNull(
        module.providesEldRuleMonitorModel(
            syncModuleClientProvider.get(),
            driverModelProvider.get(),
            accountModelProvider.get(),
            cardModelProvider.get(),
            screenModelProvider.get(),
            resResolverProvider.get(),
            pushObservableProvider.get(),
            schedulerProvider.get(),
            userModelProvider.get(),
            eldDataAccessProvider.get(),
            eldRuleModelProvider.get(),
            eldDataChangeModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static counterpart of the constructor with the same twelve arguments in the same order. It
   * returns the object typed as the Factory interface, so callers depend only on get.
   */
  public static Factory<EldRuleMonitorModel> create(
      EldModule module,
      Provider<SyncModuleClient> syncModuleClientProvider,
      Provider<DriverModel> driverModelProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<CardModel> cardModelProvider,
      Provider<ScreenModel> screenModelProvider,
      Provider<ResourceResolverModel> resResolverProvider,
      Provider<PushObservable> pushObservableProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<UserModel> userModelProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<EldRuleModel> eldRuleModelProvider,
      Provider<EldDataChangeModel> eldDataChangeModelProvider) {
    return new EldModule_ProvidesEldRuleMonitorModelFactory(
        module,
        syncModuleClientProvider,
        driverModelProvider,
        accountModelProvider,
        cardModelProvider,
        screenModelProvider,
        resResolverProvider,
        pushObservableProvider,
        schedulerProvider,
        userModelProvider,
        eldDataAccessProvider,
        eldRuleModelProvider,
        eldDataChangeModelProvider);
  }

  /** Proxies a call to a {@link EldModule#providesEldRuleMonitorModel(SyncModuleClient, DriverModel, AccountModel, CardModel, ScreenModel, ResourceResolverModel, PushObservable, SchedulerProvider, UserModel, EldDataAccess, EldRuleModel, EldDataChangeModel) } method with multiple parameters. */
  public static EldRuleMonitorModel proxyProvidesEldRuleMonitorModel(
      EldModule module,
      SyncModuleClient syncModuleClient,
      DriverModel driverModel,
      AccountModel accountModel,
      CardModel cardModel,
      ScreenModel screenModel,
      ResourceResolverModel resResolverModel,
      PushObservable pushObservable,
      SchedulerProvider schedulerProvider,
      UserModel userModel,
      EldDataAccess eldDataAccess,
      EldRuleModel eldRuleModel,
      EldDataChangeModel eldDataChangeModel) {
    // Unlike get, this path has no null check: a null from the module reaches the caller
    // unchanged. The arguments must already be built and must be given in the order the module
    // method declares.
    return module.providesEldRuleMonitorModel(
        syncModuleClient,
        driverModel,
        accountModel,
        cardModel,
        screenModel,
        resResolverModel,
        pushObservable,
        schedulerProvider,
        userModel,
        eldDataAccess,
        eldRuleModel,
        eldDataChangeModel);
  }
}
