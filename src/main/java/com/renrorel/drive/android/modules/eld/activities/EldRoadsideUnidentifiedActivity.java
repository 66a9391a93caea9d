/*
 * Shows a pager of per-day unidentified-driving details for one driver and one vehicle, built on
 * BaseDayIdPagerActivity. newInstance stores the driver id, day id and read-only flag through
 * applyIntent, and stores the vehicle id separately. loadPresenter reads that vehicle id back and
 * passes it to the presenter with the base class's driverId and targetDayId. The presenter then
 * reports back through setVehicleTitle and displayLoading. Each page is a details fragment that
 * buildFragment creates from the base class's locale, driver, vehicle and time zone.
 */
package com.renrorel.drive.android.modules.eld.activities;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.modules.eld.fragments.EldRoadsideUnidentifiedDetailsFragment;
import com.renrorel.drive.modules.eld.mvp.presenters.EldRoadsideUnidentifiedPagerPresenter;
import com.renrorel.drive.modules.eld.mvp.views.EldUnidentifiedDayIdPagerView;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.vehicle.Vehicle;

public class EldRoadsideUnidentifiedActivity extends BaseDayIdPagerActivity<EldUnidentifiedDayIdPagerView,
        EldRoadsideUnidentifiedPagerPresenter,
        EldRoadsideUnidentifiedDetailsFragment> implements EldUnidentifiedDayIdPagerView {

    private static final String EXTRA_VEHICLE_ID = "EXTRA_VEHICLE_ID";

    public static Intent newInstance(Context context, Core360User driver, Vehicle vehicle, String dayId, boolean readOnly) {
        Intent intent = new Intent(context, EldRoadsideUnidentifiedActivity.class);
        applyIntent(intent, driver.getUserId(), dayId, null, readOnly);
        // A null vehicle is stored as a null extra, so loadPresenter then passes a null vehicle id
        // to the presenter.
        intent.putExtra(EXTRA_VEHICLE_ID, vehicle != null ? vehicle.getId() : null);
        return intent;
    }

    @Override
    protected void loadPresenter() {
        String vehicleId = getIntent().getStringExtra(EXTRA_VEHICLE_ID);
        getPresenter().loadData(driverId, vehicleId, targetDayId);
    }

    @Override
    public void displayLoading(boolean show, Throwable error) {
        super.displayLoading(show, error);
        // If loading failed and the presenter ended up with no vehicle, the title is replaced with
        // the no-vehicle message. labelTitle is checked because this can run before the label
        // exists.
        if(error != null && labelTitle != null) {
            EldRoadsideUnidentifiedPagerPresenter presenter = getPresenter();
            if(presenter.getVehicle() == null) {
                labelTitle.setText(R.string.eld_unidentified_error_no_vehicle);
            }
        }
    }

    @Override
    protected EldRoadsideUnidentifiedDetailsFragment buildFragment(@SuppressWarnings("unused") int index, String dayId) {
        // The base class's vehicle field must be set before any page is built, because its id is
        // read here without a null check. The index is ignored, so a page depends only on its day
        // id.
        return EldRoadsideUnidentifiedDetailsFragment.newInstance(this.locale, this.driver.getUserId(), this.vehicle.getId(), this.timeZone, dayId);
    }

    @Override
    public EldRoadsideUnidentifiedPagerPresenter createPresenter() {
        return new EldRoadsideUnidentifiedPagerPresenter(DriveApplication.getAppComponent(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setVehicleTitle(String vehicle) {
        // The vehicle text becomes the subtitle and the title is always the fixed
        // roadside-unidentified string.
        getSupportActionBar().setSubtitle(vehicle);
        getSupportActionBar().setTitle(R.string.activity_roadside_unidentified_title);
    }
}
