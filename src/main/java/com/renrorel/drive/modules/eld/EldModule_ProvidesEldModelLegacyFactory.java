/*
 * Adapts the EldModel binding to the EldModelLegacy type. get takes one EldModel from its provider
 * and hands it to EldModule.providesEldModelLegacy, throwing a NullPointerException if the module
 * returns null. proxyProvidesEldModelLegacy makes the same call without that check.
 */
package com.renrorel.drive.modules.eld;

import com.renrorel.drive.modules.eld.models.EldModel;
import com.norlebex.drive.modules.eld.EldModelLegacy;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EldModule_ProvidesEldModelLegacyFactory implements Factory<EldModelLegacy> {
  private final EldModule module;

  private final Provider<EldModel> eldModelProvider;

  public EldModule_ProvidesEldModelLegacyFactory(EldModule module,
      Provider<EldModel> eldModelProvider) {
    this.module = module;
    this.eldModelProvider = eldModelProvider;
  }

  @Override
  public EldModelLegacy get() {
    // The EldModel is resolved on every call, so the legacy object is only as shared as whatever
    // that provider returns.
    return Preconditions.checkNotNull(
        module.providesEldModelLegacy(eldModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EldModelLegacy> create(EldModule module,
      Provider<EldModel> eldModelProvider) {
    return new EldModule_ProvidesEldModelLegacyFactory(module, eldModelProvider);
  }

  public static EldModelLegacy proxyProvidesEldModelLegacy(EldModule instance,
      EldModel eldModel) {
    return instance.providesEldModelLegacy(eldModel);
  }
}
