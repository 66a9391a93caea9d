/*
 * Dagger factory that builds the DebugModel by taking an EldDebugModel from its provider and
 * passing it to DebugModule.providesDebugModel. get rejects a null result with a
 * NullPointerException carrying the quoted message. The static proxy calls the module method
 * directly, without that check.
 */
package com.renrorel.drive.android.modules.shared.debug;

import com.renrorel.drive.modules.eld.models.debug.EldDebugModel;
import com.renrorel.drive.modules.shared.models.DebugModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DebugModule_ProvidesDebugModelFactory implements Factory<DebugModel> {
  private final DebugModule module;

  private final Provider<EldDebugModel> eldDebugModelProvider;

  public DebugModule_ProvidesDebugModelFactory(
      DebugModule module, Provider<EldDebugModel> eldDebugModelProvider) {
    this.module = module;
    this.eldDebugModelProvider = eldDebugModelProvider;
  }

  @Override
  public DebugModel get() {
    // This factory caches nothing: each get calls the module method again and builds a new
    // DebugModelImpl.
    return Preconditions.checkNotNull(
        module.providesDebugModel(eldDebugModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DebugModel> create(
      DebugModule module, Provider<EldDebugModel> eldDebugModelProvider) {
    return new DebugModule_ProvidesDebugModelFactory(module, eldDebugModelProvider);
  }

  /** Proxies {@link DebugModule#providesDebugModel(EldDebugModel)}. */
  public static DebugModel proxyProvidesDebugModel(DebugModule instance, EldDebugModel eldDebugModel) {
    return instance.providesDebugModel(eldDebugModel);
  }
}
