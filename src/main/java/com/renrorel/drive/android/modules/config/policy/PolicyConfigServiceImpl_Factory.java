/*
 * Dagger factory for PolicyConfigServiceImpl. Each get() constructs a new instance from four
 * providers, then runs the members injector on it before returning it. create() is a static
 * shortcut for the constructor.
 */
package com.renrorel.drive.android.modules.config.policy;

import android.app.Application;

import com.renrorel.drive.modules.config.policy.PolicyCompilerFactory;
import com.renrorel.drive.modules.context.SecurityContextSource;
import com.norlebex.drive.modules.account.AccountModel;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class PolicyConfigServiceImpl_Factory implements Factory<PolicyConfigServiceImpl> {
  /**
   * Applied after construction, so any member injection on the class happens on the fully built
   * object.
   */
  private final MembersInjector<PolicyConfigServiceImpl> policyConfigServiceImplMembersInjector;

  private final Provider<Application> applicationProvider;

  private final Provider<PolicyCompilerFactory> policyCompilerFactoryProvider;

  private final Provider<SecurityContextSource> securityContextSourceProvider;

  private final Provider<AccountModel> accountModelProvider;

  public PolicyConfigServiceImpl_Factory(
      MembersInjector<PolicyConfigServiceImpl> policyConfigServiceImplMembersInjector,
      Provider<Application> applicationProvider,
      Provider<PolicyCompilerFactory> policyCompilerFactoryProvider,
      Provider<SecurityContextSource> securityContextSourceProvider,
      Provider<AccountModel> accountModelProvider) {
    this.policyConfigServiceImplMembersInjector = policyConfigServiceImplMembersInjector;
    this.applicationProvider = applicationProvider;
    this.policyCompilerFactoryProvider = policyCompilerFactoryProvider;
    this.securityContextSourceProvider = securityContextSourceProvider;
    this.accountModelProvider = accountModelProvider;
  }

  @Override
  public PolicyConfigServiceImpl get() {
    // Every call reads all four providers again and builds a new service. This class does no
    // caching of its own.
    return MembersInjectors.injectMembers(
        policyConfigServiceImplMembersInjector,
        new PolicyConfigServiceImpl(
            applicationProvider.get(),
            policyCompilerFactoryProvider.get(),
            securityContextSourceProvider.get(),
            accountModelProvider.get()));
  }

  /**
   * Equivalent to calling the constructor with the same arguments.
   */
  public static Factory<PolicyConfigServiceImpl> create(
      MembersInjector<PolicyConfigServiceImpl> policyConfigServiceImplMembersInjector,
      Provider<Application> applicationProvider,
      Provider<PolicyCompilerFactory> policyCompilerFactoryProvider,
      Provider<SecurityContextSource> securityContextSourceProvider,
      Provider<AccountModel> accountModelProvider) {
    return new PolicyConfigServiceImpl_Factory(
        policyConfigServiceImplMembersInjector,
        applicationProvider,
        policyCompilerFactoryProvider,
        securityContextSourceProvider,
        accountModelProvider);
  }
}
