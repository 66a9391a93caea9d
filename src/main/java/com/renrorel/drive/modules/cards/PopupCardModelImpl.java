/*
 * Holds popup cards, each with a timer that removes it after its duration, and publishes the
 * current cards as an array after each change. Cards use CardModelImpl.getKey, so showing a card
 * whose key is present replaces it and restarts its timer. Timers run on one shared thread and
 * call the synchronized removeCard, so expiry and caller updates take turns on the instance.
 */
package com.renrorel.drive.modules.cards;

import android.support.v4.util.ArrayMap;

import com.android.internal.util.Predicate;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PopupCardModelImpl implements PopupCardModel {
    /**
     * Shared by all instances; one thread runs every hide timer in turn.
     */
    private final static ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final Map<String, CardHolder> holders = new ArrayMap<>();
    /**
     * Has no default value, so subscribers receive nothing until the first change.
     */
    private final Subject<Card[]> stream = BehaviorSubject.create();
    private Predicate<Card> filter;

    @Override
    public synchronized void displayCard(Card card, int duration) {
        boolean hidden = filter != null && !filter.apply(card);

        String key = CardModelImpl.getKey(card);

        if (!hidden) {
            // An existing key reuses its holder, cancelling the old timer instead of adding a
            // second one.
            if (holders.containsKey(key))
                holders.get(key).update(card, duration);
            else
                holders.put(key, new CardHolder(card, duration));
        }

        updateStream();
    }

    @Override
    public synchronized void removeCard(Card card) {
        String key = CardModelImpl.getKey(card);
        // Unknown keys, including cards that already expired, return without emitting.
        if (!holders.containsKey(key))
            return;

        holders.remove(key);
        updateStream();
    }

    @Override
    public synchronized void clearCards() {
        holders.clear();
        updateStream();
    }

    @Override
    public synchronized void setFilter(Predicate<Card> predicate) {
        filter = predicate;
        if (filter != null) {
            Iterator<CardHolder> iterator = holders.values().iterator();
            while (iterator.hasNext()) {
                if (!filter.apply(iterator.next().card)) {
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

    private void updateStream() {
        CardHolder[] holdersElement = holders.values().toArray(new CardHolder[holders.size()]);
        Card[] cardElements = new Card[holdersElement.length];
        for (int i = 0; i < cardElements.length; i++) {
            cardElements[i] = holdersElement[i].card;
        }

        stream.onNext(cardElements);
    }

    private class CardHolder {
        Card card;
        ScheduledFuture hide;

        CardHolder(Card card, int duration) {
            update(card, duration);
        }

        synchronized void update(Card card, int duration) {
            this.card = card;
            // cancel(false) stops a pending timer but does not interrupt one already running.
            if (hide != null)
                hide.cancel(false);
            // Removes by this card's key; e.g. a duration of 10000 removes it ten seconds after
            // the latest update.
            hide = executor.schedule(() -> {
                removeCard(card);
            }, duration, TimeUnit.MILLISECONDS);
        }
    }
}
