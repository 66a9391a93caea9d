/*
 * Wraps EldModuleLib.providesEldEventRestClient in Dagger's Factory interface. It holds the module
 * and providers for the service directory, the token provider and the account model. Each get()
 * resolves them in that order, asks the module for a new EldEventRestClient and throws if the
 * module returns null.
 */
package com.renrorel.drive.modules.eld;

import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.eld.sync.EldEventRestClient;
import com.norlebex.drive.modules.account.AccountModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModuleLib_ProvidesEldEventRestClientFactory implements Factory<EldEventRestClient> {
  /**
   * Every client this factory returns is built by this module instance.
   */
  private final EldModuleLib module;

  private final Provider<Core360ServiceDirectory> serviceDirectoryProvider;

  private final Provider<Core360TokenProvider> tokenProvider;

  private final Provider<AccountModel> accountModelProvider;

  /**
   * Saves the module and the providers only. None of the providers is invoked until get() is
   * called.
   */
  public EldModuleLib_ProvidesEldEventRestClientFactory(EldModuleLib module,
      Provider<Core360ServiceDirectory> serviceDirectoryProvider,
      Provider<Core360TokenProvider> tokenProvider,
      Provider<AccountModel> accountModelProvider) {
    this.module = module;
    this.serviceDirectoryProvider = serviceDirectoryProvider;
    this.tokenProvider = tokenProvider;
    this.accountModelProvider = accountModelProvider;
  }

  /**
   * Arguments are evaluated left to right, so a failure in the token provider stops the account
   * model from being resolved. No instance is kept between calls, so each call builds a separate
   * client, which matches the unscoped method in EldModuleLib.
   */
  @Override
  public EldEventRestClient get() {
    // A null from the module becomes a NullPointerException carrying this message, so a missing
    // client is never injected silently.
    return Preconditions.checkNotNull(module.providesEldEventRestClient(serviceDirectoryProvider.get(), tokenProvider.get(), accountModelProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same as the constructor, with the parameters in the same order.
   */
  public static Factory<EldEventRestClient> create(EldModuleLib module,
      Provider<Core360ServiceDirectory> serviceDirectoryProvider,
      Provider<Core360TokenProvider> tokenProvider,
      Provider<AccountModel> accountModelProvider) {
    return new EldModuleLib_ProvidesEldEventRestClientFactory(module, serviceDirectoryProvider, tokenProvider, accountModelProvider);
  }

  /**
   * Proxies {@link EldModuleLib#providesEldEventRestClient(Core360ServiceDirectory,
   * Core360TokenProvider, AccountModel)}.
   */
  public static EldEventRestClient proxyProvidesEldEventRestClient(EldModuleLib instance,
      Core360ServiceDirectory serviceDirectory, Core360TokenProvider tokenProvider,
      AccountModel accountModel) {
    // Calls the module directly, with no providers and no null check on the result.
    return instance.providesEldEventRestClient(serviceDirectory, tokenProvider, accountModel);
  }
}
