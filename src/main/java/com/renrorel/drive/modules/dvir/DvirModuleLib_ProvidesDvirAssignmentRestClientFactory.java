/*
 * Dagger factory that supplies an AssignmentRestClient: it pulls the service directory, token
 * provider and account model from their providers and calls
 * DvirModuleLib.providesDvirAssignmentRestClient. Nothing is cached, so each get() resolves the
 * three providers again and builds a new client. create and the constructor are interchangeable
 * ways to build the factory. The static proxy method calls the module method directly with
 * already-resolved arguments.
 */
package com.renrorel.drive.modules.dvir;

import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.renrorel.drive.modules.dvir.sync.AssignmentRestClient;
import com.norlebex.drive.modules.account.AccountModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DvirModuleLib_ProvidesDvirAssignmentRestClientFactory implements Factory<AssignmentRestClient> {
  private final DvirModuleLib module;

  private final Provider<Core360ServiceDirectory> serviceDirectoryProvider;

  /**
   * Provider whose get() yields the Core360TokenProvider itself, not a token.
   */
  private final Provider<Core360TokenProvider> tokenProvider;

  private final Provider<AccountModel> accountModelProvider;

  public DvirModuleLib_ProvidesDvirAssignmentRestClientFactory(
      DvirModuleLib module,
      Provider<Core360ServiceDirectory> serviceDirectoryProvider,
      Provider<Core360TokenProvider> tokenProvider,
      Provider<AccountModel> accountModelProvider) {
    this.module = module;
    this.serviceDirectoryProvider = serviceDirectoryProvider;
    this.tokenProvider = tokenProvider;
    this.accountModelProvider = accountModelProvider;
  }

  @Override
  public AssignmentRestClient get() {
    // Providers are resolved in argument order before the module call; a null result raises
    // NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.providesDvirAssignmentRestClient(
            serviceDirectoryProvider.get(), tokenProvider.get(), accountModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AssignmentRestClient> create(
      DvirModuleLib module,
      Provider<Core360ServiceDirectory> serviceDirectoryProvider,
      Provider<Core360TokenProvider> tokenProvider,
      Provider<AccountModel> accountModelProvider) {
    return new DvirModuleLib_ProvidesDvirAssignmentRestClientFactory(
        module, serviceDirectoryProvider, tokenProvider, accountModelProvider);
  }

  /**
   * Skips the providers and the null check; the caller supplies the module instance and resolved
   * arguments.
   */
  public static AssignmentRestClient proxyProvidesDvirAssignmentRestClient(
      DvirModuleLib instance,
      Core360ServiceDirectory serviceDirectory,
      Core360TokenProvider tokenProvider,
      AccountModel accountModel) {
    return instance.providesDvirAssignmentRestClient(serviceDirectory, tokenProvider, accountModel);
  }
}
