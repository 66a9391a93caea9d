/*
 * Builds an EldContextDataAccess for the object graph. Each get() resolves eight providers in
 * declaration order, hands the results to EldModule.providesEldContextDAtaAccess and rejects a
 * null result. The constructor and the static create() only store references.
 * proxyProvidesEldContextDAtaAccess() reaches the same module method with caller-supplied
 * instances and no null check.
 */
package com.renrorel.drive.modules.eld;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.models.EldContextDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataChangeModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvidesEldContextDAtaAccessFactory implements Factory<EldContextDataAccess> {
  private final EldModule module;

  private final Provider<DriverModel> driverModelProvider;

  private final Provider<UserModel> userModelProvider;

  private final Provider<AccountModel> accountModelProvider;

  private final Provider<EldDataAccess> eldDataAccessProvider;

  /**
   * KeyValueStoreModel is an input here that the certification factory does not take directly.
   */
  private final Provider<KeyValueStoreModel> keyValueStoreModelProvider;

  private final Provider<DatabaseFactory> databaseFactoryProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  /**
   * EldDataChangeModel is also an input of the certification factory, and the EldContextDataAccess
   * built here is itself one of that factory's inputs.
   */
  private final Provider<EldDataChangeModel> eldDataChangeModelProvider;

  /**
   * Only assigns the module and the eight providers; none of the providers is called until get().
   */
  public EldModule_ProvidesEldContextDAtaAccessFactory(
      EldModule module,
      Provider<DriverModel> driverModelProvider,
      Provider<UserModel> userModelProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<KeyValueStoreModel> keyValueStoreModelProvider,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<EldDataChangeModel> eldDataChangeModelProvider) {
    this.module = module;
    this.driverModelProvider = driverModelProvider;
    this.userModelProvider = userModelProvider;
    this.accountModelProvider = accountModelProvider;
    this.eldDataAccessProvider = eldDataAccessProvider;
    this.keyValueStoreModelProvider = keyValueStoreModelProvider;
    this.databaseFactoryProvider = databaseFactoryProvider;
    this.schedulerProvider = schedulerProvider;
    this.eldDataChangeModelProvider = eldDataChangeModelProvider;
  }

  /**
   * Every call asks all eight providers again, driver model first and data change model last, then
   * makes one module call. A provider that throws stops the sequence before the module runs.
   */
  @Override
  public EldContextDataAccess get() {
    // A null from providesEldContextDAtaAccess becomes a NullPointerException with the message
    // below, instead of reaching the caller.
    return Preconditions.checkNotNull(
        module.providesEldContextDAtaAccess(
            driverModelProvider.get(),
            userModelProvider.get(),
            accountModelProvider.get(), 
            eldDataAccessProvider.get(),
            keyValueStoreModelProvider.get(),
            databaseFactoryProvider.get(),
            schedulerProvider.get(),
            eldDataChangeModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same as calling the constructor; the providers must be passed in the order the constructor
   * declares.
   */
  public static Factory<EldContextDataAccess> create(
      EldModule module,
      Provider<DriverModel> driverModelProvider,
      Provider<UserModel> userModelProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<EldDataAccess> eldDataAccessProvider,
      Provider<KeyValueStoreModel> keyValueStoreModelProvider,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<EldDataChangeModel> eldDataChangeModelProvider) {
    return new EldModule_ProvidesEldContextDAtaAccessFactory(module, driverModelProvider,
        userModelProvider, accountModelProvider, eldDataAccessProvider, keyValueStoreModelProvider,
        databaseFactoryProvider, schedulerProvider, eldDataChangeModelProvider);
  }

  /**
   * Direct call with ready instances: no provider is resolved and no null check is applied.
   */
  public static EldContextDataAccess proxyProvidesEldContextDAtaAccess(
      EldModule instance,
      DriverModel driverModel,
      UserModel userModel,
      AccountModel accountModel,
      EldDataAccess eldDataAccess,
      KeyValueStoreModel keyValueStoreModel,
      DatabaseFactory databaseFactory,
      SchedulerProvider schedulerProvider,
      EldDataChangeModel eldDataChangeModel) {
    return instance.providesEldContextDAtaAccess(driverModel, userModel, accountModel, eldDataAccess, keyValueStoreModel, databaseFactory, schedulerProvider, eldDataChangeModel);
  }
}
