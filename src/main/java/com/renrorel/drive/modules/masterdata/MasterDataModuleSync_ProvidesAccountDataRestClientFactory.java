/*
 * Dagger factory for MasterDataModuleSync.providesAccountDataRestClient. get resolves the service
 * directory, the token provider and the account model, then calls the module. That call also casts
 * the model to AccountModelImpl and passes it the new client. Each get therefore has a side effect
 * on the shared account model as well as returning a client. A null result throws
 * NullPointerException. create builds the factory, and the proxy calls the module directly.
 */
package com.renrorel.drive.modules.masterdata;

import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.masterdata.sync.AccountRestClient;
import com.norlebex.drive.modules.account.AccountModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MasterDataModuleSync_ProvidesAccountDataRestClientFactory implements Factory<AccountRestClient> {
  private final MasterDataModuleSync module;

  private final Provider<Core360ServiceDirectory> serviceDirectoryProvider;

  /**
   * Holds a Provider of Core360TokenProvider; get unwraps it.
   */
  private final Provider<Core360TokenProvider> tokenProvider;

  private final Provider<AccountModel> accountModelProvider;

  public MasterDataModuleSync_ProvidesAccountDataRestClientFactory(MasterDataModuleSync module,
      Provider<Core360ServiceDirectory> serviceDirectoryProvider,
      Provider<Core360TokenProvider> tokenProvider,
      Provider<AccountModel> accountModelProvider) {
    this.module = module;
    this.serviceDirectoryProvider = serviceDirectoryProvider;
    this.tokenProvider = tokenProvider;
    this.accountModelProvider = accountModelProvider;
  }

  @Override
  public AccountRestClient get() {
    // The order of the provider calls matches the module's parameters.
    return Preconditions.checkNotNull(
        module.providesAccountDataRestClient(
            serviceDirectoryProvider.get(), tokenProvider.get(), accountModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AccountRestClient> create(MasterDataModuleSync module,
      Provider<Core360ServiceDirectory> serviceDirectoryProvider,
      Provider<Core360TokenProvider> tokenProvider,
      Provider<AccountModel> accountModelProvider) {
    return new MasterDataModuleSync_ProvidesAccountDataRestClientFactory(
        module, serviceDirectoryProvider, tokenProvider, accountModelProvider);
  }

  /**
   * Skips the non-null check but keeps the module's side effect of setting the client on the
   * model.
   */
  public static AccountRestClient proxyProvidesAccountDataRestClient(
      MasterDataModuleSync instance,
      Core360ServiceDirectory serviceDirectory,
      Core360TokenProvider tokenProvider,
      AccountModel model) {
    return instance.providesAccountDataRestClient(serviceDirectory, tokenProvider, model);
  }
}
