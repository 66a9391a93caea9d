/*
 * Dagger factory for SignoutModelLegacy that passes a SignoutModel obtained from its provider to
 * JavaContextModule.providesInspectionModelLegacy. Each get() resolves the provider again and
 * rejects a null result, while the static proxy calls the same module method with a model the
 * caller supplies.
 */
package com.renrorel.drive.modules.context;

import com.renrorel.drive.modules.system.SignoutModel;
import com.norlebex.drive.modules.security.SignoutModelLegacy;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class JavaContextModule_ProvidesInspectionModelLegacyFactory implements Factory<SignoutModelLegacy> {
  private final JavaContextModule module;

  private final Provider<SignoutModel> signoutModelProvider;

  public JavaContextModule_ProvidesInspectionModelLegacyFactory(JavaContextModule module,
      Provider<SignoutModel> signoutModelProvider) {
    this.module = module;
    this.signoutModelProvider = signoutModelProvider;
  }

  @Override
  public SignoutModelLegacy get() {
    // A null from the module throws here with the message, so consumers never receive a null
    // SignoutModelLegacy.
    return Preconditions.checkNotNull(module.providesInspectionModelLegacy(signoutModelProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SignoutModelLegacy> create(JavaContextModule module,
      Provider<SignoutModel> signoutModelProvider) {
    return new JavaContextModule_ProvidesInspectionModelLegacyFactory(module, signoutModelProvider);
  }

  /**
   * Goes straight to the module with no provider lookup and no null check.
   */
  public static SignoutModelLegacy proxyProvidesInspectionModelLegacy(JavaContextModule instance,
      SignoutModel newModel) {
    return instance.providesInspectionModelLegacy(newModel);
  }
}
