/*
 * Keeps the cards on display, keyed by package and id, and publishes every change as an array
 * through a stream that replays the latest value. Showing a card may play its sound, then speak
 * its speech text, and may pass it to the popup model. Removal and filtering are also sent to that
 * popup model so both sets stay in step. Mutating methods are synchronized on the instance, so map
 * changes and stream emissions happen one at a time.
 */
package com.renrorel.drive.modules.cards;

import android.graphics.Bitmap;

import com.android.internal.util.Predicate;
import com.renrorel.drive.modules.audio.AudioService;
import com.renrorel.drive.modules.speech.SpeechService;
import com.norlebex.drive.lib.lambda.Action0;
import com.norlebex.drive.lib.lambda.Action1;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardModelImpl implements CardModel {
    private static final Logger log = LoggerFactory.getLogger(CardModelImpl.class);
    /**
     * Current cards by the key from getKey; a later card with the same package and id replaces the
     * earlier one.
     */
    private final Map<String, Card> cards = new HashMap<>();
    /**
     * Starts with an empty array, so a new subscriber receives a value at once; BehaviorSubject
     * replays the latest snapshot to each subscriber.
     */
    private final Subject<Card[]> stream = BehaviorSubject.createDefault(new Card[0]);
    private final PopupCardModel popupCardModel;
    private final AudioService audioService;
    private final SpeechService speechService;
    /**
     * Null means every card is shown; otherwise cards for which it returns false are kept out.
     */
    private Predicate<Card> filter;

    public CardModelImpl(
            PopupCardModel popupCardModel, AudioService audioService, SpeechService speechService) {
        this.popupCardModel = popupCardModel;
        this.audioService = audioService;
        this.speechService = speechService;
    }

    static String getKey(Card card) {
        return getKey(card.pkg, card.id);
    }

    /**
     * Example: package "com.a" and id 7 give "com.a\t7".
     */
    static String getKey(String pkg, int id) {
        return getKeyPrefix(pkg) + id;
    }

    /**
     * The trailing tab closes the package part, so in removeAllCards the prefix for "com.a" does
     * not match keys of "com.ab".
     */
    static String getKeyPrefix(String pkg) {
        return pkg + '\t';
    }

    @Override
    public synchronized void displayCard(Card card) {
        log.debug("Display Card of id '{}'-'{}'", card.pkg, card.id);

        // A filtered-out card is not stored, played or popped up, but the stream is still
        // re-emitted.
        boolean hidden = filter != null && !filter.apply(card);
        String key = getKey(card);
        // The previous card with the same key lets sound and speech be skipped when they are
        // unchanged, so updating a card does not replay them.
        Card oldCard = cards.containsKey(key) ? cards.get(key) : null;

        if (!hidden) {
            cards.put(key, card);

            if (card.sound != null && !card.sound.isEmpty() && (oldCard == null ||
                    !card.sound.equals(oldCard.sound))) {
                // Sound is a package and an asset id joined by a newline, tab or pipe, e.g.
                // "com.a|chime" splits into "com.a" and "chime"; any other number of parts is
                // logged and only speech runs.
                final String[] split = card.sound.split("(\\n|\\t|\\|)");
                if (split.length == 2) {
                    String soundPkg = split[0];
                    String soundFileId = split[1];
                    Card finalOldCard = oldCard;
                    // Speech starts from the callback passed to subscribe, so it follows the sound
                    // instead of overlapping it.
                    audioService.playSoundAsset(soundPkg, soundFileId).subscribe(
                            () -> playSpeech(card, finalOldCard));
                } else {
                    log.warn("Invalid sound value: " + card.sound);
                    playSpeech(card, oldCard);
                }
            } else {
                playSpeech(card, oldCard);
            }

            if (card.showPopup) {
                popupCardModel.displayCard(card, PopupCardModel.DURATION_DEFAULT);
            }
        }

        updateStream();
    }

    @Override
    public void displayCard(String pkg, int id, String title, String type, String content,
                            String sound, Action0 onClick, Action0 onLongClick,
                            Action1<Card> onDisplay) {
        // Wraps the loose fields in an anonymous Card whose click handlers ignore null actions and
        // which has no icon.
        Card card = new Card(pkg, id, title, type, content, sound) {
            @Override
            public void onClick() {
                if (onClick == null)
                    return;
                onClick.act();
            }

            @Override
            public void onLongClick() {
                if (onLongClick == null)
                    return;
                onLongClick.act();
            }

            @Override
            public Bitmap getIconBitmap() {
                return null;
            }
        };

        // Runs before the card is shown, so the caller can set more fields; unlike the click
        // actions, onDisplay is called without a null check.
        onDisplay.act(card);

        displayCard(card);
    }

    /**
     * Sends a fresh array of the current values; the order follows the HashMap and is not stable.
     */
    private synchronized void updateStream() {
        stream.onNext(cards.values().toArray(new Card[cards.size()]));
    }

    /**
     * Speaks only non-empty speech that differs from the previous card's speech.
     */
    private void playSpeech(Card card, Card oldCard) {
        if (card.speech != null && !card.speech.isEmpty()
                && (oldCard == null || !card.speech.equals(oldCard.speech))) {
            speechService.speak(card.speech);
        }
    }

    @Override
    public synchronized void removeCard(String cardPkg, int cardId) {
        log.info("removeAllCards of id '{}'-'{}'", cardPkg, cardId);

        String key = getKey(cardPkg, cardId);
        // Unknown keys return early without emitting.
        if (!cards.containsKey(key))
            return;

        Card card = cards.get(key);
        cards.remove(key);
        // Also drops the card from the popup model, which looks it up by the same key.
        popupCardModel.removeCard(card);
        updateStream();
    }

    @Override
    public boolean isInDisplay(String cardPkg, int cardId) {
        String key = getKey(cardPkg, cardId);
        return cards.containsKey(key);
    }

    @Override
    public synchronized void removeAllCards(String pkg) {
        log.info("removeAllCards of package '{}'", pkg);

        // Removes through the iterator so the map can change while it is walked.
        Iterator<String> iterator = cards.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key.startsWith(getKeyPrefix(pkg))) {
                Card card = cards.get(key);
                popupCardModel.removeCard(card);
                iterator.remove();
            }
        }

        updateStream();
    }

    @Override
    public synchronized void setFilter(Predicate<Card> predicate) {
        filter = predicate;
        // The popup model gets the same predicate, so it prunes its own cards too.
        popupCardModel.setFilter(predicate);
        // A null predicate removes nothing, and cards dropped by an earlier filter are not brought
        // back.
        if (filter != null) {
            Iterator<Card> iterator = cards.values().iterator();
            while (iterator.hasNext()) {
                if (!filter.apply(iterator.next())) {
                    iterator.remove();
                }
            }
        }

        updateStream();
    }

    @Override
    public Observable<Card[]> toObservableCardsChanged() {
        return stream;
    }
}
