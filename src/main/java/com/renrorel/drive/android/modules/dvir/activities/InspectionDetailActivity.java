/*
 * Shows the check items of one location in a single fragment. createPresenter reads the extras
 * into locationIndex and the menu flag, and onCreate hands that index to a new
 * InspectionDetailFragment. displayLocations then uses the same index to pick the subtitle from
 * the presenter's location list. The intent must be built with makeIntent so the extras use the
 * keys read here.
 */
package com.renrorel.drive.android.modules.dvir.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.modules.dvir.fragments.InspectionDetailFragment;
import com.renrorel.drive.modules.dvir.models.DvirLocationModel;
import com.renrorel.drive.modules.dvir.mvp.presenters.InspectionDetailPresenter;
import com.renrorel.drive.modules.dvir.mvp.views.InspectionDetailView;

import java.util.List;

/**
 * Check items of one location, on layouts too narrow to show them beside the location list.
 * Completing the inspection from here returns RESULT_OK, which closes InspectionActivity as well.
 */
public class InspectionDetailActivity extends InspectionBaseActivity<InspectionDetailView, InspectionDetailPresenter>
        implements InspectionDetailView {

    public static final String ARG_LOCATION_INDEX = "location_index";
    public static final String ARG_IS_PRE_TRIP = "is_pre_trip";

    /**
     * Set only in createPresenter. onCreate and displayLocations both read it as the position in
     * the location list.
     */
    private int locationIndex;

    public static Intent makeIntent(Context context, int locationIndex, boolean isPretrip) {
        Intent intent = new Intent(context, InspectionDetailActivity.class);
        intent.putExtra(ARG_LOCATION_INDEX, locationIndex);
        intent.putExtra(ARG_IS_PRE_TRIP, isPretrip);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored activity keeps the fragment the manager already holds.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // If createPresenter has not run by this point, locationIndex still holds 0 and the
            // fragment opens the first location. The int is stored boxed under the fragment's own
            // argument key.
            args.putSerializable(InspectionDetailFragment.ARG_ITEM_INDEX, locationIndex);
            InspectionDetailFragment fragment = new InspectionDetailFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_defects_container, fragment).commit();
        }
    }

    @NonNull
    @Override
    public InspectionDetailPresenter createPresenter() {
        // A missing extra gives index 0; a missing pre-trip flag counts as pre-trip when passed to
        // showLaterMenu.
        locationIndex = getIntent().getIntExtra(ARG_LOCATION_INDEX, 0);
        showLaterMenu(getIntent().getBooleanExtra(ARG_IS_PRE_TRIP, true));
        return new InspectionDetailPresenter(DriveApplication.getAppComponent(this));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dvir_detail;
    }

    @Override
    public void displayLocations(List<DvirLocationModel> models) {
        // The subtitle is left unchanged when there is no action bar, no list, or the index is
        // past the end. For example, index 3 with three locations changes nothing.
        if (getSupportActionBar() != null && models != null && locationIndex < models.size()) {
            getSupportActionBar().setSubtitle(models.get(locationIndex).getName());
        }
    }
}
