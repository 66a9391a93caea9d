/*
 * Exposes EldModuleLib.providesEldRuleSetRestClient as a Dagger Factory for EldRuleSetRestClient.
 * It stores the module plus providers for the service directory, the token provider and the
 * account model. Each get() resolves all three in argument order, builds a fresh client through
 * the module and throws NullPointerException if the module returns null.
 */
package com.renrorel.drive.modules.eld;

import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.eld.sync.EldRuleSetRestClient;
import com.norlebex.drive.modules.account.AccountModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModuleLib_ProvidesEldRuleSetRestClientFactory implements Factory<EldRuleSetRestClient> {
  /**
   * Construction is delegated to this module instance on each call.
   */
  private final EldModuleLib module;

  private final Provider<Core360ServiceDirectory> serviceDirectoryProvider;

  private final Provider<Core360TokenProvider> tokenProvider;

  private final Provider<AccountModel> accountModelProvider;

  /**
   * Assigns the fields only. Dependencies stay unresolved until get() asks for them.
   */
  public EldModuleLib_ProvidesEldRuleSetRestClientFactory(EldModuleLib module,
      Provider<Core360ServiceDirectory> serviceDirectoryProvider,
      Provider<Core360TokenProvider> tokenProvider,
      Provider<AccountModel> accountModelProvider) {
    this.module = module;
    this.serviceDirectoryProvider = serviceDirectoryProvider;
    this.tokenProvider = tokenProvider;
    this.accountModelProvider = accountModelProvider;
  }

  /**
   * If the service directory provider throws, the token provider and account model are never
   * asked, because Java evaluates arguments left to right. No instance is retained, so every call
   * creates a new rule-set client.
   */
  @Override
  public EldRuleSetRestClient get() {
    // This message goes with the NullPointerException raised when the module returns null.
    return Preconditions.checkNotNull(module.providesEldRuleSetRestClient(serviceDirectoryProvider.get(), tokenProvider.get(), accountModelProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Builds the factory exactly as the constructor does, taking its arguments in the same order.
   */
  public static Factory<EldRuleSetRestClient> create(EldModuleLib module,
      Provider<Core360ServiceDirectory> serviceDirectoryProvider,
      Provider<Core360TokenProvider> tokenProvider,
      Provider<AccountModel> accountModelProvider) {
    return new EldModuleLib_ProvidesEldRuleSetRestClientFactory(module, serviceDirectoryProvider, tokenProvider, accountModelProvider);
  }

  /**
   * Proxies {@link EldModuleLib#providesEldRuleSetRestClient(Core360ServiceDirectory,
   * Core360TokenProvider, AccountModel)}.
   */
  public static EldRuleSetRestClient proxyProvidesEldRuleSetRestClient(EldModuleLib instance,
      Core360ServiceDirectory serviceDirectory, Core360TokenProvider tokenProvider,
      AccountModel accountModel) {
    // Calls the module with caller-supplied values and applies no null check to what it returns.
    return instance.providesEldRuleSetRestClient(serviceDirectory, tokenProvider, accountModel);
  }
}
