/*
 * Dagger factory for the module's ConfigService binding. get() resolves four providers, passes
 * them to providesConfigService and rejects a null result. create() wraps the constructor, and the
 * proxy calls the module method directly.
 */
package com.renrorel.drive.android.modules.config.policy;

import android.app.Application;

import com.renrorel.drive.modules.config.ConfigService;
import com.renrorel.drive.modules.config.policy.PolicyCompilerFactory;
import com.renrorel.drive.modules.context.SecurityContextSource;
import com.norlebex.drive.modules.account.AccountModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PolicyConfigServiceModule_ProvidesConfigServiceFactory implements Factory<ConfigService> {
  /**
   * The module instance whose provides method is called on each get.
   */
  private final PolicyConfigServiceModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<PolicyCompilerFactory> policyCompilerFactoryProvider;

  private final Provider<SecurityContextSource> securityContextSourceProvider;

  private final Provider<AccountModel> accountModelProvider;

  public PolicyConfigServiceModule_ProvidesConfigServiceFactory(
      PolicyConfigServiceModule module,
      Provider<Application> applicationProvider,
      Provider<PolicyCompilerFactory> policyCompilerFactoryProvider,
      Provider<SecurityContextSource> securityContextSourceProvider,
      Provider<AccountModel> accountModelProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.policyCompilerFactoryProvider = policyCompilerFactoryProvider;
    this.securityContextSourceProvider = securityContextSourceProvider;
    this.accountModelProvider = accountModelProvider;
  }

  @Override
  public ConfigService get() {
    // If the module returns null, checkNotNull throws a NullPointerException with this message.
    // Each call invokes the module again, because this class does not cache.
    return Preconditions.checkNotNull(
        module.providesConfigService(
            applicationProvider.get(),
            policyCompilerFactoryProvider.get(),
            securityContextSourceProvider.get(),
            accountModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ConfigService> create(
      PolicyConfigServiceModule module,
      Provider<Application> applicationProvider,
      Provider<PolicyCompilerFactory> policyCompilerFactoryProvider,
      Provider<SecurityContextSource> securityContextSourceProvider,
      Provider<AccountModel> accountModelProvider) {
    return new PolicyConfigServiceModule_ProvidesConfigServiceFactory(
        module,
        applicationProvider,
        policyCompilerFactoryProvider,
        securityContextSourceProvider,
        accountModelProvider);
  }

  /** Proxies a call to {@link PolicyConfigServiceModule#providesConfigService}. */
  public static ConfigService proxyProvidesConfigService(
      PolicyConfigServiceModule instance,
      Application application,
      PolicyCompilerFactory compilerFactory,
      SecurityContextSource securityContextSource,
      AccountModel accountModel) {
    // Unlike get(), this path does not check the result for null.
    return instance.providesConfigService(application, compilerFactory, securityContextSource, accountModel);
  }
}
