/*
 * Adapts EldModuleLib.providesEldReportRestClient to Dagger's Factory interface for
 * EldDeviceReportRestClient. The module instance and three providers are stored at construction
 * and used lazily. Each get() pulls the service directory, token provider and account model in
 * that order, builds a new client through the module and throws on a null result. The class name
 * follows the module method's name, not the client type.
 */
package com.renrorel.drive.modules.eld;

import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.eld.sync.EldDeviceReportRestClient;
import com.norlebex.drive.modules.account.AccountModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModuleLib_ProvidesEldReportRestClientFactory implements Factory<EldDeviceReportRestClient> {
  /**
   * The module that performs the construction. Both get() and the proxy route through it.
   */
  private final EldModuleLib module;

  private final Provider<Core360ServiceDirectory> serviceDirectoryProvider;

  private final Provider<Core360TokenProvider> tokenProvider;

  private final Provider<AccountModel> accountModelProvider;

  /**
   * Keeps references only. No provider is called yet, so a failing dependency shows up on the
   * first get().
   */
  public EldModuleLib_ProvidesEldReportRestClientFactory(EldModuleLib module,
      Provider<Core360ServiceDirectory> serviceDirectoryProvider,
      Provider<Core360TokenProvider> tokenProvider,
      Provider<AccountModel> accountModelProvider) {
    this.module = module;
    this.serviceDirectoryProvider = serviceDirectoryProvider;
    this.tokenProvider = tokenProvider;
    this.accountModelProvider = accountModelProvider;
  }

  /**
   * The three providers are consulted on every call, and nothing is remembered afterwards. Two
   * calls therefore produce two distinct EldDeviceReportRestClient objects.
   */
  @Override
  public EldDeviceReportRestClient get() {
    // The null check turns a null from the module into a NullPointerException with this message.
    return Preconditions.checkNotNull(module.providesEldReportRestClient(serviceDirectoryProvider.get(), tokenProvider.get(), accountModelProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * A static alternative to the constructor. The parameter order is the same.
   */
  public static Factory<EldDeviceReportRestClient> create(EldModuleLib module,
      Provider<Core360ServiceDirectory> serviceDirectoryProvider,
      Provider<Core360TokenProvider> tokenProvider,
      Provider<AccountModel> accountModelProvider) {
    return new EldModuleLib_ProvidesEldReportRestClientFactory(module, serviceDirectoryProvider, tokenProvider, accountModelProvider);
  }

  /**
   * Proxies {@link EldModuleLib#providesEldReportRestClient(Core360ServiceDirectory,
   * Core360TokenProvider, AccountModel)}.
   */
  public static EldDeviceReportRestClient proxyProvidesEldReportRestClient(EldModuleLib instance,
      Core360ServiceDirectory serviceDirectory, Core360TokenProvider tokenProvider,
      AccountModel accountModel) {
    // Direct module call for callers that already hold the dependencies. Unlike get(), it does not
    // check the result for null.
    return instance.providesEldReportRestClient(serviceDirectory, tokenProvider, accountModel);
  }
}
