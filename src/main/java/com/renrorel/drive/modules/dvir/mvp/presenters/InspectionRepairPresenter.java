/*
 * Shows the last inspection of a vehicle as a repair list and submits repair certification for it.
 * onActivityCreateFinished loads the previous inspection synchronously and titles the view with
 * the vehicle. It lists defective items followed by repaired items whose status is not pending,
 * and fills the summary only for the main vehicle. It keeps submit enabled only while no defect is
 * left unrepaired. submitRepairCertification passes the stored inspection to the inspection model,
 * so it depends on onActivityCreateFinished having run first.
 */
package com.renrorel.drive.modules.dvir.mvp.presenters;

import android.content.Context;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.dvir.data.DvirInspection;
import com.renrorel.drive.modules.dvir.models.DvirDataAccessModel;
import com.renrorel.drive.modules.dvir.models.InspectionModel;
import com.renrorel.drive.modules.dvir.models.OutstandingCard;
import com.renrorel.drive.modules.dvir.models.RepairCard;
import com.renrorel.drive.modules.dvir.models.RepairedInfoCard;
import com.renrorel.drive.modules.dvir.mvp.views.InspectionRepairView;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.norlebex.drive.lib.helpers.DistanceHelper;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InspectionRepairPresenter extends MvpBasePresenter<InspectionRepairView> {

    private static final Logger log = LoggerFactory.getLogger(InspectionRepairPresenter.class);

    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private final DvirDataAccessModel dvirDataAccessModel;
    private final InspectionModel inspectionModel;
    private final VehicleModel vehicleModel;
    private final Context context;

    /**
     * Set by onActivityCreateFinished and read by submitRepairCertification.
     */
    private DvirInspection inspection;
    private final String vehicleId;
    private boolean isPretrip;

    public InspectionRepairPresenter(DriveAppComponent component, Context context, String vehicleId, boolean isPretrip) {
        this.context = context;
        this.dvirDataAccessModel = component.dvirDataAccessModel();

        this.inspectionModel = component.inspectionModel();
        this.vehicleModel = component.vehicleModel();

        this.vehicleId = vehicleId;
        this.isPretrip = isPretrip;
    }

    @Override
    public void attachView(InspectionRepairView view) {
        super.attachView(view);
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);

        subscriptions.clear();
    }

    public void onActivityCreateFinished() {
        // blockingGet waits on the calling thread for the data access model, and the result is
        // cast to DvirInspection.
        this.inspection = (DvirInspection) dvirDataAccessModel.getPreviousInspection(vehicleId).blockingGet();
        // Without a previous inspection nothing is shown and the view keeps its initial state.
        if (inspection == null) {
            return;
        }

        Vehicle vehicle = vehicleModel.getVehicleLegacy(vehicleId);

        // Returns before touching the view when none is attached; the loaded inspection stays
        // stored for submission.
        if (!isViewAttached() || getView() == null) {
            return;
        }

        getView().displayTitle(vehicle.getDisplay());

        // Defective items first, then the repaired items that are no longer pending
        List<RepairCard> displayItems = new ArrayList<>();
        // Only defect items that report themselves as defective become outstanding cards.
        displayItems.addAll(CollectionHelper.filter(inspection.getAllDefectItems(), OutstandingCard::isDefective));
        // Repaired entries are kept unless their status is exactly "pending"; for example statuses
        // repaired, pending and closed keep the first and the third.
        Collection<RepairedInfoCard> repairedItems = CollectionHelper.filter(inspection.getRepairedItems(), dvirDefectCard -> !dvirDefectCard.getStatus().equals("pending"));
        // A null from the filter adds no repaired cards, leaving only the defective ones.
        if (repairedItems != null) {
            displayItems.addAll(repairedItems);
        }


        getView().setDisplayItems(displayItems);


        // The summary fields are filled only for the main vehicle and only when the inspection
        // carries a vehicle; for any other vehicle the summary section is hidden.
        if (Vehicle.isMainVehicle(vehicle)) {
            if (inspection.getVehicle() != null) {
                getView().setVehicle(inspection.getVehicle().getDisplay());
                getView().setOdometer(DistanceHelper.distanceKmToString(context, inspection.getOdometer(), false));
                getView().setReporter(inspection.getReporterName());

                // With no location the address keeps whatever the view already had.
                if(inspection.getLocation() != null) {
                    getView().setAddress(inspection.getLocation().getAddress());
                }

                getView().setDuration(inspection.getDuration());
                getView().setCompleteDate(inspection.getWhenSubmitted());
            }
        } else {
            getView().showInspectionSummary(false);
        }


        subscriptions.add(
                inspection.getDefectNotRepairedNum()
                        .subscribe(
                                integer -> {
                                    // Submit is enabled only when the emitted count of unrepaired
                                    // defects is zero; for example 2 disables it, and each later
                                    // emission sets it again.
                                    getView().enableSubmit(integer == 0);
                                },
                                e -> log.error("Get Defect Not Repaired Error", e)
                        )
        );
    }

    public void submitRepairCertification() {
        // Uses the inspection loaded by onActivityCreateFinished, which is null if that found none
        // or was never called.
        inspectionModel.submitRepairCertification(inspection);
    }
}
