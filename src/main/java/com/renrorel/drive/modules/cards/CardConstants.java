package com.renrorel.drive.modules.cards;

public final class CardConstants {

    private CardConstants() {
    }

    /**
     * These are intent action strings. Receivers match them exactly, so changing one breaks every
     * sender and receiver using the old value.
     */
    public static final String ACTION_CARD_SERVICE_STARTED = "com.renrorel.drive.CARD_SERVICE_STARTED";

    public static final String ACTION_REMOVE_CARD = "com.renrorel.drive.REMOVE_CARD";

    public static final String ACTION_REMOVE_ALL_CARDS = "com.renrorel.drive.REMOVE_ALL_CARDS";

    public static final String ACTION_DISPLAY_CARD = "com.renrorel.drive.DISPLAY_CARD";

    // Suppress cards by pattern
    public static final String ACTION_SUPPRESS_PATTERN = "com.renrorel.drive.SUPPRESS_PATTERN";

    public static final String ACTION_CLICK_CARD = "com.renrorel.drive.CLICK_CARD";

    public static final String ACTION_LONG_CLICK_CARD = "com.renrorel.drive.LONG_CLICK_CARD";

    //Extra need for display card
    public static final String EXTRA_PACKAGE = "pkg";

    /**
     * Together with EXTRA_PACKAGE this names one card, matching how Card.equals identifies cards
     * by pkg and id.
     */
    public static final String EXTRA_ID = "id";

    // Extra need for removing a card
    public static final String EXTRA_REMOVE_CARD = "removeCard";

    // Extra need for click card
    public static final String EXTRA_CLICK_CARD = "clickCard";

    // Extra need for long click card
    public static final String EXTRA_LONG_CLICK_CARD = "longClickCard";

    // Extra need for suppress the card
    public static final String EXTRA_PATTERN = "pattern";

    // Extra need for show the card in popup only when true
    public static final String EXTRA_POPUP_ONLY = "popupOnly";
}
