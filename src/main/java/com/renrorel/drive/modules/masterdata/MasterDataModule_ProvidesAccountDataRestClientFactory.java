/*
 * Supplies an AccountRestClient by resolving a Core360ServiceDirectory, a Core360TokenProvider and
 * an AccountModel, then passing them to MasterDataModule.providesAccountDataRestClient. Each get()
 * resolves all three providers again and throws on a null result. The static proxy takes ready
 * values and applies no null check.
 */
package com.renrorel.drive.modules.masterdata;

import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.masterdata.sync.AccountRestClient;
import com.norlebex.drive.modules.account.AccountModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MasterDataModule_ProvidesAccountDataRestClientFactory implements Factory<AccountRestClient> {
  /**
   * Instance of MasterDataModule, a different type from the MasterDataModuleSync used by the Sync
   * factories in this package. Its providesAccountDataRestClient takes the same three parameter
   * types as the Sync vehicle client method.
   */
  private final MasterDataModule module;

  private final Provider<Core360ServiceDirectory> serviceDirectoryProvider;

  private final Provider<Core360TokenProvider> tokenProvider;

  private final Provider<AccountModel> accountModelProvider;

  public MasterDataModule_ProvidesAccountDataRestClientFactory(
      MasterDataModule module,
      Provider<Core360ServiceDirectory> serviceDirectoryProvider,
      Provider<Core360TokenProvider> tokenProvider,
      Provider<AccountModel> accountModelProvider) {
    this.module = module;
    this.serviceDirectoryProvider = serviceDirectoryProvider;
    this.tokenProvider = tokenProvider;
    this.accountModelProvider = accountModelProvider;
  }

  /**
   * The providers are resolved in parameter order, so one that throws stops the call before the
   * module runs. A null return becomes a NullPointerException with the message below.
   */
  @Override
  public AccountRestClient get() {
    return Preconditions.checkNotNull(
        module.providesAccountDataRestClient(
            serviceDirectoryProvider.get(),
            tokenProvider.get(),
            accountModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AccountRestClient> create(
      MasterDataModule module,
      Provider<Core360ServiceDirectory> serviceDirectoryProvider,
      Provider<Core360TokenProvider> tokenProvider,
      Provider<AccountModel> accountModelProvider) {
    return new MasterDataModule_ProvidesAccountDataRestClientFactory(module, serviceDirectoryProvider, tokenProvider, accountModelProvider);
  }

  /** Proxies {@link MasterDataModule#providesAccountDataRestClient(Core360ServiceDirectory, Core360TokenProvider, AccountModel)}. */
  public static AccountRestClient proxyProvidesAccountDataRestClient(
      MasterDataModule instance,
      Core360ServiceDirectory serviceDirectory,
      Core360TokenProvider tokenProvider,
      AccountModel accountModel) {
    // Returns the module's result without the null check that get() performs.
    return instance.providesAccountDataRestClient(serviceDirectory, tokenProvider, accountModel);
  }
}
