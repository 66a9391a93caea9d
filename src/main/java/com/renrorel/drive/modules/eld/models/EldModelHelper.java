package com.renrorel.drive.modules.eld.models;

import android.app.Application;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.renrorel.drive.R;
import com.renrorel.drive.modules.cards.Card;
import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.norlebex.drive.lib.lambda.Action0;

import java.util.Date;

/**
 * Shows and removes cards through CardModel under one fixed package name, so card ids only need to
 * be unique within that name. The span constants are in milliseconds: 5 * 60 * 1000 is 300000
 * (five minutes) and 60 * 60 * 1000 is 3600000 (one hour).
 */
@SuppressWarnings("deprecation")
public final class EldModelHelper {

    /**
     * Default value for CoreCard id of detected unidentified event when card system is used
     */
    public static final int CARD_UNIDENTIFIED_EVENT_ID = 483993603;

    /**
     * Max time interval between time of mobile app detect and assign unidentified event and server
     * time of unidentified event
     */
    public static final long SPAN_MAX_IDENTIFY_ASSIGN = 5 * 60 * 1000;

    /**
     * Max time interval between last time of mobile app sync and server time of unidentified event
     */
    public static final long SPAN_MAX_IDENTIFY_DATE = 60 * 60 * 1000;

    private final String cardPackageName;
    private final ResourceResolverModel resModel;
    private final Application context;
    private final CardModel cardModel;

    /**
     * cardPackageName is passed with every add and remove, so it must match the name used when the
     * card was displayed.
     */
    EldModelHelper(String cardPackageName, ResourceResolverModel resModel, Application context,
                   CardModel cardModel) {
        this.cardPackageName = cardPackageName;
        this.resModel = resModel;
        this.context = context;
        this.cardModel = cardModel;
    }

    /**
     * Display card. Create card with given resource id strings, display it and remove old card with
     * the same if exists. Card can be clicked and clicked card is not removed.
     */
    @Deprecated
    public void displayCard(int cardId, @StringRes int title, @StringRes int text) {
        displayCard(cardId, title, text, false, null);
    }

    /**
     * Display card. Create card with given resource id strings, display it and remove old card with
     * the same if exists. Card can be clicked if onClick is not null, and clicked card is removed only
     * if passed param removeOnClick is set.
     */
    @Deprecated
    public void displayCard(int cardId, @StringRes int title, @StringRes int text,
                     final boolean removeOnClick, @Nullable final Action0 onClick) {
        displayCard(cardId, resModel.getString(title), resModel.getString(text), removeOnClick, onClick);
    }

    /**
     * Display card. Create card with given strings, display it and remove old card with
     * the same if exists. Card can be clicked if onClick is not null, and clicked card is removed only
     * if passed param removeOnClick is set.
     */
    @Deprecated
    public void displayCard(int cardId, String title, String text, final boolean removeOnClick,
                     @Nullable final Action0 onClick) {
        // Removing first makes a repeated call with the same id replace the card instead of adding
        // a second one.
        cardModel.removeCard(cardPackageName, cardId);
        Card card = new Card(cardPackageName, cardId, title, null, text,  null) {

            @Override
            public Bitmap getIconBitmap() {
                return null;
            }

            @Override
            public void onLongClick() {
                // not used
            }

            @Override
            public void onClick() {
                // Removal happens before the null check, so removeOnClick still works when no
                // callback is given.
                if(removeOnClick){
                    cardModel.removeCard(cardPackageName, id);
                }
                if(onClick == null){
                    return;
                }
                onClick.act();
            }
        };
        // Creation time in epoch milliseconds.
        card.when = new Date().getTime();
        card.source = resModel.getString(R.string.eld_card_source);
        card.priority = 98;
        card.color = resModel.getColor(R.color.danger);
        card.showPopup = false;
        cardModel.displayCard(card);
    }

    /**
     * Remove card by it id
     */
    @Deprecated
    public void removeCard(int cardId) {
        cardModel.removeCard(cardPackageName, cardId);
    }

}
