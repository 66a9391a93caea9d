/*
 * Shows an electronic logging dashboard with a driver summary list, an active-driver detail pane
 * and app widgets, and puts the vehicle and trailers in the action bar subtitle. onCreate resolves
 * the models and wires views, fragments and two ConstraintSets. onResume subscribes to assignment
 * changes twice: one stream writes the vehicle part of the subtitle and the other the trailer
 * part, both on the UI thread, and each sets the subtitle to vehicle plus trailers. Callbacks from
 * the summary fragment expand or collapse the summary by switching ConstraintSets, and status
 * choices go to the detail fragment. Whether the layout has the driver-detail guideline decides
 * how the summary expands.
 */
package com.norlebex.drive.dashboard.eld.android.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.transition.TransitionManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.modules.eld.fragments.EldActiveDriverWidgetFragment;
import com.renrorel.drive.android.modules.eld.fragments.EldDriversSummaryFragment;
import com.renrorel.drive.android.modules.eld.fragments.StatusSelectionDialogFragment;
import com.renrorel.drive.lib.helper.Optional;
import com.renrorel.drive.modules.eld.data.EldRuleSet;
import com.renrorel.drive.modules.eld.models.EldContextDataAccess;
import com.norlebex.drive.dashboard.R;
import com.norlebex.drive.dashboard.shared.android.ui.activities.AppsInstrumentActivity;
import com.norlebex.drive.dashboard.shared.android.ui.activities.DashboardBaseActivity;
import com.norlebex.drive.dashboard.shared.android.ui.fragments.AppsInstrumentFragment;
import com.norlebex.drive.lib.helpers.SecurityHelper;
import com.norlebex.drive.lib.helpers.SotiHelper;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.vehicle.VehicleModel;

