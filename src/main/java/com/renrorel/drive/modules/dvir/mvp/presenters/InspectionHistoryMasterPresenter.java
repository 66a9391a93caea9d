/*
 * Feeds the list side of the inspection history with the previous inspections of one vehicle. A
 * load starts on attachView, on onRefresh and whenever setVehicle swaps the vehicle. Each load
 * stores the list and builds locations for every inspection from its defects, then on the UI
 * scheduler hands the list to the view and turns off the refresh indicator. getInspectionId maps a
 * list position back to an inspection id, so it relies on the list from the latest successful
 * load.
 */
package com.renrorel.drive.modules.dvir.mvp.presenters;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.dvir.data.DvirInspection;
import com.renrorel.drive.modules.dvir.models.DvirDataAccessModel;
import com.renrorel.drive.modules.dvir.mvp.views.InspectionHistoryMasterView;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InspectionHistoryMasterPresenter extends MvpBasePresenter<InspectionHistoryMasterView> {

    private final static Logger log = LoggerFactory.getLogger(InspectionHistoryMasterPresenter.class);

    private final CompositeDisposable disposables = new CompositeDisposable();

    private final DvirDataAccessModel dvirDataAccessModel;
    private final SchedulerProvider scheduler;
    private final VehicleModel vehicleModel;

    /**
     * Set by each successful load; getInspectionId indexes into it, so a load must have succeeded
     * before that is called.
     */
    private List<DvirInspection> inspections;
    private Vehicle vehicle;

    public InspectionHistoryMasterPresenter(DriveAppComponent component, Vehicle vehicle) {
        this.dvirDataAccessModel = component.dvirDataAccessModel();
        this.scheduler = component.schedulerProvider();
        this.vehicleModel = component.vehicleModel();

        this.vehicle = vehicle;
    }

    @Override
    public void attachView(InspectionHistoryMasterView view) {
        super.attachView(view);

        loadCurrentInspections();
    }

    @Override
    public void detachView(boolean retainInstance) {
        disposables.clear();

        super.detachView(retainInstance);
    }

    private void loadCurrentInspections() {
        // With no vehicle no load starts, and setRefreshing(false) is not called on this path.
        if (vehicle == null) {
            return;
        }

        disposables.add(
                dvirDataAccessModel.getPreviousInspections(vehicle)
                        .doOnSuccess(inspections -> {
                            this.inspections = inspections;

                            for (DvirInspection inspection : this.inspections) {
                                inspection.buildLocationsFromDefects();
                            }
                        })
                        .observeOn(scheduler.ui())
                        .subscribe(
                                inspections -> {
                                    // The view receives the stored field, which holds the same
                                    // list as the lambda argument.
                                    getView().displayInspections(this.inspections);
                                    getView().setRefreshing(false);
                                },
                                e -> log.error("get inspections failed ", e)
                        )
        );
    }

    public void onRefresh() {
        loadCurrentInspections();
    }

    /**
     * index must lie within the last loaded list; an index past its end throws
     * IndexOutOfBoundsException, and a call before any load throws NullPointerException.
     */
    public String getInspectionId(int index) {
        return inspections.get(index).getId();
    }

    /**
     * Switching vehicles triggers a fresh load; a null vehicle is stored and loads nothing.
     */
    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;

        loadCurrentInspections();
    }
}
