/*
 * Wraps EldModuleLib.providesEldEventDayRestClient as a Dagger Factory. It stores the module
 * together with providers for the service directory, the token provider and the account model. On
 * each get() it resolves those three, builds a fresh EldEventDayRestClient through the module and
 * refuses a null result.
 */
package com.renrorel.drive.modules.eld;

import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.eld.sync.EldEventDayRestClient;
import com.norlebex.drive.modules.account.AccountModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModuleLib_ProvidesEldEventDayRestClientFactory implements Factory<EldEventDayRestClient> {
  /**
   * The module instance that holds the real construction logic. get() and the proxy both delegate
   * to it.
   */
  private final EldModuleLib module;

  private final Provider<Core360ServiceDirectory> serviceDirectoryProvider;

  private final Provider<Core360TokenProvider> tokenProvider;

  private final Provider<AccountModel> accountModelProvider;

  /**
   * Stores the three providers without calling them, so no dependency is created until get() runs.
   */
  public EldModuleLib_ProvidesEldEventDayRestClientFactory(EldModuleLib module,
      Provider<Core360ServiceDirectory> serviceDirectoryProvider,
      Provider<Core360TokenProvider> tokenProvider,
      Provider<AccountModel> accountModelProvider) {
    this.module = module;
    this.serviceDirectoryProvider = serviceDirectoryProvider;
    this.tokenProvider = tokenProvider;
    this.accountModelProvider = accountModelProvider;
  }

  /**
   * The providers are asked in argument order: service directory, then token provider, then
   * account model. Nothing is cached, so every call yields a new client, in line with the unscoped
   * module method.
   */
  @Override
  public EldEventDayRestClient get() {
    // If the module returns null, this throws NullPointerException with this message.
    return Preconditions.checkNotNull(module.providesEldEventDayRestClient(serviceDirectoryProvider.get(), tokenProvider.get(), accountModelProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static shortcut that forwards its arguments unchanged to the constructor.
   */
  public static Factory<EldEventDayRestClient> create(EldModuleLib module,
      Provider<Core360ServiceDirectory> serviceDirectoryProvider,
      Provider<Core360TokenProvider> tokenProvider,
      Provider<AccountModel> accountModelProvider) {
    return new EldModuleLib_ProvidesEldEventDayRestClientFactory(module, serviceDirectoryProvider, tokenProvider, accountModelProvider);
  }

  /**
   * Proxies {@link EldModuleLib#providesEldEventDayRestClient(Core360ServiceDirectory,
   * Core360TokenProvider, AccountModel)}.
   */
  public static EldEventDayRestClient proxyProvidesEldEventDayRestClient(EldModuleLib instance,
      Core360ServiceDirectory serviceDirectory, Core360TokenProvider tokenProvider,
      AccountModel accountModel) {
    // Bypasses the providers and the null check and calls the module with values the caller
    // supplies directly.
    return instance.providesEldEventDayRestClient(serviceDirectory, tokenProvider, accountModel);
  }
}
