/*
 * Dagger factory that returns PolicyCompilerFactory by calling the module's provides method and
 * rejecting null. create() and the static proxy give direct access, and the proxy skips the null
 * check.
 */
package com.renrorel.drive.android.modules.config.policy;

import com.renrorel.drive.modules.config.policy.PolicyCompilerFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PolicyConfigServiceModule_ProvidesPolicyCompilerFactoryFactory implements Factory<PolicyCompilerFactory> {
  private final PolicyConfigServiceModule module;

  public PolicyConfigServiceModule_ProvidesPolicyCompilerFactoryFactory(PolicyConfigServiceModule module) {
    this.module = module;
  }

  @Override
  public PolicyCompilerFactory get() {
    // Each call asks the module again. A null result throws a NullPointerException with this
    // message.
    return Preconditions.checkNotNull(
        module.providesPolicyCompilerFactory(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PolicyCompilerFactory> create(PolicyConfigServiceModule module) {
    return new PolicyConfigServiceModule_ProvidesPolicyCompilerFactoryFactory(module);
  }

  /** Proxies a call to {@link PolicyConfigServiceModule#providesPolicyCompilerFactory}. */
  public static PolicyCompilerFactory proxyProvidesPolicyCompilerFactory(PolicyConfigServiceModule instance) {
    // No null check on this path.
    return instance.providesPolicyCompilerFactory();
  }
}
