/*
 * Runs one pre-trip or post-trip vehicle inspection as a list of inspection locations, and shows a
 * chosen location's defects either in a detail pane beside the list or in a separate detail
 * activity, depending on whether the inflated layout has the detail container. The presenter is
 * built from the intent extras and keeps the selected location index, which onResume reapplies to
 * the list in the two-pane layout. When a redirect PendingIntent is supplied, the Up arrow is
 * hidden and leaving the screen hands control back to that workflow through WorkflowHelper before
 * finishing.
 */
package com.renrorel.drive.android.modules.dvir.activities;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.modules.dvir.fragments.InspectionDetailFragment;
import com.renrorel.drive.android.modules.dvir.fragments.InspectionLocationListFragment;
import com.renrorel.drive.modules.dvir.mvp.presenters.InspectionPresenter;
import com.renrorel.drive.modules.dvir.mvp.views.InspectionView;
import com.norlebex.drive.account.security.workflow.WorkflowHelper;
import com.norlebex.drive.modules.vehicle.Vehicle;

public class InspectionActivity extends InspectionBaseActivity<InspectionView, InspectionPresenter>
        implements InspectionView, InspectionLocationListFragment.LocationSelectionProvider {

    public static final String ARG_IS_PRE_TRIP = "is_pre_trip";
    public static final String ARG_VEHICLE_ID = "vehicle_id";

    private InspectionLocationListFragment locationListFragment;

    private boolean isPretrip;

    /**
     * The vehicle is dereferenced for its id, so it must not be null. The redirect extra is only
     * added when given, and onCreate and onBackPressed both test for its absence to choose the
     * standalone behaviour.
     */
    public static Intent makeIntent(Context context, boolean isPretrip, Vehicle vehicle, PendingIntent redirectFlow) {
        Intent intent = new Intent(context, InspectionActivity.class);
        intent.putExtra(ARG_IS_PRE_TRIP, isPretrip);
        intent.putExtra(ARG_VEHICLE_ID, vehicle.getId());

        if (redirectFlow != null) {
            intent.putExtra("redirect", redirectFlow);
        }

        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PendingIntent redirectFlow = getIntent().getParcelableExtra("redirect");

        if (getSupportActionBar() != null) {
            // The Up arrow only appears when there is no workflow to return to.
            getSupportActionBar().setDisplayHomeAsUpEnabled(redirectFlow == null);
        }
    }

    @NonNull
    @Override
    public InspectionPresenter createPresenter() {
        // A missing extra defaults to a pre-trip inspection. showLaterMenu runs here, before the
        // options menu exists; the base class's BehaviorSubject keeps the value and applies it
        // once the menu is created.
        isPretrip = getIntent().getBooleanExtra(ARG_IS_PRE_TRIP, true);
        showLaterMenu(isPretrip);
        return new InspectionPresenter(DriveApplication.getAppComponent(this), getIntent().getStringExtra(ARG_VEHICLE_ID), isPretrip);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the two-pane layout keeps the list selection in view, so the presenter's stored
        // index is reselected; a negative index means nothing has been selected yet.
        if (isLayoutMasterDetails()) {
            int locationIndex = getPresenter().getSelectedLocation();

            if (getListFragment() != null &&  locationIndex >= 0) {
                getListFragment().selectLocation(locationIndex);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dvir_inspection;
    }

    @Override
    public void onLocationSelected(int index) {
        updateLocation(index);
    }

    public boolean isLayoutMasterDetails() {
        // The layout type is detected only by whether the detail container view exists in the
        // current content view.
        return findViewById(R.id.fragment_defects) != null;
    }

    @Override
    public void updateLocation(int index) {
        // The index is stored in the presenter first, so onResume can restore it after the detail
        // screen returns.
        getPresenter().setSelectedLocation(index);

        if (isLayoutMasterDetails()) {

            InspectionDetailFragment detailFragment =  (InspectionDetailFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_defects);
            if (detailFragment != null) {
                detailFragment.updateContent(index);
            }
        } else {
            // Request code 0 equals REQUEST_SUBMIT in the base class, so a RESULT_OK returned by
            // the detail activity finishes this screen with RESULT_OK too, and any other result
            // resumes the presenter and its duration timer.
            startActivityForResult(InspectionDetailActivity.makeIntent(this, index, isPretrip), 0);
        }
    }

    @Override
    public void completeInspection() {
        onCompleteInspection();
    }

    public void setDuration(int duration) {
        if (getListFragment() != null) {
            getListFragment().setDuration(duration);
        }
    }

    /**
     * The fragment is looked up lazily and cached. If it is not found, the lookup is retried on
     * the next call, and callers must handle null.
     */
    private InspectionLocationListFragment getListFragment() {
        if (locationListFragment == null) {
            locationListFragment = (InspectionLocationListFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_location_list);
        }

        return locationListFragment;
    }

    @Override
    public void displayTitle(String text) {
        // Builds the title from the inspection type string and the presenter's text through one
        // format string, where the base class passes an empty second argument.
        String type =  getString(isPretrip ? R.string.inspection_type_pre : R.string.inspection_type_post);
        setTitle(getString(R.string.inspection_certification_title, type, text));
    }

    @Override
    public void onBackPressed() {
        PendingIntent redirectFlow = getIntent().getParcelableExtra("redirect");

        if (redirectFlow != null) {
            WorkflowHelper.returnToWorkFlow(redirectFlow, false, this, getClass().getName());
        }

        // finish runs whether or not a redirect was sent, and super.onBackPressed is never called.
        finish();
    }
}
