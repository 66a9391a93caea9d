/*
 * Dagger module that supplies one CardModel and one PopupCardModel per component, both @Singleton;
 * the CardModel is built from the popup model, audio service and speech service that the graph
 * provides.
 */
package com.renrorel.drive.modules.cards;

import com.renrorel.drive.modules.audio.AudioService;
import com.renrorel.drive.modules.speech.SpeechService;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class CardsModule {
  @Provides @Singleton CardModel providesCardModel(PopupCardModel popupCardModel,
      AudioService audioService, SpeechService speechService) {
    return new CardModelImpl(popupCardModel, audioService, speechService);
  }

  @Provides @Singleton PopupCardModel providesPopupCardModel() {
    return new PopupCardModelImpl();
  }
}
