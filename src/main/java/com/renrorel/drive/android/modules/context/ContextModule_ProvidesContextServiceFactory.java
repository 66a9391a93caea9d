/*
 * Supplies ContextService by taking a security context source and an account model from their
 * providers and passing them to ContextModule.providesContextService. The factory keeps no
 * instance, so each get() runs the module method again. create() builds a factory from the same
 * three inputs. The static proxy calls the module directly with resolved objects and skips the
 * null check.
 */
package com.renrorel.drive.android.modules.context;

import com.renrorel.drive.modules.context.ContextService;
import com.renrorel.drive.modules.context.SecurityContextSource;
import com.norlebex.drive.modules.account.AccountModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextModule_ProvidesContextServiceFactory implements Factory<ContextService> {
  private final ContextModule module;

  /**
   * Source whose getObservable stream the built service consumes.
   */
  private final Provider<SecurityContextSource> securityContextSourceProvider;

  private final Provider<AccountModel> accountModelProvider;

  public ContextModule_ProvidesContextServiceFactory(
      ContextModule module,
      Provider<SecurityContextSource> securityContextSourceProvider,
      Provider<AccountModel> accountModelProvider) {
    this.module = module;
    this.securityContextSourceProvider = securityContextSourceProvider;
    this.accountModelProvider = accountModelProvider;
  }

  @Override
  public ContextService get() {
    // The source is fetched before the account model, matching the module method's parameter
    // order. A null result throws NullPointerException with this message instead of being
    // injected.
    return Preconditions.checkNotNull(
        module.providesContextService(
            securityContextSourceProvider.get(), accountModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ContextService> create(
      ContextModule module,
      Provider<SecurityContextSource> securityContextSourceProvider,
      Provider<AccountModel> accountModelProvider) {
    return new ContextModule_ProvidesContextServiceFactory(
        module, securityContextSourceProvider, accountModelProvider);
  }

  /** Proxies {@link ContextModule#providesContextService(SecurityContextSource, AccountModel)}. */
  public static ContextService proxyProvidesContextService(
      ContextModule instance, SecurityContextSource securityContextSource, AccountModel account) {
    return instance.providesContextService(securityContextSource, account);
  }
}
