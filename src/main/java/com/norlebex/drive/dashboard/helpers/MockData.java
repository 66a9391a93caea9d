/*
 * Posts five fixed demo cards to the given CardModel. Each is a PendingIntentCard under the app's
 * package name, with its own id from 19801 to 19805. Together they cover priorities -1, 0 and 100,
 * quantity badges, body text, an icon and notifications. Four of the cards remove themselves when
 * clicked; the last one opens SearchVehicleActivity on click and is removed on long-click instead.
 */
package com.norlebex.drive.dashboard.helpers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.renrorel.drive.android.modules.cards.PendingIntentCard;
import com.renrorel.drive.modules.cards.CardModel;
import com.norlebex.drive.dashboard.SearchVehicleActivity;

import java.util.Random;

public final class MockData {

    private MockData() {
    }

    public static void displayMockCards(Context context, CardModel cardModel) {
        // The third argument is the card's id; the five cards use consecutive values so that no
        // two share one.
        PendingIntentCard card = new PendingIntentCard(context, context.getPackageName(), 19801);
        card.title = "Hello 1";
        card.subtitle = "Hey 1";
        card.source = "Job";
        card.color = Color.BLUE;
        card.priority = -1;
        card.clickAction = PendingIntentCard.createRemoveCardAction(context, card);
        cardModel.displayCard(card);

        card = new PendingIntentCard(context, context.getPackageName(), 19802);
        card.title = "5 New Messages";
        card.subtitle = "Click here to view your messages";
        card.source = "Message";
        card.quantity = 5;
        card.color = Color.YELLOW;
        card.priority = 0;
        card.clickAction = PendingIntentCard.createRemoveCardAction(context, card);
        cardModel.displayCard(card);

        Random r = new Random();
        card = new PendingIntentCard(context, context.getPackageName(), 19803);
        // A random int in the title makes this card's text differ on every call.
        card.title = "Hello " + r.nextInt();
        card.subtitle = "Hey 3";
        card.color = Color.YELLOW;
        card.source = "Message";
        card.priority = 0;
        card.clickAction = PendingIntentCard.createRemoveCardAction(context, card);
        // The body holds a newline, a tab and a bullet character to show multi-line formatting.
        card.text = "Here is some content body text\n\t\u2022\titem";
        card.showNotification = true;
        cardModel.displayCard(card);

        card = new PendingIntentCard(context, context.getPackageName(), 19804);
        card.title = "2 Items Here";
        card.subtitle = "Wow, that really is less than 5";
        card.color = Color.YELLOW;
        card.source = "Item";
        // The icon is an android.resource URI naming a drawable in this package.
        card.icon = "android.resource://" + context.getPackageName() + "/drawable/ic_dashboard_jobs";
        card.quantity = 2;
        card.priority = 0;
        card.clickAction = PendingIntentCard.createRemoveCardAction(context, card);
        card.showNotification = true;
        cardModel.displayCard(card);

        card = new PendingIntentCard(context, context.getPackageName(), 19805);
        card.title = "Oil Level Low";
        card.subtitle = "Fill it up, now!";
        card.color = Color.RED;
        card.source = "ECU";
        card.priority = 100;
        card.showNotification = true;
        card.longClickAction = PendingIntentCard.createRemoveCardAction(context, card);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses and updates any matching PendingIntent
        // the app already holds for an equal intent.
        card.clickAction = PendingIntent.getActivity(context, 0, new Intent(context, SearchVehicleActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        cardModel.displayCard(card);
    }
    
}
