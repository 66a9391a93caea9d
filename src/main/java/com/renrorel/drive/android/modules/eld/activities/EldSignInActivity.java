/*
 * Driver sign-in screen. The presenter is created with the driver id from the intent and reloads
 * its data on every resume. It then calls back display for the driver, plus the total-hours,
 * since-date and exempt-status methods. driver stays null until display runs, and the history and
 * details menu actions are ignored until then. Back always calls the presenter's cancelSignedIn
 * before the screen closes, and the toolbar's Home item does so once the driver has been
 * displayed. The presenter ends the screen through close.
 */
package com.renrorel.drive.android.modules.eld.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.card.LabelValueView;
import com.renrorel.drive.android.modules.eld.fragments.EldLoginDriverWidgetFragment;
import com.renrorel.drive.android.modules.eld.fragments.StatusSelectionAtLoginFragment;
import com.renrorel.drive.android.modules.eld.fragments.StatusSelectionDialogFragment;
import com.renrorel.drive.android.modules.shared.activities.LoadingActivity;
import com.renrorel.drive.modules.eld.mvp.presenters.EldUserSignInPresenter;
import com.renrorel.drive.modules.eld.mvp.views.EldSignInView;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.modules.user.Core360User;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldSignInActivity extends LoadingActivity<EldSignInView, EldUserSignInPresenter>
        implements EldSignInView {

    // Log
    private static final Logger log = LoggerFactory.getLogger(EldSignInActivity.class);

    // Const
    public static final String EXTRA_DRIVER_ID = "extra_driver_id";

    // Views
    private EldLoginDriverWidgetFragment driverWidget;
    private StatusSelectionAtLoginFragment statusSelector;

    private LabelValueView sinceLabelView;
    private LabelValueView totalLabelView;

    private StatusSelectionDialogFragment.StatusSelectionListener statusSelectionListener;

    // Variables
    private Core360User driver;

    public static Intent newInstance(Context context, Core360User driver) {
        Intent intent = new Intent(context, EldSignInActivity.class);
        intent.putExtra(EXTRA_DRIVER_ID, driver.getUserId());
        // FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_eld_driver_login;
    }

    @Override
    protected int getProgressBarId() {
        return R.id.progress_bar_main;
    }

    @NonNull
    @Override
    public EldUserSignInPresenter createPresenter() {
        // The driver id is read once, when the presenter is created, and stays fixed for that
        // presenter.
        String driverId = getIntent().getStringExtra(EXTRA_DRIVER_ID);
        return new EldUserSignInPresenter(DriveApplication.getAppComponent(this), driverId);
    }

    @Override
    protected void onResume() {
        super.onResume();

        getPresenter().startLoadingData();
    }

    @Override
    protected void assignView() {
        ActivityHelper.setupToolbar(this, R.id.toolbar, true);

        sinceLabelView = findViewById(R.id.labelvalue_since);
        totalLabelView = findViewById(R.id.labelvalue_total_hour);

        // Both fragments come from the layout, so they exist as soon as the content view is
        // inflated.
        driverWidget = (EldLoginDriverWidgetFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_eld_driver_widget);
        statusSelector = (StatusSelectionAtLoginFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_status_selection);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_eld_signin, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Wait until the driver has been displayed
        if (driver == null) {
            // Until display has set driver, every item, Home included, falls through to the
            // default handling without calling cancelSignedIn.
            return super.onOptionsItemSelected(item);
        }

        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Home notifies the presenter but does not return true, so default handling still runs
            // after the cancel.
            getPresenter().cancelSignedIn();
        } else if (id == R.id.action_history) {
            startActivity(EldDriverLogsActivity.newInstance(this, driver.getUserId(), false));
            return true;
        } else if (id == R.id.action_details) {
            // The rules screen is opened with readOnly true, so its adverse-conditions action is
            // disabled there.
            startActivity(EldRulesAvailabilityActivity.newInstance(this, driver, true));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void display(Core360User driverInfo) {

        // Storing the driver here is what enables the menu actions. The widget is set to read-only
        // rule sets before it is updated with the driver.
        driver = driverInfo;

        getSupportActionBar().setSubtitle(driver.getName());

        driverWidget.setReadOnlyRuleSets(true);
        driverWidget.update(driver);
    }

    @SuppressWarnings("unused")
    @Override
    public void displayEldExemptStatus(String eldExemptStatus) {
        ActivityHelper.showToast(this, eldExemptStatus);
    }

    @Override
    public void displayTotalHourStatus(long totalHours) {
        // A negative total means unknown and shows the short unknown string, while zero or more is
        // formatted as hours and minutes.
        if (totalHours < 0l) {
            totalLabelView.setValue(getString(R.string.unknown_short));
        } else {
            totalLabelView.setValue(DateHelper.formatDurationHoursMinutes(this, totalHours));
        }
    }

    @Override
    public void displaySinceStatus(Date sinceAsDate) {
        // A null date also shows the short unknown string.
        if (sinceAsDate == null) {
            sinceLabelView.setValue(getString(R.string.unknown_short));
        } else {
            sinceLabelView.setValue(DateHelper.toDateTimeString(sinceAsDate));
        }
    }

    @Override
    public void onBackPressed() {
        // Notify the presenter of the back press
        getPresenter().cancelSignedIn();

        super.onBackPressed();
    }

    @Override
    public void close() {
        finish();
    }
}
