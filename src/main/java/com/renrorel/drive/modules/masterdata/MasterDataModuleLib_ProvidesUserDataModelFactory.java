/*
 * Dagger factory that turns MasterDataModuleLib.providesUserDataModel into a Provider. get
 * resolves the application, the account model and the database factory from their providers at
 * call time and passes them to the module method. A null result fails with NullPointerException.
 * create is the static way to build the factory, and the proxy method calls the module directly
 * with dependencies already resolved.
 */
package com.renrorel.drive.modules.masterdata;

import android.app.Application;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.user.UserModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MasterDataModuleLib_ProvidesUserDataModelFactory implements Factory<UserModel> {
  private final MasterDataModuleLib module;

  private final Provider<Application> contextProvider;

  private final Provider<AccountModel> accountModelProvider;

  private final Provider<DatabaseFactory> databaseFactoryProvider;

  public MasterDataModuleLib_ProvidesUserDataModelFactory(MasterDataModuleLib module,
      Provider<Application> contextProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<DatabaseFactory> databaseFactoryProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.accountModelProvider = accountModelProvider;
    this.databaseFactoryProvider = databaseFactoryProvider;
  }

  @Override
  public UserModel get() {
    // Nothing is cached here, so each get re-queries the three providers and calls the module
    // method again.
    return Preconditions.checkNotNull(
        module.providesUserDataModel(
            contextProvider.get(), accountModelProvider.get(), databaseFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserModel> create(MasterDataModuleLib module,
      Provider<Application> contextProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<DatabaseFactory> databaseFactoryProvider) {
    return new MasterDataModuleLib_ProvidesUserDataModelFactory(
        module, contextProvider, accountModelProvider, databaseFactoryProvider);
  }

  /**
   * Unlike get, this skips the non-null check.
   */
  public static UserModel proxyProvidesUserDataModel(
      MasterDataModuleLib instance,
      Application context,
      AccountModel accountModel,
      DatabaseFactory databaseFactory) {
    return instance.providesUserDataModel(context, accountModel, databaseFactory);
  }
}
