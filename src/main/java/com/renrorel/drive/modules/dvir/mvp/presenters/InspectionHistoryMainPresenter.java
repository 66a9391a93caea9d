/*
 * Runs the inspection history screen for one selected vehicle. It fetches that vehicle's previous
 * inspections off the UI thread and tells the view to show either the list or an empty state, or
 * an error message when the fetch fails. The vehicle given at construction can be replaced through
 * reload, which fetches again. It also exposes the vehicles of the current assignment and starts
 * ad hoc inspections for the selected vehicle. Fetch subscriptions are collected in a
 * CompositeDisposable that detachView clears.
 */
package com.renrorel.drive.modules.dvir.mvp.presenters;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.dvir.data.DvirInspection;
import com.renrorel.drive.modules.dvir.models.DvirDataAccessModel;
import com.renrorel.drive.modules.dvir.models.InspectionModel;
import com.renrorel.drive.modules.dvir.mvp.views.InspectionHistoryView;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InspectionHistoryMainPresenter extends MvpBasePresenter<InspectionHistoryView> {

    private final static Logger log = LoggerFactory.getLogger(InspectionHistoryMainPresenter.class);

    private final CompositeDisposable disposables = new CompositeDisposable();

    private final DvirDataAccessModel dvirDataAccessModel;
    private final VehicleModel vehicleModel;
    private final SchedulerProvider scheduler;
    private final AssignmentModel assignmentModel;
    private final InspectionModel inspectionModel;

    /**
     * Result of the latest load, checked for emptiness to choose which view state to show.
     */
    private List<DvirInspection> inspections;
    /**
     * Vehicle whose history is shown; while null, loadInspections does nothing.
     */
    private Vehicle vehicle;

    public InspectionHistoryMainPresenter(DriveAppComponent component, Vehicle vehicle) {
        this.dvirDataAccessModel = component.dvirDataAccessModel();
        this.vehicleModel = component.vehicleModel();
        this.scheduler = component.schedulerProvider();
        this.assignmentModel = component.assignmentModel();
        this.inspectionModel = component.inspectionModel();

        this.vehicle = vehicle;
    }

    /**
     * Resolves a vehicle by id through the vehicle model's legacy lookup.
     */
    public Vehicle findVehicle(String id) {
        return vehicleModel.getVehicleLegacy(id);
    }

    @Override
    public void attachView(InspectionHistoryView view) {
        super.attachView(view);
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);

        disposables.clear();
    }

    public void loadInspections() {
        if (vehicle == null) {
            return;
        }

        // The query runs on the io scheduler and its result is delivered on the UI scheduler,
        // where the view is touched.
        disposables.add(
                dvirDataAccessModel.getPreviousInspections(vehicle)
                        .subscribeOn(scheduler.io())
                        .observeOn(scheduler.ui())
                        .subscribe(inspections -> {
                            this.inspections = inspections;

                            // A null list and an empty list both lead to the empty-history state;
                            // any other list switches the view to its content.
                            if (CollectionHelper.nullOrEmpty(this.inspections)) {
                                getView().displayEmptyHistory();
                            }
                            else {
                                getView().displayContent(true);
                            }
                        }, e -> {
                            log.error("load inspections error: " + e);
                            // The loading error message is shown only while a view is attached.
                            if (isViewAttached() && getView() != null) {
                                getView().displayLoadingError(true, R.string.inspection_error_message_loading);
                            }
                        }));

    }

    /**
     * Replaces the selected vehicle and fetches its history; passing null stops at the guard in
     * loadInspections and leaves the view unchanged.
     */
    public void reload(Vehicle vehicle) {
        log.info("reload with {}", vehicle);
        this.vehicle = vehicle;

        loadInspections();
    }

    public List<Vehicle> getVehicles() {
        // blockingGet waits on the calling thread until the assignment model emits its current
        // vehicles; the raw List cast retypes that result as a list of Vehicle.
        return (List) assignmentModel.getCurrentVehicles().blockingGet();
    }

    public Vehicle getVehicle() {
        return this.vehicle;
    }

    public void startAdhocInspection(boolean isQuick) {
        log.info("startAdhocInspection");

        // Hands the currently selected vehicle to the inspection model, which is null if none was
        // given or set.
        inspectionModel.triggerAdhocInspection(isQuick, vehicle);
    }
}
