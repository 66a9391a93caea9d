/*
 * Factory that builds a CardModel by calling CardsModule.providesCardModel with the current values
 * of three providers. get pulls each dependency at call time, so any caching is left to the
 * providers and the surrounding component. create wraps the constructor, and the static proxy
 * calls the module method directly with values the caller already holds.
 */
package com.renrorel.drive.modules.cards;

import com.renrorel.drive.modules.audio.AudioService;
import com.renrorel.drive.modules.speech.SpeechService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CardsModule_ProvidesCardModelFactory implements Factory<CardModel> {
  private final CardsModule module;

  private final Provider<PopupCardModel> popupServiceProvider;

  private final Provider<AudioService> audioServiceProvider;

  private final Provider<SpeechService> speechServiceProvider;

  public CardsModule_ProvidesCardModelFactory(
      CardsModule module,
      Provider<PopupCardModel> popupServiceProvider,
      Provider<AudioService> audioServiceProvider,
      Provider<SpeechService> speechServiceProvider) {
    this.module = module;
    this.popupServiceProvider = popupServiceProvider;
    this.audioServiceProvider = audioServiceProvider;
    this.speechServiceProvider = speechServiceProvider;
  }

  @Override
  public CardModel get() {
    // checkNotNull throws with the given message if the module returns null, rather than passing
    // null on to callers.
    return Preconditions.checkNotNull(
        module.providesCardModel(
            popupServiceProvider.get(), audioServiceProvider.get(), speechServiceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CardModel> create(
      CardsModule module,
      Provider<PopupCardModel> popupServiceProvider,
      Provider<AudioService> audioServiceProvider,
      Provider<SpeechService> speechServiceProvider) {
    return new CardsModule_ProvidesCardModelFactory(
        module, popupServiceProvider, audioServiceProvider, speechServiceProvider);
  }

  /** Proxies {@link CardsModule#providesCardModel(PopupCardModel, AudioService, SpeechService)}. */
  public static CardModel proxyProvidesCardModel(
      CardsModule instance,
      PopupCardModel popupCardModel,
      AudioService audioService,
      SpeechService speechService) {
    return instance.providesCardModel(popupCardModel, audioService, speechService);
  }
}
