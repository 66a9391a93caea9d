/*
 * Turns connectivity broadcasts and push-connection broadcasts into a single dashboard warning
 * card. onReceive records the push state in a static flag, checks whether the network is available
 * and asks displayCard for one of three card codes; on a usable network it also suggests a sync.
 * displayCard removes the card at once for CARD_NONE but hands the other two codes to a debouncer,
 * whose callback compares requestedCard with displayedCard and then shows or removes the card. The
 * card codes and the flag are static, so every instance of the receiver in the process shares
 * them.
 */
package com.norlebex.drive.account.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import com.renrorel.drive.android.modules.cards.PendingIntentCard;
import com.norlebex.drive.R;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.Debouncer;
import com.norlebex.drive.lib.DebouncerCallback;
import com.norlebex.drive.lib.helpers.NetworkHelper;
import com.norlebex.drive.lib.helpers.SyncHelper;
import com.norlebex.drive.lib.settings.Policy;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.notification.PubnubService;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receiver for network connection changes and pubnub disconnect.
 */
public class NetworkConnectionReceiver extends BroadcastReceiver {

    private static final Logger log = LoggerFactory.getLogger(NetworkConnectionReceiver.class);

    public static final String ACTION_PUBNUB_CONNECTED = "com.renrorel.drive.PUBNUB_CONNECTED";
    public static final String ACTION_PUBNUB_DISCONNECTED = "com.renrorel.drive.PUBNUB_DISCONNECTED";

    /**
     * Card codes stored in requestedCard and displayedCard; the debounce callback treats any value
     * other than 1 or 2 as a request to remove the card.
     */
    public static final int CARD_NONE = 0;
    public static final int CARD_NO_INTERNET = 1;
    public static final int CARD_PUBNUB_DISCONNECTED = 2;

    /**
     * Delay time internet connection change status, if connection changes two times quickly,
     * card will not be updated
     */
    public static final int DELAY = 60000;

    /**
     * Request code for the reconnect PendingIntent on the push-disconnect card; with
     * FLAG_UPDATE_CURRENT a later card reuses that intent and replaces its extras.
     */
    public static final int PENDING_INTENT_ID = 8847324;

    /**
     * displayedCard is what the card model was last told to show and requestedCard is the latest
     * request; they differ while a debounced change is pending.
     */
    public static int displayedCard = CARD_NONE;
    public static int requestedCard = CARD_NONE;
    public static boolean isPubnubDisconnected = false;

    private final DebouncerCallback<Context> cardDebouncerCallback = new DebouncerCallback<Context>() {
        @Override
        public void call(Context context) {
            // When the deferred call arrives for the card that is already shown, no card call is
            // made.
            if (requestedCard == displayedCard){
                // requested card is already displayed
                return;
            }
            switch (requestedCard) {
                case CARD_NO_INTERNET:
                    displayNetworkWarningCard(context);
                    break;
                case CARD_PUBNUB_DISCONNECTED:
                    displayPubnubDisconnectCard(context);
                    break;
                // Any other code, CARD_NONE included, removes the card.
                default:
                    removeNetworkWarningCard(context);
                    break;
            }
        }
    };

    // use debouncer to not show/hide card if users activate/deactivate connection quickly
    private final Debouncer<Context> cardDebouncer = new Debouncer<>(cardDebouncerCallback, DELAY);