public class EldDashboardActivity extends DashboardBaseActivity
        implements EldDriversSummaryFragment.DriverSummaryListener, StatusSelectionDialogFragment.StatusSelectionListener {
    private ConstraintLayout activityLayout;
    /**
     * Snapshot of the layout as inflated; applying it on collapse restores the original
     * constraints.
     */
    private ConstraintSet constraintSetInitial;
    /**
     * Copy of the same snapshot, adjusted in setupConstraintSet so the summary widens and the app
     * widgets are hidden.
     */
    private ConstraintSet constraintSetDriverSummaryExpand;
    private EldContextDataAccess eldCtxDataAccess;

    private EldActiveDriverWidgetFragment detailFragment;
    private EldDriversSummaryFragment summaryFragment;
    private AppsInstrumentFragment widgetsFragment;

    /**
     * Both subtitle parts start empty, and each stream overwrites only its own part before setting
     * the joined subtitle.
     */
    private String subTitleVehicle = "";
    private String subTitleTrailers = "";
    private VehicleModel vehicleModel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_eld_dashboard;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Ibright);
        super.onCreate(savedInstanceState);

        DriveAppComponent appComponent = DriveApplication.getAppComponent(this);
        vehicleModel = appComponent.vehicleModel();
        driverModel = appComponent.driverModel();
        eldCtxDataAccess = appComponent.eldContextDataAccess();

        // Without a support action bar, assignViews is skipped, so the click listeners, constraint
        // sets and fragment references stay unset.
        if (getSupportActionBar() == null)
            return;

        getSupportActionBar().setIcon(R.drawable.ic_logo_renrorel);
        assignViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // For each assignment change the primary vehicle is looked up; an empty result becomes
        // Optional.empty so the stream still emits and the subtitle shows the no-vehicle text.
        disposables.add(
                assignmentModel.observeAssignmentChange()
                        .flatMapMaybe(assigned -> vehicleModel.getVehicle(assigned.primaryVehicleId())
                                .map(vehicle -> Optional.of(vehicle))
                                .defaultIfEmpty(Optional.empty()))
                        .subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.ui())
                        .subscribe(vehicle -> {
                            getSupportActionBar();

                            // With no vehicle the trailer part is also cleared, so the subtitle
                            // reads only the no-vehicle text.
                            if (!vehicle.isPresent()) {
                                subTitleTrailers = "";
                                subTitleVehicle = getString(R.string.dashboard_eld_subtitle_no_vehicle);
                            } else
                                subTitleVehicle = vehicle.get().getDisplay();

                            getSupportActionBar().setSubtitle(subTitleVehicle + subTitleTrailers);
                        }, throwable -> log.error("updateVehicleDisplay error: ", throwable))
        );

        // Each assignment change reloads the trailers for the current account on the io scheduler
        // and updates the subtitle on the UI scheduler.
        disposables.add(
                assignmentModel.observeAssignmentChange()
                        .flatMapSingle(state -> assignmentModel.getTrailers(getAccount()))
                        .subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.ui())
                        .subscribe(trailers -> {
                            subTitleTrailers = "";

                            // Zero trailers leave the part empty; one trailer gives the
                            // primary-trailer text; three trailers give the first trailer's text
                            // followed by eld_plus_number formatted with 2.
                            if (trailers.size() >= 1) {
                                subTitleTrailers = getString(R.string.dashboard_primary_trailer_subtitle, trailers.get(0).getDisplay());

                                if (trailers.size() > 1)
                                    subTitleTrailers += getString(R.string.eld_plus_number, trailers.size() - 1);
                            }

                            getSupportActionBar().setSubtitle(subTitleVehicle + subTitleTrailers);
                        }, throwable -> log.error("updateTrailersDisplay error: ", throwable))
        );
    }

    private void assignViews() {
        TextView changeVehicle = findViewById(R.id.text_change_vehicle);
        // The change-vehicle and sign-out texts are optional in the layout, and their listeners
        // are attached only when the view is found.
        if (changeVehicle != null) {
            changeVehicle.setOnClickListener(v -> SecurityHelper.startChangeVehicle(this));
        }

        TextView signOut = findViewById(R.id.text_sign_out);
        if (signOut != null) {
            signOut.setOnClickListener(v -> SecurityHelper.startSignOut(this));
        }

        activityLayout = findViewById(R.id.layout_activity_eld);
        // activityLayout must be assigned first, because setupConstraintSet clones its current
        // constraints into both sets.
        setupConstraintSet();

        summaryFragment = (EldDriversSummaryFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_eld_driver_summaries);
        detailFragment = (EldActiveDriverWidgetFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_eld_driver_detail);

        widgetsFragment = (AppsInstrumentFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_apps_instrument);
        findViewById(R.id.image_icon_apps).setOnClickListener(v -> openApplicationsWall());
        findViewById(R.id.text_view_apps).setOnClickListener(v -> openApplicationsWall());
    }

    private void openApplicationsWall() {
        startActivity(new Intent(this, AppsInstrumentActivity.class));
    }

    private void setupConstraintSet() {
        constraintSetInitial = new ConstraintSet();
        constraintSetInitial.clone(activityLayout);

        constraintSetDriverSummaryExpand = new ConstraintSet();
        constraintSetDriverSummaryExpand.clone(activityLayout);

        float percentageOfDashboard;

        // When the detail guideline exists, expanding moves the summary guideline to 0.5 and the
        // detail guideline to 1.0, so the summary fills half the dashboard. Otherwise the summary
        // guideline goes to 1.0 and takes the full width.
        if (findViewById(R.id.vertical_guideline_driver_detail) != null) {
            percentageOfDashboard = 0.5f;
            constraintSetDriverSummaryExpand.setGuidelinePercent(R.id.vertical_guideline_driver_summary, percentageOfDashboard);
            constraintSetDriverSummaryExpand.setGuidelinePercent(R.id.vertical_guideline_driver_detail, 1.0f);
        } else {
            constraintSetDriverSummaryExpand.setGuidelinePercent(R.id.vertical_guideline_driver_summary, 1.0f);
        }

        if (findViewById(R.id.fragment_apps_instrument) != null) {
            constraintSetDriverSummaryExpand.setVisibility(R.id.fragment_apps_instrument, View.GONE);
        }

        // text_view_apps is hidden along with the icon, but only when the icon is found.
        if (findViewById(R.id.image_icon_apps) != null) {
            constraintSetDriverSummaryExpand.setVisibility(R.id.image_icon_apps, View.GONE);
            constraintSetDriverSummaryExpand.setVisibility(R.id.text_view_apps, View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dashboard_eld, menu);
        // Adds a MobiControl entry to the menu inflated above before the default handling runs.
        SotiHelper.addMobiControlToMenu(this, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onAddDriver() {
        // Collapses the summary before sign-in starts, so the dashboard is back in its initial
        // layout.
        expandDriverSummary(false);
        SecurityHelper.startSignIn(this, false);
    }

    @Override
    public void onExpand(boolean expand) {
        expandDriverSummary(expand);
    }

    @Override
    public void onDriverSelected(Core360User driver) {
        // The active driver is changed in the context data first, and then the detail fragment is
        // refreshed with the same driver.
        eldCtxDataAccess.changeActiveDriver(driver);
        detailFragment.update(driver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the field report item is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.action_field_report) {
            DriveApplication.getAppComponent(this).screenModel().showEldFieldReportScreen();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStatusSelected(EldRuleSet.StatusDefinition status) {
        detailFragment.onStatusSelected(status);
    }

    @Override
    public void onInChargeSelected() {
        detailFragment.onInChargeSelected();
    }

    @Override
    public void onSignOutSelected() {
        detailFragment.onSignOutSelected();
    }

    private void expandDriverSummary(boolean expand) {
        // Changes are animated only on KitKat and later; on older versions the new constraints
        // apply without a transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            TransitionManager.beginDelayedTransition(activityLayout);

        if (expand) {
            constraintSetDriverSummaryExpand.applyTo(activityLayout);

            // A layout without the detail guideline has no room for both panes, so the detail
            // fragment is hidden while expanded and shown again on collapse; the two-pane layout
            // relies on the guideline change instead.
            if (!(findViewById(R.id.vertical_guideline_driver_detail) != null))
                getSupportFragmentManager().beginTransaction().hide(detailFragment).commit();
        } else {
            constraintSetInitial.applyTo(activityLayout);

            if (!(findViewById(R.id.vertical_guideline_driver_detail) != null))
                getSupportFragmentManager().beginTransaction().show(detailFragment).commit();
        }

        // The summary fragment is told the new state after the layout has been switched.
        summaryFragment.expand(expand);
    }
}
