/*
 * Loads one past inspection by id and shows its details on the attached view. The id arrives
 * through the constructor or setInspectionId, and attachView either redraws an inspection already
 * held or starts a load for the stored id. A load result is delivered on the UI scheduler, cached
 * in the inspection field and passed to updateContent. updateContent rebuilds the inspection's
 * locations, looks up its vehicle and pushes the summary fields and the location list to the view.
 * All subscriptions share one CompositeDisposable that detachView clears, so nothing from an
 * earlier attach keeps running.
 */
package com.renrorel.drive.modules.dvir.mvp.presenters;

import android.content.Context;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.context.ContextService;
import com.renrorel.drive.modules.dvir.data.DvirInspection;
import com.renrorel.drive.modules.dvir.models.DvirDataAccessModel;
import com.renrorel.drive.modules.dvir.mvp.views.InspectionHistoryDetailView;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.norlebex.drive.lib.helpers.DistanceHelper;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import io.reactivex.disposables.CompositeDisposable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InspectionHistoryDetailPresenter extends MvpBasePresenter<InspectionHistoryDetailView> {

    public static final Logger log = LoggerFactory.getLogger(InspectionHistoryDetailPresenter.class);

    /**
     * Holds the inspection load and the primary-vehicle subscription; clearing it on detach
     * disposes both so no result arrives for a view that is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final DvirDataAccessModel dvirDataAccessModel;
    private final VehicleModel vehicleModel;
    private final Context context;
    private final ContextService contextService;
    private final SchedulerProvider scheduler;
    /**
     * Cached result of the last successful load; when non-null, attachView redraws from it instead
     * of fetching again.
     */
    private DvirInspection inspection;
    private String inspectionId;

    public InspectionHistoryDetailPresenter(Context context, DriveAppComponent component, String inspectionId) {
        this.dvirDataAccessModel = component.dvirDataAccessModel();
        this.vehicleModel = component.vehicleModel();
        this.contextService = component.contextService();
        this.scheduler = component.schedulerProvider();
        this.context = context;
        this.inspectionId = inspectionId;
    }

    @Override
    public void attachView(InspectionHistoryDetailView view) {
        super.attachView(view);

        // The cached inspection wins, so a reattached view is refilled without a new query; a
        // fetch starts only when there is no cache and an id is known.
        if (inspection != null) {
            updateContent();
        }
        else if (inspectionId != null) {
            setInspectionId(inspectionId);
        }
    }

    @Override
    public void detachView(boolean retainInstance) {
        disposables.clear();
        super.detachView(retainInstance);
    }

    public void setInspectionId(String inspectionId) {
        log.info("setInspectionId {}", inspectionId);

        this.inspectionId = inspectionId;

        // A null id is stored but starts no load, so the view keeps whatever it showed.
        if (inspectionId == null) {
            return;
        }

        disposables.add(dvirDataAccessModel.getInspectionById(inspectionId)
                .observeOn(scheduler.ui())
                .subscribe(
                        inspection -> {
                            // The view may have detached between request and result; returning
                            // here also leaves the cache unset, so the next attach fetches again.
                            if (!isViewAttached()) {
                                return;
                            }

                            this.inspection = inspection;
                            updateContent();
                        },
                        e -> log.error("Get current inspections failed.", e)
                )
        );
    }

    public void updateContent() {
        if (inspection == null) {
            return;
        }

        // Locations are rebuilt from the template snapshot and the defects before displayLocations
        // reads getLocationList below.
        this.inspection.buildLocationsFromTemplateSnapshotAndDefects();

        Vehicle vehicle = vehicleModel.getVehicleLegacy(inspection.getVehicleId());
        // The odometer field is enabled only when the first value under the primaryVehicle context
        // key equals this inspection's vehicle id; for example values ["v1"] with vehicle id "v1"
        // enable it, and any other id disables it.
        disposables.add(contextService.getValues("primaryVehicle")
                .subscribe(values -> {
                    getView().enableOdometerField(((String) values.iterator().next()).equals(inspection.getVehicleId()));
                }, e -> {
                    log.error("enable Odometer failed", e);
                }));

        if (getView() == null) {
            return;
        }

        // A missing location is shown as an empty address, and the odometer is formatted from
        // kilometres by DistanceHelper.
        getView().displayInspectionDetail(vehicle.getDisplay(),
                inspection.isSatisfactory(),
                DistanceHelper.distanceKmToString(context, inspection.getOdometer(), false),
                inspection.getReporterName(),
                (inspection.getLocation() != null) ? inspection.getLocation().getAddress() : "",
                inspection.getDuration(),
                inspection.getWhenSubmitted(),
                inspection.getNote());

        getView().displayLocations(inspection.getLocationList());
    }
}
