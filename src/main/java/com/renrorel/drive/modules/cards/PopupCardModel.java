/*
 * Contract for popup cards that are shown for a duration, removed, filtered and observed as array
 * snapshots.
 */
package com.renrorel.drive.modules.cards;

import com.android.internal.util.Predicate;

import io.reactivex.Observable;

public interface PopupCardModel {
    /**
     * PopupCardModelImpl treats this as milliseconds: ten seconds.
     */
    int DURATION_DEFAULT = 10000;

    void displayCard(Card card, int duration);

    void removeCard(Card card);

    void clearCards();

    void setFilter(Predicate<Card> filter);

    Observable<Card[]> toObservableCardsChanged();
}
