/*
 * Backs a screen that pages through a vehicle's previous inspections. onCreate records the
 * requested vehicle and the selected inspection id. It then loads the vehicle and its previous
 * inspections and keeps the list. The view gets the list together with the index of the inspection
 * whose id matches the selection. getInspectionAt serves single items from that kept list for the
 * pages. The load is tied to the disposable set, so detaching cancels a load still in flight.
 */
package com.renrorel.drive.modules.dvir.mvp.presenters;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.dvir.data.DvirInspection;
import com.renrorel.drive.modules.dvir.models.DvirDataAccessModel;
import com.renrorel.drive.modules.dvir.mvp.views.InspectionHistoryDetailMainView;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InspectionHistoryDetailContainerPresenter extends MvpBasePresenter<InspectionHistoryDetailMainView>
{
    public static final Logger log = LoggerFactory.getLogger(InspectionHistoryDetailContainerPresenter.class);

    private final CompositeDisposable disposables;

    private final DvirDataAccessModel dvirDataAccessModel;
    private final VehicleModel vehicleModel;
    private final SchedulerProvider scheduler;

    /**
     * Null until the first load completes; each onCreate load replaces it.
     */
    private List<DvirInspection> inspections;

    private String selectedInspectionId;
    private String vehicleId;

    public InspectionHistoryDetailContainerPresenter(DriveAppComponent component)
    {
        disposables = new CompositeDisposable();

        dvirDataAccessModel = component.dvirDataAccessModel();
        vehicleModel = component.vehicleModel();
        scheduler = component.schedulerProvider();
    }

    @Override
    public void attachView(InspectionHistoryDetailMainView view)
    {
        super.attachView(view);
    }

    @Override
    public void detachView(boolean retainInstance)
    {
        disposables.clear();
        super.detachView(retainInstance);
    }

    public void onCreate(String vehicleId, String selectedInspectionId)
    {
        log.info("onCreate with {}, {}", vehicleId, selectedInspectionId);

        // Stored before subscribing because the match below reads the field when the result
        // arrives.
        this.selectedInspectionId = selectedInspectionId;
        this.vehicleId = vehicleId;

        disposables.add(vehicleModel.getVehicle(vehicleId)
                .flatMapSingle(dvirDataAccessModel::getPreviousInspections)
                .observeOn(scheduler.ui())
                .subscribe(inspectionsResult ->
                {
                    this.inspections = inspectionsResult;

                    // Compares ids with equals on each inspection's id, so the first inspection
                    // whose id equals the selected one gives the index.
                    int selectedInspectionIndex = CollectionHelper.findFirstMatch(inspectionsResult,
                            inspection -> inspection.getId().equals(this.selectedInspectionId));

                    getView().display(inspectionsResult, selectedInspectionIndex);

                }, e -> log.error("Get current inspections failed.", e)));
    }

    public DvirInspection getInspectionAt(int position)
    {
        // Returns null before the load finishes or when position is at or past the end; with 3
        // inspections, position 3 gives null.
        if (inspections != null && inspections.size() > position)
        {
            return inspections.get(position);
        }

        return null;
    }
}
