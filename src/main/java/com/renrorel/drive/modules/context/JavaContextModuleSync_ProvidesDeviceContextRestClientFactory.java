/*
 * Dagger factory that builds a DeviceContextRestClient by asking JavaContextModuleSync for it,
 * with the service directory, token provider and account model as inputs. The component passes the
 * module and the three providers once through create or the constructor. After that, each get()
 * resolves the providers afresh and hands the results to the module's provides method. The static
 * proxy method reaches the same module method with values the caller already has.
 */
package com.renrorel.drive.modules.context;

import com.renrorel.drive.modules.context.sync.DeviceContextRestClient;
import com.renrorel.drive.modules.datasync.Core360ServiceDirectory;
import com.renrorel.drive.modules.datasync.Core360TokenProvider;
import com.norlebex.drive.modules.account.AccountModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class JavaContextModuleSync_ProvidesDeviceContextRestClientFactory implements Factory<DeviceContextRestClient> {
  /**
   * Module instance whose providesDeviceContextRestClient method does the actual construction.
   */
  private final JavaContextModuleSync module;

  private final Provider<Core360ServiceDirectory> serviceDirectoryProvider;

  private final Provider<Core360TokenProvider> tokenProvider;

  private final Provider<AccountModel> accountModelProvider;

  public JavaContextModuleSync_ProvidesDeviceContextRestClientFactory(
      JavaContextModuleSync module,
      Provider<Core360ServiceDirectory> serviceDirectoryProvider,
      Provider<Core360TokenProvider> tokenProvider,
      Provider<AccountModel> accountModelProvider) {
    this.module = module;
    this.serviceDirectoryProvider = serviceDirectoryProvider;
    this.tokenProvider = tokenProvider;
    this.accountModelProvider = accountModelProvider;
  }

  @Override
  public DeviceContextRestClient get() {
    // The providers are resolved in argument order on every call, so this factory caches nothing
    // itself. If the module returns null, Preconditions throws with the message below instead of
    // handing null to the object graph.
    return Preconditions.checkNotNull(
        module.providesDeviceContextRestClient(
            serviceDirectoryProvider.get(), tokenProvider.get(), accountModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point the component uses to wire this factory.
   */
  public static Factory<DeviceContextRestClient> create(
      JavaContextModuleSync module,
      Provider<Core360ServiceDirectory> serviceDirectoryProvider,
      Provider<Core360TokenProvider> tokenProvider,
      Provider<AccountModel> accountModelProvider) {
    return new JavaContextModuleSync_ProvidesDeviceContextRestClientFactory(
        module, serviceDirectoryProvider, tokenProvider, accountModelProvider);
  }

  /**
   * Calls the module method directly with the caller's values, skipping the providers and the null
   * check that get() applies.
   */
  public static DeviceContextRestClient proxyProvidesDeviceContextRestClient(
      JavaContextModuleSync instance,
      Core360ServiceDirectory serviceDirectory,
      Core360TokenProvider tokenProvider,
      AccountModel accountData) {
    return instance.providesDeviceContextRestClient(serviceDirectory, tokenProvider, accountData);
  }
}
