/*
 * Provides the shared frame for inspection screens: the subclass's layout, the toolbar, slide
 * transitions, an options menu with complete, later and history actions, and the submit round trip
 * through InspectionConfirmActivity. Menu state arrives from the presenter through two
 * BehaviorSubjects. Because these keep their latest value, calls made before the options menu is
 * created still reach the menu items once onCreateOptionsMenu subscribes. The subscriptions are
 * collected in a CompositeDisposable and released in onDestroy. While the confirm screen is open,
 * the presenter's duration timer is paused, and it is resumed unless the inspection was submitted.
 */
package com.renrorel.drive.android.modules.dvir.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;

import com.renrorel.drive.R;
import com.renrorel.drive.modules.dvir.data.DvirInspection;
import com.renrorel.drive.modules.dvir.mvp.presenters.InspectionActionPresenter;
import com.renrorel.drive.modules.dvir.mvp.views.InspectionActionView;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.norlebex.drive.lib.helpers.ActivityHelper;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class InspectionBaseActivity<V extends InspectionActionView, P extends InspectionActionPresenter<V>>
        extends MvpActivity<V, P>
        implements InspectionActionView {

    /**
     * Request code for the confirm screen. onActivityResult answers any other request code by
     * setting RESULT_CANCELED.
     */
    public static final int REQUEST_SUBMIT = 0;

    private static final Logger log = LoggerFactory.getLogger(InspectionBaseActivity.class);

    private final CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * A BehaviorSubject replays its latest value to each new subscriber, which carries the enabled
     * and visible state across the gap before the menu is inflated.
     */
    private final BehaviorSubject<Boolean> completeMenuSubject = BehaviorSubject.create();
    private final BehaviorSubject<Boolean> laterMenuSubject = BehaviorSubject.create();

    private MenuItem completeMenuItem;
    private MenuItem laterMenuItem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ActivityHelper.setupToolbar(this, R.id.toolbar, true);
        overridePendingTransition(R.anim.slide_right_to_middle, R.anim.slide_middle_to_left);
    }

    public abstract int getLayoutId();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.inspection_menu, menu);
        // The items are kept in fields because the subjects can emit later, outside this method.
        laterMenuItem = menu.findItem(R.id.action_later);
        completeMenuItem = menu.findItem(R.id.action_complete);

        // If the subject already holds a value, it is delivered as soon as the subscription
        // starts. Otherwise the item keeps the state from the menu resource until the presenter
        // emits.
        subscriptions.add(completeMenuSubject.subscribe(enabled -> {
            if (completeMenuItem != null) {
                completeMenuItem.setEnabled(enabled);
            }
        },  error -> log.error("inspection complete menu error", error)));

        subscriptions.add(laterMenuSubject.subscribe(visible -> {
            if (laterMenuItem != null) {
                laterMenuItem.setVisible(visible);
            }
        },  error -> log.error("inspection later menu error", error)));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_complete) {
            onCompleteInspection();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // Up and "later" both go through onBackPressed, so a subclass override such as the
            // workflow redirect in InspectionActivity applies to them as well.
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.action_later) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.action_inspection_history) {
            getPresenter().loadCurrentInspection();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void onCompleteInspection() {
        startActivityForResult(new Intent(this, InspectionConfirmActivity.class), REQUEST_SUBMIT);
        // The timer is paused after the confirm screen is launched and resumed in onActivityResult
        // unless the result is RESULT_OK.
        getPresenter().pauseDurationTimer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Plays the reverse of the slide-in used in onCreate when returning from the started
        // activity.
        overridePendingTransition(R.anim.slide_left_to_middle, R.anim.slide_middle_to_right);

        if (requestCode == REQUEST_SUBMIT) {
            // RESULT_OK means the confirm screen submitted the inspection, so that result is
            // passed on to this screen's caller and this screen closes as well.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else {
                // A cancelled or back-pressed confirmation returns the user to the same
                // inspection, with the presenter told it is active again and the timer continued.
                getPresenter().onActivityResume();
                getPresenter().resumeDurationTimer();
            }
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing stops the menu subscriptions before the activity and its menu items go away.
        subscriptions.dispose();
        super.onDestroy();
    }

    @Override
    public void exitInspection() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void enableCompleteInspection(boolean isEnabled) {
        completeMenuSubject.onNext(isEnabled);
    }

    @Override
    public void showLaterMenu(boolean visible) {
        laterMenuSubject.onNext(visible);
    }

    @Override
    public void displayTitle(String title) {
        // The title is passed as the first format argument with an empty second one;
        // InspectionActivity overrides this to fill both.
        setTitle(getString(R.string.inspection_certification_title, title, ""));
    }

    @Override
    public void onCurrentLocation(DvirInspection currentInspection) {
        // Reached after the history menu action asks the presenter to load the current inspection.
        // The inspection and its vehicle must be non-null, because the history screen is opened
        // for that vehicle's id.
        startActivity(InspectionHistoryActivity.makeIntent(this, currentInspection.getVehicle().getId(), false, false));
    }
}
