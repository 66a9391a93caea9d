/*
 * Dagger factory for MasterDataModuleLib.providesUserRestClient. get pulls the service directory,
 * the token provider and the account model from their providers and passes them in that order. A
 * null result throws NullPointerException with the message shown. Because the binding is unscoped,
 * each get yields a new UserRestClient. create wraps construction, and the proxy calls the module
 * directly.
 */
package com.renrorel.drive.modules.masterdata;

import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.masterdata.sync.UserRestClient;
import com.norlebex.drive.modules.account.AccountModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MasterDataModuleLib_ProvidesUserRestClientFactory implements Factory<UserRestClient> {
  private final MasterDataModuleLib module;

  private final Provider<Core360ServiceDirectory> serviceDirectoryProvider;

  /**
   * Holds a Provider of Core360TokenProvider, not the token provider itself; get unwraps it before
   * the module call.
   */
  private final Provider<Core360TokenProvider> tokenProvider;

  private final Provider<AccountModel> accountModelProvider;

  public MasterDataModuleLib_ProvidesUserRestClientFactory(MasterDataModuleLib module,
      Provider<Core360ServiceDirectory> serviceDirectoryProvider,
      Provider<Core360TokenProvider> tokenProvider,
      Provider<AccountModel> accountModelProvider) {
    this.module = module;
    this.serviceDirectoryProvider = serviceDirectoryProvider;
    this.tokenProvider = tokenProvider;
    this.accountModelProvider = accountModelProvider;
  }

  @Override
  public UserRestClient get() {
    return Preconditions.checkNotNull(
        module.providesUserRestClient(
            serviceDirectoryProvider.get(), tokenProvider.get(), accountModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserRestClient> create(MasterDataModuleLib module,
      Provider<Core360ServiceDirectory> serviceDirectoryProvider,
      Provider<Core360TokenProvider> tokenProvider,
      Provider<AccountModel> accountModelProvider) {
    return new MasterDataModuleLib_ProvidesUserRestClientFactory(
        module, serviceDirectoryProvider, tokenProvider, accountModelProvider);
  }

  /**
   * Bypasses the providers and the null check, taking dependencies that are already resolved.
   */
  public static UserRestClient proxyProvidesUserRestClient(
      MasterDataModuleLib instance,
      Core360ServiceDirectory serviceDirectory,
      Core360TokenProvider tokenProvider,
      AccountModel accountModel) {
    return instance.providesUserRestClient(serviceDirectory, tokenProvider, accountModel);
  }
}
