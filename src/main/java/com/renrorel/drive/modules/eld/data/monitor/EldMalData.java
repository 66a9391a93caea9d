package com.renrorel.drive.modules.eld.data.monitor;

import android.support.annotation.AnyThread;

import com.norlebex.drive.lib.lambda.Action0;

/**
 * Represents extra data that is attached to a malfunction/diagnostic and is required
 * to build the title/text of the card and the action to be performed when a card is clicked (if any).
 */
public abstract class EldMalData {

    protected final boolean isActive;
    protected final boolean shouldUpdateCard;
    /**
     * Unlike the other flags this is not final, so a subclass can turn event creation off after
     * construction, as EldMissingDataDiag.createNoEvent does.
     */
    protected boolean shouldCreateEvent;

    /**
     * Defaults to true, and nothing in this class changes it.
     */
    protected boolean shouldDismissOnTap = true;

    public EldMalData(boolean isActive, boolean shouldUpdateCard, boolean shouldCreateEvent) {
        this.isActive = isActive;
        this.shouldUpdateCard = shouldUpdateCard;
        this.shouldCreateEvent = shouldCreateEvent;
    }

    /**
     * With one argument, both the card update and event creation are on.
     */
    public EldMalData(boolean isActive) {
        this(isActive, true, true);
    }

    public boolean isActive() {
        return isActive;
    }

    @AnyThread
    public boolean shouldCreateEvent() {
        return shouldCreateEvent;
    }

    public boolean shouldUpdateCard() {
        return shouldUpdateCard;
    }

    public boolean shouldDismissOnTap() {
        return shouldDismissOnTap;
    }

    /**
     * Id used to identify the malfunction/diagnostic.
     */
    public abstract String getId();


    /**
     * Equal card ids are treated as the same card, so subclasses decide what is merged.
     */
    public abstract int getCardId();

    public abstract int getCardTitleRes();

    public abstract int getCardMessageRes();

    public abstract Action0 getCardAction();

    public abstract String getCardSubtitle();



}
