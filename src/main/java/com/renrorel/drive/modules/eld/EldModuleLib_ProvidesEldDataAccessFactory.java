/*
 * Adapts EldModuleLib.providesEldDataAccess to Dagger's Factory interface so that an EldDataAccess
 * can be built on demand. The factory keeps the module instance and one Provider per parameter.
 * Nothing is resolved when the factory is constructed. Each get() pulls all five dependencies,
 * passes them to the module and rejects a null result. create() is a static shortcut for the
 * constructor. The proxy method makes the same module call with arguments the caller has already
 * resolved.
 */
package com.renrorel.drive.modules.eld;

import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.user.UserModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModuleLib_ProvidesEldDataAccessFactory implements Factory<EldDataAccess> {
  /**
   * The module whose providesEldDataAccess method does the actual construction. Any state that
   * module instance holds is shared by every get() call.
   */
  private final EldModuleLib module;

  private final Provider<UserModel> userModelProvider;

  private final Provider<AccountModel> accountModelProvider;

  private final Provider<DatabaseFactory> databaseFactoryProvider;

  private final Provider<KeyValueStoreModel> keyValueStoreModelProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  /**
   * Only stores the providers and resolves none of them. An unsatisfiable dependency therefore
   * surfaces at the first get(), not here.
   */
  public EldModuleLib_ProvidesEldDataAccessFactory(EldModuleLib module,
      Provider<UserModel> userModelProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<KeyValueStoreModel> keyValueStoreModelProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    this.module = module;
    this.userModelProvider = userModelProvider;
    this.accountModelProvider = accountModelProvider;
    this.databaseFactoryProvider = databaseFactoryProvider;
    this.keyValueStoreModelProvider = keyValueStoreModelProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public EldDataAccess get() {
    // If the module returns null, this throws NullPointerException with the message below instead
    // of handing null to the caller.
    return Preconditions.checkNotNull(module.providesEldDataAccess(userModelProvider.get(), accountModelProvider.get(), databaseFactoryProvider.get(), keyValueStoreModelProvider.get(), schedulerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Equivalent to calling the constructor. The arguments follow the order of the module method's
   * parameters.
   */
  public static Factory<EldDataAccess> create(EldModuleLib module,
      Provider<UserModel> userModelProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<DatabaseFactory> databaseFactoryProvider,
      Provider<KeyValueStoreModel> keyValueStoreModelProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    return new EldModuleLib_ProvidesEldDataAccessFactory(module, userModelProvider, accountModelProvider, databaseFactoryProvider, keyValueStoreModelProvider, schedulerProvider);
  }

  /**
   * Proxies {@link EldModuleLib#providesEldDataAccess(UserModel,
   * AccountModel, DatabaseFactory, KeyValueStoreModel, SchedulerProvider)}.
   */
  public static EldDataAccess proxyProvidesEldDataAccess(EldModuleLib instance,
      UserModel userModel, AccountModel accountModel, DatabaseFactory databaseFactory,
      KeyValueStoreModel keyValueStoreModel, SchedulerProvider schedulerProvider) {
    // Unlike get(), this applies no null check, so a null from the module reaches the caller
    // unchanged.
    return instance.providesEldDataAccess(userModel, accountModel, databaseFactory, keyValueStoreModel, schedulerProvider);
  }
}
