/*
 * Shows the unidentified driving records for one vehicle, driver and day by hosting a list
 * fragment and labelling the toolbar. newInstance packs the ids into intent extras. onCreate fills
 * in a missing vehicle id from the latest assignment and a missing driver id from the active
 * driver, and closes the screen if either cannot be found. It then adds the fragment and starts
 * two background lookups whose results are merged into the toolbar subtitle through the shared
 * userName and vehicleName fields. Both subscriptions live in one CompositeDisposable that
 * onDestroy clears.
 */
package com.renrorel.drive.android.modules.eld.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.mosby.EmptyPresenter;
import com.renrorel.drive.android.modules.eld.fragments.EldUnidentifiedRecordsListFragment;
import com.renrorel.drive.modules.eld.models.EldContextDataAccess;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.assignment.AssignmentState;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.UserModel;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import io.reactivex.disposables.CompositeDisposable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldUnidentifiedRecordsActivity extends MvpActivity {

    private static final Logger log = LoggerFactory.getLogger(EldUnidentifiedRecordsActivity.class);

    private static final String EXTRA_VEHICLE_ID = "EXTRA_VEHICLE_ID";
    private static final String EXTRA_USER_ID = "EXTRA_USER_ID";
    private static final String EXTRA_DAY_ID = "EXTRA_DAY_ID";
    private static final String EXTRA_LOCAL_EVENT = "EXTRA_LOCAL_EVENT";

    private EldContextDataAccess eldContextDataAccess;

    private SchedulerProvider schedulerProvider;
    private VehicleModel vehicleModel;
    private UserModel userModel;

    private String userName;
    private String vehicleName;

    private CompositeDisposable disposables = new CompositeDisposable();

    private AssignmentModel assignementModel;

    /**
     * Builds the launch intent. A null driver stores a null user id, which onCreate later replaces
     * with the active driver's id. FLAG_ACTIVITY_NEW_TASK allows the intent to be started from a
     * context that is not an activity.
     */
    public static Intent newInstance(Context context, String vehicleId, String dayId, Core360User driver, boolean isLocal) {

        Intent intent = new Intent(context, EldUnidentifiedRecordsActivity.class);
        intent.putExtra(EXTRA_VEHICLE_ID, vehicleId);
        intent.putExtra(EXTRA_DAY_ID, dayId);
        intent.putExtra(EXTRA_LOCAL_EVENT, isLocal);
        intent.putExtra(EXTRA_USER_ID, driver != null ? driver.getUserId() : null);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        assignementModel = DriveApplication.getAppComponent(this).assignmentModel();
        eldContextDataAccess = DriveApplication.getAppComponent(this).eldContextDataAccess();
        userModel = DriveApplication.getAppComponent(this).userModel();
        schedulerProvider = DriveApplication.getAppComponent(this).schedulerProvider();
        vehicleModel = DriveApplication.getAppComponent(this).vehicleModel();

        // vehicle: falls back to the latest assignment's primary vehicle
        String vehicleId = getIntent().getStringExtra(EXTRA_VEHICLE_ID);
        // A vehicle id passed in the intent always wins; the assignment is consulted only when it
        // is absent.
        if (vehicleId == null) {
            AssignmentState latest = assignementModel.getLatestAssignment();
            if (latest == null) {
                log.error("No vehicle assignement found");
                finish();
                return;
            }
            vehicleId = latest.primaryVehicleId();
        }

        // Reached with a null id only when the latest assignment has no primary vehicle. In that
        // case the user gets a toast before the screen closes, whereas a missing assignment just
        // logs and closes.
        if (vehicleId == null) {
            ActivityHelper.showToast(this, R.string.eld_unidentified_error_no_vehicle);
            finish();
            return;
        }

        // driver: falls back to the active driver
        String driverId = getIntent().getStringExtra(EXTRA_USER_ID);
        if (driverId == null) {
            // Runs synchronously on the main thread and closes the screen when the intent carried
            // no user id and no driver is active.
            if (!eldContextDataAccess.getActiveDriver().blockingGet().isPresent()) {
                log.error("No active driver found");
                finish();
                return;
            }
            // Reads the active driver again, this time taking its value, after the presence check
            // above.
            Core360User driver = eldContextDataAccess.getActiveDriver().blockingGet().get();
            driverId = driver.getUserId();
        }

        // A missing local flag defaults to false. The day id is passed on as is, even when null.
        boolean isLocal = getIntent().getBooleanExtra(EXTRA_LOCAL_EVENT, false);
        String dayId = getIntent().getStringExtra(EXTRA_DAY_ID);

        setContentView(R.layout.activity_eld_driving_records);
        ActivityHelper.setupToolbar(this, R.id.toolbar, true);


        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // the existing one, and adding again would stack a second list.
        if (savedInstanceState == null) {
            EldUnidentifiedRecordsListFragment fragment = EldUnidentifiedRecordsListFragment.newInstance(vehicleId, driverId, dayId, isLocal);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_eld_driving_records, fragment).commit();
        }

        ActionBar supportActionBar = getSupportActionBar();

        supportActionBar.setTitle(isLocal ? R.string.unidentified_driving_records_local_title : R.string.unidentified_driving_records_title);

        // The lookup runs on the io scheduler and delivers on the ui scheduler because the result
        // touches the action bar. A failure is only logged and leaves the subtitle as it was.
        disposables.add(userModel.mayUserFromCurrentAccount(driverId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe(user -> {
                setToolbarSubtitle(user.getName(), null);
            }, e -> {
                log.error("get vehicle error ", e);
            }));

        // Fills the vehicle half of the subtitle; it can complete before or after the user lookup
        // above.
        disposables.add(vehicleModel.getVehicle(vehicleId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe(vehicle -> {
                setToolbarSubtitle(null, vehicle.getDisplay());
            }, e -> {
                log.error("get vehicle error ", e);
            }));
    }

    /**
     * Merges partial results. Each caller passes only the value it knows and null for the other,
     * so the earlier value is kept. Until both arrive, the missing half prints as "null": a driver
     * name arriving first gives "<name> - null", and the full text appears once the vehicle
     * display is set.
     */
    private void setToolbarSubtitle(String userName, String vehicleName) {
        if (userName != null) {
            this.userName = userName;
        }
        if (vehicleName != null) {
            this.vehicleName = vehicleName;
        }
        getSupportActionBar().setSubtitle(this.userName + " - " + this.vehicleName);
    }

    @Override
    protected void onDestroy() {
        // Disposing the pending lookups keeps a late result from calling setSubtitle on a
        // destroyed activity.
        disposables.clear();
        super.onDestroy();
    }

    @NonNull
    @Override
    public MvpPresenter createPresenter() {
        // MvpActivity requires a presenter, and this screen has none of its own, so it returns an
        // empty one.
        return new EmptyPresenter();
    }

    @Override
    public boolean onSupportNavigateUp() {

        // The Up arrow acts like Back, returning to whatever launched the screen.
        onBackPressed();
        return true;
    }
}
