/*
 * Turns ContextModule.providesSecurityContextSource into a factory: it asks the
 * SecurityContextSourceImpl provider for the implementation and returns it typed as the
 * SecurityContextSource interface. This class caches nothing, so whether callers share one
 * instance depends only on what that provider returns.
 */
package com.renrorel.drive.android.modules.context;

import com.renrorel.drive.modules.context.SecurityContextSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextModule_ProvidesSecurityContextSourceFactory
    implements Factory<SecurityContextSource> {
  private final ContextModule module;

  private final Provider<SecurityContextSourceImpl> securityContextSourceProvider;

  public ContextModule_ProvidesSecurityContextSourceFactory(
      ContextModule module, Provider<SecurityContextSourceImpl> securityContextSourceProvider) {
    this.module = module;
    this.securityContextSourceProvider = securityContextSourceProvider;
  }

  @Override
  public SecurityContextSource get() {
    // The module method returns its argument unchanged, so this check fails only if the Impl
    // provider itself yields null.
    return Preconditions.checkNotNull(
        module.providesSecurityContextSource(securityContextSourceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SecurityContextSource> create(
      ContextModule module, Provider<SecurityContextSourceImpl> securityContextSourceProvider) {
    return new ContextModule_ProvidesSecurityContextSourceFactory(
        module, securityContextSourceProvider);
  }

  /**
   * Proxies {@link ContextModule#providesSecurityContextSource(SecurityContextSourceImpl)}.
   */
  public static SecurityContextSource proxyProvidesSecurityContextSource(
      ContextModule instance, SecurityContextSourceImpl securityContextSource) {
    // Unlike get(), this path passes a null argument straight back without checking it.
    return instance.providesSecurityContextSource(securityContextSource);
  }
}
