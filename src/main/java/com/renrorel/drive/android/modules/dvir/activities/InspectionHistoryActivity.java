/*
 * Builds the inspection history screen. onCreate resolves the vehicle before inflating the layout,
 * because the master fragment reads it through getSelectedVehicle. It then calls the presenter to
 * load that vehicle's history. The presenter answers through displayContent, displayLoadingError
 * or displayEmptyHistory, which swap the message text and the detail pane. List picks come back
 * through onInspectionSelected. Whether the detail fragment exists in the layout decides whether a
 * pick updates the detail in place or starts InspectionHistoryDetailActivity.
 */
package com.renrorel.drive.android.modules.dvir.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.modules.dvir.fragments.InspectionHistoryDetailFragment;
import com.renrorel.drive.android.modules.dvir.fragments.InspectionHistoryMasterFragment;
import com.renrorel.drive.android.modules.dvir.fragments.SelectInspectionTypeDialogFragment;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.dvir.mvp.presenters.InspectionHistoryMainPresenter;
import com.renrorel.drive.modules.dvir.mvp.views.InspectionHistoryView;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.modules.vehicle.Vehicle;

import java.util.List;

/**
 * Past inspections of one vehicle. Without a vehicle extra (dashboard widget) the first current
 * vehicle is shown and a selector switches between the current vehicles. A wide layout shows the
 * selected inspection beside the list; otherwise InspectionHistoryDetailActivity pages through them.
 */
