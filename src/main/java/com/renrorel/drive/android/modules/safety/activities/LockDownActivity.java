/*
 * Full-screen lock that keeps a lock-down card in front of the driver until unlocking is allowed.
 * Each onResume hides the unlock button and subscribes, on the io scheduler, to two LockDownModel
 * streams whose values toggle it on the UI scheduler. It also posts a top-priority card through
 * CardModel. onPause clears the subscriptions and removes the card by the same package name and
 * id. Back presses are ignored, and the unlock button finishes the activity.
 */
package com.renrorel.drive.android.modules.safety.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.modules.cards.fragments.CardListFragment;
import com.renrorel.drive.modules.cards.Card;
import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.cards.SimpleCard;
import com.renrorel.drive.modules.safety.models.LockDownModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.android.LegacyApplication;

import io.reactivex.disposables.CompositeDisposable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LockDownActivity extends AppCompatActivity {

    private static final Logger log = LoggerFactory.getLogger(LockDownActivity.class);

    /**
     * Shared by displayCard and removeCard to identify the card; being static, every instance uses
     * the same value.
     */
    public static int LOCK_SCREEN_CARD_ID;
    private CardModel cardModel;
    private View unlockButton;
    /**
     * Holds the onResume subscriptions; clear() in onPause disposes them but leaves the container
     * usable for the next resume.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        cardModel = LegacyApplication.getAppComponent(getApplication()).cardModel();
        // The card list fragment comes from the layout, so it exists once setContentView has run;
        // its card clicks are turned off.
        CardListFragment listFragment = (CardListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_card);
        listFragment.disableCardClick();
        unlockButton = findViewById(R.id.img_button_unlock);
        unlockButton.setOnClickListener(v -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();

        DriveAppComponent driveAppComponent = DriveApplication.getAppComponent(this);
        LockDownModel lockDownModel = driveAppComponent.lockDownModel();
        SchedulerProvider schedulerProvider = driveAppComponent.schedulerProvider();

        // Hidden until one of the streams below emits a value that shows it.
        unlockButton.setVisibility(View.GONE);

        // Both subscriptions write the same button visibility, so the last emission wins:
        // multipleUsersSignedIn true shows the button, and a later isTelematicsConnected true
        // hides it again. Errors are only logged, and the button keeps its last state.
        disposables.add(lockDownModel.multipleUsersSignedIn()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                        multipleUsersSignedIn -> unlockButton.setVisibility(multipleUsersSignedIn ? View.VISIBLE : View.GONE),
                        throwable -> log.error("multipleUsersSignedIn ", throwable)
                )
        );

        // Connected telematics hides the button; a disconnected one shows it.
        disposables.add(lockDownModel.isTelematicsConnected()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                        eldConnected -> unlockButton.setVisibility(eldConnected ? View.GONE : View.VISIBLE),
                        throwable -> log.error("isTelematicsConnected ", throwable)
                )
        );

        // The card key is the SimpleCard package name plus LOCK_SCREEN_CARD_ID; removeCard in
        // onPause must use the same pair.
        Card lockDownCard = new SimpleCard(SimpleCard.class.getPackage().getName(), LOCK_SCREEN_CARD_ID);
        lockDownCard.title = getResources().getString(R.string.lock_card_static_title);
        lockDownCard.source = getResources().getString(R.string.lock_card_static_type);
        lockDownCard.text = getResources().getString(R.string.lock_card_static_content);
        // The largest int, so no other card can carry a higher priority value.
        lockDownCard.priority = Integer.MAX_VALUE;
        lockDownCard.showPopup = false;
        cardModel.displayCard(lockDownCard);
    }

    @Override
    protected void onPause() {
        super.onPause();
        disposables.clear();
        cardModel.removeCard(SimpleCard.class.getPackage().getName(), LOCK_SCREEN_CARD_ID);
    }

    @Override
    public void onBackPressed() {
        // do nothing, user cannot go back
    }

}
