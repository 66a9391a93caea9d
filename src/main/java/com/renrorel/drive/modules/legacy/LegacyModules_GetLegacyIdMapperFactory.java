/*
 * Supplies LegacyIdMapper instances to Dagger by reading the application and account providers and
 * passing their values to LegacyModules.getLegacyIdMapper. Nothing is cached here, so each get
 * calls the module again.
 */
package com.renrorel.drive.modules.legacy;

import android.app.Application;

import com.norlebex.drive.lib.datasync.mapping.LegacyIdMapper;
import com.norlebex.drive.modules.account.AccountModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LegacyModules_GetLegacyIdMapperFactory implements Factory<LegacyIdMapper> {
  private final LegacyModules module;
  private final Provider<Application> contextProvider;
  private final Provider<AccountModel> accountModelProvider;

  public LegacyModules_GetLegacyIdMapperFactory(
      LegacyModules module,
      Provider<Application> contextProvider,
      Provider<AccountModel> accountModelProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.accountModelProvider = accountModelProvider;
  }

  @Override
  public LegacyIdMapper get() {
    // A null from the module method fails with a NullPointerException carrying this message
    // instead of reaching callers.
    return Preconditions.checkNotNull(
        module.getLegacyIdMapper(contextProvider.get(), accountModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LegacyIdMapper> create(
      LegacyModules module,
      Provider<Application> contextProvider,
      Provider<AccountModel> accountModelProvider) {
    // No provider is read until get.
    return new LegacyModules_GetLegacyIdMapperFactory(
        module, contextProvider, accountModelProvider);
  }
}