    @Override
    public void onReceive(Context context, Intent intent) {
        log.debug(intent.getAction());

        // A disconnect only records the flag and returns without touching the card; the
        // push-disconnect card is requested on the next broadcast that reaches the network check
        // while the network is up.
        if (ACTION_PUBNUB_DISCONNECTED.equals(intent.getAction()) ){
            isPubnubDisconnected = true;
            log.debug("pubnub disconnected");
            return;
        }else if (ACTION_PUBNUB_CONNECTED.equals(intent.getAction())){
            // A connect clears the flag and, unlike a disconnect, falls through so the card is
            // recomputed at once.
            isPubnubDisconnected = false;
            log.debug("pubnub connected");
        }
        // No network wins over the push state: CARD_NO_INTERNET is requested even when the
        // disconnect flag is set.
        if(!NetworkHelper.isNetworkAvailable(context)) {
            displayCard(context, CARD_NO_INTERNET);
            log.debug("lost network connection");
        } else {
            if (isPubnubDisconnected){
                displayCard(context, CARD_PUBNUB_DISCONNECTED);
            } else {
                displayCard(context, CARD_NONE);
            }
            log.debug("suggestSync because network connection returned");
            // Runs on every broadcast that reaches this branch, a push-connected broadcast
            // included.
            SyncHelper.suggestSync(context);
            // Only a connectivity change starts PubnubService with RECONNECT; a push-connected
            // broadcast does not.
            if ( ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction() )) {
                Intent serviceIntent = new Intent(context, PubnubService.class);
                serviceIntent.setAction("RECONNECT");
                context.startService(serviceIntent);
            }
        }
    }

    public void displayCard(Context context, int card){
        // A repeat request for the same code is dropped, so back-to-back broadcasts do not call
        // the debouncer again.
        if (requestedCard == card){
            return;
        }
        log.trace("displayCard card=" + card);
        requestedCard = card;
        // Clearing is immediate and cancels the pending deferred show, so losing the network and
        // getting it back within DELAY leaves no card; only showing a card waits.
        if (card == CARD_NONE){
            cardDebouncer.cancel(context.getApplicationContext());
            removeNetworkWarningCard(context);
        } else {
            // Passes the application context, which outlives the receiver's context; the callback
            // decides what to draw when it runs.
            cardDebouncer.call(context.getApplicationContext());
        }
    }

    /**
     * Static and public, so it can be called without a receiver; it sets displayedCard but leaves
     * requestedCard unchanged.
     */
    public static void displayNetworkWarningCard(Context context) {
        log.trace("displayNetworkWarningCard");
        displayedCard = CARD_NO_INTERNET;

        // This card name and number are the pair removeNetworkWarningCard uses to find the card.
        PendingIntentCard viewCard = new PendingIntentCard(context, "com.norlebex.drive.dashboard", 8473634);
        AccountModel accountModel = LegacyApplication.getAppComponent(context).accountModel();
        Resources resources = context.getResources();

        viewCard.when = new Date().getTime();
        viewCard.source = "System";
        viewCard.priority = 1001;
        viewCard.title = resources.getString(R.string.card_network_title);
        viewCard.subtitle = resources.getString(R.string.card_network_subtitle);
        viewCard.text = resources.getString(R.string.card_network_text);
        viewCard.color = 0xffffbb33;
        viewCard.longClickAction = PendingIntentCard.createRemoveCardAction(context, viewCard);
        // The popup is shown only when the policy lookup for the current account returns null for
        // the suppress key.
        viewCard.showPopup = Policy.getPolicy(context, accountModel.getCurrentAccountLegacy(), "com.norlebex.drive.policy.SUPPRESS_INTERNET_POPUPS") == null;

        LegacyApplication.getAppComponent(context).cardModel().displayCard(viewCard);
    }

    private void displayPubnubDisconnectCard(Context context) {
        log.trace("displayPubnubDisconnectCard");
        displayedCard = CARD_PUBNUB_DISCONNECTED;

        // Same card name and number as the network card, so removeNetworkWarningCard clears this
        // card as well.
        PendingIntentCard viewCard = new PendingIntentCard(context, "com.norlebex.drive.dashboard", 8473634);
        AccountModel accountModel = LegacyApplication.getAppComponent(context).accountModel();
        Resources resources = context.getResources();

        viewCard.when = new Date().getTime();
        viewCard.source = "Push System";
        viewCard.priority = 99;
        viewCard.title = resources.getString(R.string.card_disconnect_title);
        viewCard.subtitle = resources.getString(R.string.card_disconnect_subtitle);
        viewCard.text = resources.getString(R.string.card_disconnect_text);

        viewCard.color = 0xffc3272b;

        // Tapping the card starts PubnubService with RECONNECT and a force_notifications_check
        // extra set to true.
        Intent intent = new Intent(context, PubnubService.class);
        intent.setAction("RECONNECT");
        intent.putExtra("force_notifications_check",true);

        viewCard.clickAction = PendingIntent.getService(context, PENDING_INTENT_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        viewCard.showPopup = Policy.getPolicy(context, accountModel.getCurrentAccountLegacy(), "com.norlebex.drive.policy.SUPPRESS_INTERNET_POPUPS") == null;

        LegacyApplication.getAppComponent(context).cardModel().displayCard(viewCard);
    }

    public static void removeNetworkWarningCard(Context context) {
        log.trace("removeNetworkWarningCard");
        // Resetting displayedCard lets a later request for either card pass the callback's
        // equality check.
        displayedCard = CARD_NONE;
        LegacyApplication.getAppComponent(context).cardModel().removeCard("com.norlebex.drive.dashboard", 8473634);
    }


}
