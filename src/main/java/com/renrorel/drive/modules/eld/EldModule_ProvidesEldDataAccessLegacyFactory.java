/*
 * Produces an EldDataAccessLegacy by resolving one EldDataAccess provider and passing the result
 * to EldModule.providesEldDataAccessLegacy, throwing NullPointerException if that returns null.
 * create() mirrors the constructor, and the proxy method makes the unchecked direct call.
 */
package com.renrorel.drive.modules.eld;

import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.norlebex.drive.modules.eld.EldDataAccessLegacy;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvidesEldDataAccessLegacyFactory implements Factory<EldDataAccessLegacy> {
  private final EldModule module;

  private final Provider<EldDataAccess> eldDataAccessProvider;

  public EldModule_ProvidesEldDataAccessLegacyFactory(
      EldModule module,
      Provider<EldDataAccess> eldDataAccessProvider) {
    this.module = module;
    this.eldDataAccessProvider = eldDataAccessProvider;
  }

  /**
   * The EldDataAccess is resolved on every call, before the module method runs.
   */
  @Override
  public EldDataAccessLegacy get() {
    return Preconditions.checkNotNull(
        module.providesEldDataAccessLegacy(eldDataAccessProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EldDataAccessLegacy> create(EldModule module,
      Provider<EldDataAccess> eldDataAccessProvider) {
    return new EldModule_ProvidesEldDataAccessLegacyFactory(module, eldDataAccessProvider);
  }

  /**
   * Returns whatever the module returns, including null, since no check is applied here.
   */
  public static EldDataAccessLegacy proxyProvidesEldDataAccessLegacy(EldModule instance,
      EldDataAccess eldDataAccess) {
    return instance.providesEldDataAccessLegacy(eldDataAccess);
  }
}