public class InspectionHistoryActivity extends MvpActivity<InspectionHistoryView, InspectionHistoryMainPresenter>
        implements InspectionHistoryView, InspectionHistoryMasterFragment.ListSelectionListener,
        SelectInspectionTypeDialogFragment.InspectionTypeSelectListener {

    public static final String ARG_VEHICLE_ID = "vehicle_id";
    public static final String ARG_ADHOC_ENABLED = "adhoc_enabled";
    public static final String ARG_VIA_ROADSIDE_INSPECTION = "via_roadside_inspection";

    /**
     * Shared by onCreate, the spinner and getSelectedVehicle. It is null when no vehicle matches
     * the id or there are no current vehicles.
     */
    private Vehicle selectedVehicle;
    /**
     * Passed on to every detail shown from this screen, in place or in the paged activity.
     */
    private boolean viaRoadsideInspection;

    private InspectionHistoryMasterFragment masterFragment;
    private ProgressBar progressBar;
    private TextView messageTextView;

    public static Intent makeIntent(Context context, Vehicle vehicle) {
        // This overload turns off ad-hoc inspections and the roadside flag.
        return makeIntent(context, vehicle.getId(), false, false);
    }

    public static Intent makeIntent(Context context, String vehicleId, boolean adhocEnabled, boolean viaRoadsideInspection) {
        Intent intent = new Intent(context, InspectionHistoryActivity.class);
        intent.putExtra(ARG_VEHICLE_ID, vehicleId);
        intent.putExtra(ARG_ADHOC_ENABLED, adhocEnabled);
        intent.putExtra(ARG_VIA_ROADSIDE_INSPECTION, viaRoadsideInspection);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viaRoadsideInspection = getIntent().getBooleanExtra(ARG_VIA_ROADSIDE_INSPECTION, false);

        // The master fragment asks for the vehicle while the layout inflates.
        String vehicleId = getIntent().getStringExtra(ARG_VEHICLE_ID);
        // The vehicle list is loaded only when no id was given. A null list also hides the
        // selector. With an id, findVehicle decides. Without one, the first vehicle is used, or
        // null if there are none. getPresenter is called before setContentView, so the presenter
        // must already exist once super.onCreate returns.
        List<Vehicle> vehicles = vehicleId == null ? getPresenter().getVehicles() : null;
        selectedVehicle = vehicleId != null ? getPresenter().findVehicle(vehicleId)
                : CollectionHelper.nullOrEmpty(vehicles) ? null : vehicles.get(0);

        setContentView(R.layout.activity_dvir_history);
        ActivityHelper.setupToolbar(this, R.id.toolbar, true);
        progressBar = findViewById(R.id.progress_bar);
        messageTextView = findViewById(R.id.text_history_message);
        masterFragment = (InspectionHistoryMasterFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_history_master);
        // A missing extra enables ad-hoc inspections; only intents from makeIntent set it to
        // false.
        masterFragment.setAchocEnabled(getIntent().getBooleanExtra(ARG_ADHOC_ENABLED, true));
        setupVehicleSelector(vehicles);

        // Runs even when selectedVehicle is null, so the presenter receives a null vehicle.
        getPresenter().reload(selectedVehicle);
    }

    private void setupVehicleSelector(List<Vehicle> vehicles) {
        Spinner spinner = findViewById(R.id.spinner_vehicle);
        // With no list, or a single vehicle, there is nothing to switch to, so the selector is
        // hidden.
        if (vehicles == null || vehicles.size() < 2) {
            spinner.setVisibility(View.GONE);
            return;
        }

        // The labels are built in the same order as vehicles, so a spinner position indexes
        // straight back into that list.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                CollectionHelper.map(vehicles, Vehicle::getDisplay));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Vehicle vehicle = vehicles.get(position);
                // The spinner reports position 0 once its adapter is set. That vehicle is the same
                // instance onCreate already loaded, so this reference check skips a second reload.
                if (vehicle == selectedVehicle) {
                    return;
                }
                selectedVehicle = vehicle;
                // The presenter reloads first, then the master fragment is told which vehicle it
                // now shows.
                getPresenter().reload(vehicle);
                masterFragment.setSelectedVehicle(vehicle);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @NonNull
    @Override
    public InspectionHistoryMainPresenter createPresenter() {
        // The presenter gets the app component and null as its second argument.
        return new InspectionHistoryMainPresenter(DriveApplication.getAppComponent(this), null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private InspectionHistoryDetailFragment getDetailFragment() {
        // Only the wide layout contains this fragment. A null result is how the code tells it is
        // on a narrow layout.
        return (InspectionHistoryDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_history_detail);
    }

    @Override
    public Vehicle getSelectedVehicle() {
        return selectedVehicle;
    }

    @Override
    public void onInspectionSelected(String inspectionId) {
        InspectionHistoryDetailFragment detailFragment = getDetailFragment();
        if (detailFragment != null) {
            // Wide layout: the detail beside the list switches to the picked inspection.
            detailFragment.updateContent(inspectionId, viaRoadsideInspection);
        } else if (selectedVehicle != null) {
            // Narrow layout: the paged activity needs the vehicle id, so without a selected
            // vehicle the pick does nothing.
            startActivity(InspectionHistoryDetailActivity.makeIntent(this, selectedVehicle.getId(), inspectionId, viaRoadsideInspection));
        }
    }

    @Override
    public void onInitialInspectionSelected(String inspectionId) {
        // On a narrow layout nothing opens until the user picks an inspection.
        InspectionHistoryDetailFragment detailFragment = getDetailFragment();
        if (detailFragment != null) {
            detailFragment.updateContent(inspectionId, viaRoadsideInspection);
        }
    }

    @Override
    public void onInspectionTypeSelected(boolean isPreTrip) {
        // The presenter starts the ad-hoc inspection; it later calls dismissDialog to close the
        // type picker.
        getPresenter().startAdhocInspection(isPreTrip);
    }

    @Override
    public void displayContent(boolean hasData) {
        hideProgressBar();
        // An empty result shows the message and hides the detail; a non-empty one does the
        // reverse.
        messageTextView.setVisibility(hasData ? View.GONE : View.VISIBLE);
        setDetailVisibility(hasData);
    }

    @Override
    public void displayLoadingError(boolean isRefreshing, @StringRes int errorMessage) {
        hideProgressBar();
        // errorMessage is a string resource id.
        messageTextView.setText(errorMessage);
        messageTextView.setVisibility(View.VISIBLE);
        setDetailVisibility(false);
    }

    @Override
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void dismissDialog() {
        // The dialog is found by tag, so only one shown under exactly this tag string is closed.
        // Without a match, nothing happens.
        SelectInspectionTypeDialogFragment dialog = (SelectInspectionTypeDialogFragment) getSupportFragmentManager().findFragmentByTag("select inspection type");
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void displayEmptyHistory() {
        hideProgressBar();
        // The list (and its ad-hoc button) stays; only the detail pane gives way to the message.
        messageTextView.setText(R.string.inspection_history_empty);
        messageTextView.setVisibility(View.VISIBLE);
        setDetailVisibility(false);
    }

    private void setDetailVisibility(boolean visible) {
        InspectionHistoryDetailFragment detailFragment = getDetailFragment();
        // The fragment's view is null before it is created, so there is nothing to show or hide
        // then.
        if (detailFragment != null && detailFragment.getView() != null) {
            detailFragment.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
