/*
 * Loads a fresh inspection for one vehicle from its template and prepares the inspection view. The
 * vehicle is looked up by id at construction. The inspection field, disposables, schedulers,
 * inspection model and the load-complete signal all come from InspectionActionPresenter. On attach
 * the template load runs on the io scheduler, stores a non-null result and counts the signal down
 * on both success and error. Then, on the UI scheduler, it sets the title, enables completion for
 * quick inspections, completes at once when there are no locations, and subscribes to the
 * not-checked count.
 */
package com.renrorel.drive.modules.dvir.mvp.presenters;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.dvir.mvp.views.InspectionView;
import com.norlebex.drive.modules.vehicle.Vehicle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads an inspection from the vehicle's template and drives the inspection view.
 */
public class InspectionPresenter extends InspectionActionPresenter<InspectionView> {

    private static final Logger log = LoggerFactory.getLogger(InspectionPresenter.class);

    private Vehicle vehicle;

    /**
     * Passed to getInspectionFromTemplate to choose the pre-trip or the non-pre-trip inspection.
     */
    private boolean isPretrip;

    public InspectionPresenter(DriveAppComponent component, final String vehicleId, final boolean isPreTrip) {
        super(component);

        this.isPretrip = isPreTrip;
        this.vehicle = component.vehicleModel().getVehicleLegacy(vehicleId);
    }

    @Override
    public void attachView(InspectionView view) {
        super.attachView(view);

        disposables.add(
                inspectionModel.getInspectionFromTemplate(vehicle, isPretrip)
                        .doOnSuccess(inspection -> {
                                    // A null result leaves any inspection already held in place.
                                    if (inspection != null) {
                                        this.inspection = inspection;
                                    }

                                    // Counting down here and in doOnError releases the signal
                                    // whether the load succeeds or fails.
                                    loadCompleteSingal.countDown();
                                }
                        )
                        .doOnError(e -> loadCompleteSingal.countDown())
                        .subscribeOn(schedulerProvider.io())
                        .observeOn(schedulerProvider.ui())
                        .subscribe(
                                inspection -> {
                                    if (inspection == null) {
                                        return;
                                    }

                                    // With no locations the view completes the inspection right
                                    // away, and the title, quick and subscription steps below
                                    // still run.
                                    if (CollectionHelper.nullOrEmpty(this.inspection.getLocationList())) {
                                        if (getView() != null) {
                                            log.info("No locations for inspections of vehicle '{}'", vehicle);
                                            getView().completeInspection();
                                        }
                                    }

                                    if (getView() != null) {
                                        if (inspection.getVehicle() != null) {
                                            getView().displayTitle(inspection.getVehicle().getDisplay());
                                        }

                                        // Completion is enabled here only for quick inspections.
                                        if (inspection.isQuick()) {
                                            getView().enableCompleteInspection(true);
                                        }
                                    }

                                    // Hands the loaded inspection to the inherited not-checked
                                    // subscription.
                                    subscribeToLocationNotCheckedNum(inspection);
                                },
                                e -> log.error("attachView", e)
                        )
        );

    }

}
