/*
 * Factory that yields the PopupCardModel from CardsModule.providesPopupCardModel and throws if
 * that method returns null; create wraps the constructor and the static proxy calls the module
 * method directly.
 */
package com.renrorel.drive.modules.cards;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CardsModule_ProvidesPopupCardModelFactory implements Factory<PopupCardModel> {
  private final CardsModule module;

  public CardsModule_ProvidesPopupCardModelFactory(CardsModule module) {
    this.module = module;
  }

  @Override
  public PopupCardModel get() {
    return Preconditions.checkNotNull(
        module.providesPopupCardModel(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PopupCardModel> create(CardsModule module) {
    return new CardsModule_ProvidesPopupCardModelFactory(module);
  }

  /** Proxies {@link CardsModule#providesPopupCardModel()}. */
  public static PopupCardModel proxyProvidesPopupCardModel(CardsModule instance) {
    return instance.providesPopupCardModel();
  }
}
