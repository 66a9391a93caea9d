/*
 * Builds the paged detail screen. onCreate passes the vehicle and inspection ids to the presenter,
 * which loads that vehicle's inspections and calls display with them. display then builds the
 * pages and the start position. Each page is a fresh InspectionHistoryDetailFragment pointed at
 * one inspection id, with the roadside flag from the intent.
 */
package com.renrorel.drive.android.modules.dvir.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.modules.dvir.fragments.InspectionHistoryDetailFragment;
import com.renrorel.drive.modules.dvir.data.DvirInspection;
import com.renrorel.drive.modules.dvir.mvp.presenters.InspectionHistoryDetailContainerPresenter;
import com.renrorel.drive.modules.dvir.mvp.views.InspectionHistoryDetailMainView;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.norlebex.drive.lib.helpers.ActivityHelper;

import java.util.List;

/**
 * Pages through the previous inspections of one vehicle, opened on the one picked in the history
 * list. Used where the layout has no room for the detail beside the list.
 */
public class InspectionHistoryDetailActivity extends MvpActivity<InspectionHistoryDetailMainView, InspectionHistoryDetailContainerPresenter>
        implements InspectionHistoryDetailMainView {

    public static final String ARG_VEHICLE_ID = "vehicle_id";
    public static final String ARG_INSPECTION_ID = "inspection_id";
    public static final String ARG_VIA_ROADSIDE_INSPECTION = "via_roadside_inspection";

    private ViewPager viewPager;

    public static Intent makeIntent(Context context, String vehicleId, String inspectionId, boolean viaRoadsideInspection) {
        Intent intent = new Intent(context, InspectionHistoryDetailActivity.class);
        intent.putExtra(ARG_VEHICLE_ID, vehicleId);
        intent.putExtra(ARG_INSPECTION_ID, inspectionId);
        intent.putExtra(ARG_VIA_ROADSIDE_INSPECTION, viaRoadsideInspection);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dvir_history_detail);
        ActivityHelper.setupToolbar(this, R.id.toolbar, true);
        viewPager = findViewById(R.id.viewPager);

        // Both ids may be null if the intent was not built by makeIntent.
        getPresenter().onCreate(getIntent().getStringExtra(ARG_VEHICLE_ID), getIntent().getStringExtra(ARG_INSPECTION_ID));
    }

    @NonNull
    @Override
    public InspectionHistoryDetailContainerPresenter createPresenter() {
        return new InspectionHistoryDetailContainerPresenter(DriveApplication.getAppComponent(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void display(List<DvirInspection> inspections, int previousPosition) {
        boolean viaRoadsideInspection = getIntent().getBooleanExtra(ARG_VIA_ROADSIDE_INSPECTION, false);
        // Each display call installs a new adapter, replacing every page that was built before.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                InspectionHistoryDetailFragment fragment = new InspectionHistoryDetailFragment();
                // The page's id comes from the presenter while the page count comes from
                // inspections. The presenter's list must therefore hold the same items in the same
                // order as the list passed in. The adapter can call getItem again for pages it
                // rebuilds.
                fragment.updateContent(getPresenter().getInspectionAt(position).getId(), viaRoadsideInspection);
                return fragment;
            }

            @Override
            public int getCount() {
                return inspections.size();
            }
        });
        // findFirstMatch gives -1 when the picked inspection is no longer there.
        viewPager.setCurrentItem(Math.max(previousPosition, 0), false);
    }
}
