package com.renrorel.drive.modules.cards;

import com.android.internal.util.Predicate;
import com.norlebex.drive.lib.lambda.Action0;
import com.norlebex.drive.lib.lambda.Action1;

import io.reactivex.Observable;

/**
 * Cards are addressed by pkg and id. removeCard and isInDisplay take the same pair that
 * Card.equals compares. removeAllCards drops every card sharing one pkg.
 */
public interface CardModel {

    /**
     * Display card {@link Card}
     * @param card card {@link Card}
     */
    void displayCard(Card card);

    /**
     * Display card
     *
     * @param pkg            pkg card
     * @param id             id card
     * @param title          title card
     * @param subtitle       subtitle card
     * @param text           text card
     * @param source         source card
     * @param onClick        on click card
     * @param onLongClick    on long click card
     * @param callback       callback with the card
     */
    void displayCard(
            String pkg, int id,
            String title,
            String subtitle,
            String text,
            String source,
            Action0 onClick,
            Action0 onLongClick,
            Action1<Card> callback);

    /*
     * Set the filter of the card.
     */
    void setFilter(Predicate<Card> filter);

    /*
     * Remove one card
     */
    void removeCard(String pkg, int id);

    /*
     * Remove all cards that came from certain package
     */
    void removeAllCards(String pkg);

    /*
     * Returns true if a card is in active display
     */
    boolean isInDisplay(String pkg, int id);

    /*
     * Observe changes of the displayed cards
     */
    Observable<Card[]> toObservableCardsChanged();

}
