/*
 * Runs as an intent-driven service that turns card actions into calls on the card models, and also
 * serves as the popup view for its own presenter. onHandleIntent dispatches on the action string
 * to one handler per action. Display, remove and suppress requests change the card model or popup
 * model, and click requests fire the card's pending intent before removing it by default. The
 * presenter stores cards with setData before calling showPopup, which wakes the screen and shows
 * them in a dialog list. The popup field is guarded by the service lock and cleared by both
 * hidePopup and the dismiss listener, and only a dismissal that still finds it set reports back to
 * the presenter.
 */
package com.norlebex.drive.dashboard.card;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.view.View;

import com.android.internal.util.Predicate;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.dialog.CustomDialogRecycler;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellResolver;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.android.modules.cards.PendingIntentCard;
import com.renrorel.drive.android.modules.cards.adapters.CardRecyclerCellView;
import com.renrorel.drive.modules.cards.Card;
import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.cards.Filters;
import com.renrorel.drive.modules.cards.PopupCardModel;
import com.renrorel.drive.modules.cards.mvp.presenters.PopupCardPresenter;
import com.renrorel.drive.modules.cards.mvp.views.PopupCardView;
import com.renrorel.drive.mvp.MvpService;
import com.norlebex.drive.dashboard.R;
import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.helpers.IntentHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardService extends MvpService<PopupCardView, PopupCardPresenter> implements PopupCardView {
    private static final Logger log = LoggerFactory.getLogger(CardService.class);

    /**
     * Created in onCreate and acquired with a timeout in showPopup; hidePopup releases it only
     * while it is still held, since the timeout may already have let it go.
     */
    private PowerManager.WakeLock screenLock;

    protected CardModel cardModel;
    protected PopupCardModel popupCardModel;
    private CustomDialogRecycler popup;
    /**
     * Holds the last array passed to setData; showPopup hands it to a new dialog, so setData has
     * to come first, and a later setData is not pushed into a dialog that is already open.
     */
    private Card[] cardData;

    @Override
    public void onCreate() {
        super.onCreate();
        log.info("onCreate");

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK combined with ACQUIRE_CAUSES_WAKEUP turns the screen on when
        // acquired, so a popup can appear while the device is dark.
        screenLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "wake-for-card");

        cardModel = DriveApplication.getAppComponent(this).cardModel();
        popupCardModel = DriveApplication.getAppComponent(this).cardPopupService();

        sendBroadcast(new Intent("com.renrorel.drive.CARD_SERVICE_STARTED"));
    }

    @Override
    public void onDestroy() {
        log.info("onDestroy");
        super.onDestroy();
    }

    @NonNull
    @Override
    public PopupCardPresenter createPresenter() {
        return DriveApplication.getAppComponent(this).cardPopupPresenter();
    }

    @Override
    protected void onHandleIntent(@NonNull Intent intent) {
        String action = intent.getAction();
        // Intents without an action are dropped, and actions that match no case fall through the
        // switch with no effect.
        if (action == null)
            return;

        log.trace("{}: {}", action, IntentHelper.extrasString(intent));

        switch (action) {
            case "com.renrorel.drive.DISPLAY_CARD":
                handleDisplayCardIntent(intent);
                break;
            case "com.renrorel.drive.REMOVE_ALL_CARDS":
                handleRemoveAllCardsIntent(intent);
                break;
            case "com.renrorel.drive.CLICK_CARD":
                handleClickCardIntent(intent);
                break;
            case "com.renrorel.drive.LONG_CLICK_CARD":
                handleLongClickCardIntent(intent);
                break;
            case "com.renrorel.drive.REMOVE_CARD":
                handleRemoveCardIntent(intent);
                break;
            case "com.renrorel.drive.SUPPRESS_PATTERN":
                handleSuppressPattern(intent);
                break;
        }
    }

    private void handleDisplayCardIntent(Intent intent) {
        try {
            log.info("handleDisplayCardIntent");
            PendingIntentCard card = PendingIntentCard.fromIntent(this, intent);
            cardModel.displayCard(card);
        } catch (ClassNotFoundException | BadParcelableException e) {
            log.error(String.format("Error decoding card intent: %s - %s", e.getMessage(), IntentHelper.extrasString(intent)));
        }
    }

    private void handleRemoveAllCardsIntent(Intent intent) {
        String pkg = intent.getStringExtra("pkg");
        // With no "pkg" extra the request is ignored and nothing is removed.
        if (pkg == null)
            return;
        cardModel.removeAllCards(pkg);
    }

    private void handleClickCardIntent(@NonNull Intent intent) {
        PendingIntent pi = intent.getParcelableExtra("clickCard");
        if (pi != null) {
            try {
                // A cancelled pending intent is ignored, and the removal step below still runs.
                pi.send();
            } catch (PendingIntent.CanceledException e1) {
            }
        }
        // "removeCard" defaults to true, so a click removes the card unless the sender passes
        // false; removal reads the same "pkg" and "id" extras from this intent.
        if (intent.getBooleanExtra("removeCard", true)) {
            handleRemoveCardIntent(intent);
        }
    }

    private void handleLongClickCardIntent(@NonNull Intent intent) {
        PendingIntent pi = intent.getParcelableExtra("longClickCard");
        if (pi != null) {
            try {
                pi.send();
            } catch (PendingIntent.CanceledException e1) {
            }
        }
        if (intent.getBooleanExtra("removeCard", true))
            handleRemoveCardIntent(intent);
    }

    private void handleRemoveCardIntent(@NonNull Intent intent) {
        String pkg = intent.getStringExtra("pkg");
        // A missing "id" becomes Integer.MIN_VALUE and is passed to removeCard as is; only a
        // missing "pkg" stops the removal.
        int id = intent.getIntExtra("id", Integer.MIN_VALUE);
        if (pkg == null)
            return;
        cardModel.removeCard(pkg, id);
    }

    private void handleSuppressPattern(@NonNull Intent intent) {
        // Without a "pattern" extra only the card model filter is cleared, and the popup model
        // keeps whatever filter it had.
        if (!intent.hasExtra("pattern")) {
            cardModel.setFilter(null);
            return;
        }

        String pattern = intent.getStringExtra("pattern");
        boolean popupOnly = intent.getBooleanExtra("popupOnly", true);

        Predicate<Card> filter = null;
        if (pattern != null)
            filter = Filters.removePackageRegexMatch(pattern);

        popupCardModel.setFilter(filter);
        // With a pattern and the default popupOnly of true, only the popup model is filtered and
        // the card model filter is cleared; with popupOnly false, both models get the same filter.
        // A "pattern" extra that is present but null clears both.
        cardModel.setFilter(popupOnly ? null : filter);
    }

    // ############################################################################################################
    // PopupCardView methods
    // ############################################################################################################

    @Override
    public void setData(Card[] data) {
        this.cardData = data;
    }

    @Override
    public synchronized void showPopup() {
        // The lock is taken before the early return, so every call, even one made while a popup is
        // open, acquires it again with a 60000 ms (one minute) timeout.
        screenLock.acquire(60000);
        if (popup != null)
            return;

        try {
            // Each row uses item_card_view whatever its position, and a CardRecyclerCellView binds
            // each card.
            popup = new CustomDialogRecycler<Card>(this, R.style.Theme_Ibright) {
                @Override
                protected int dialogLayoutId() {
                    return R.layout.card_list_popup;
                }

                @Override
                protected RecyclerCellResolver<Card, RecyclerCellView<Card>> createCellResolver() {
                    return new RecyclerCellResolver<Card, RecyclerCellView<Card>>() {
                        @Override
                        public int getLayoutId(int position) {
                            return R.layout.item_card_view;
                        }

                        @Override
                        public RecyclerCellView<Card> createCellView(int position, View view) {
                            return new CardRecyclerCellView(view);
                        }
                    };
                }
            };
            popup.setData(cardData);
            // Dismissal from any source goes through popupDismissed, which clears the field and
            // notifies the presenter.
            popup.setOnDismissListener(dialog -> popupDismissed());
            popup.show();
        } catch (Exception ex) {
            // Errors while building or showing the dialog are sent to RemoteLog rather than thrown
            // back to the presenter.
            RemoteLog.e(getClass().getName(), ex.getMessage(), ex);
        }
    }

    @Override
    public synchronized void hidePopup() {
        if (screenLock != null && screenLock.isHeld())
            screenLock.release();

        if (popup == null)
            return;

        popup.dismiss();
        // With the field cleared, popupDismissed returns early if it runs afterwards, so a hide
        // started by the presenter is not reported back to it.
        popup = null;
    }

    private synchronized void popupDismissed() {
        if (popup == null)
            return;

        popup = null;
        getPresenter().onPopupDismissed();
    }
}
