/*
 * Drives the inspection summary screen shown before submission. Each emission of the current
 * inspection is stored. Each one also starts the odometer-field, address and telematics lookups.
 * The view then gets a list of locations followed by their cards that have checked defects, plus
 * reporter, vehicle, duration, defect count and a submission time reset to now. The user's
 * odometer, note and satisfaction are written back into the stored inspection. submitInspection
 * builds the reported defects and hands the inspection to the model. Both disposable sets are
 * cleared on detach.
 */
package com.renrorel.drive.modules.dvir.mvp.presenters;

import android.content.Context;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.android.modules.dvir.activities.InspectionHistoryActivity;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.dvir.data.DvirInspection;
import com.renrorel.drive.modules.dvir.models.DvirLocationModel;
import com.renrorel.drive.modules.dvir.models.InspectionModel;
import com.renrorel.drive.modules.dvir.models.OutstandingCard;
import com.renrorel.drive.modules.dvir.mvp.views.InspectionConfirmView;
import com.renrorel.drive.modules.location.LocationModel;
import com.renrorel.drive.modules.masterdata.data.VehicleData;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.norlebex.drive.lib.PairFlatMap;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.helpers.DistanceHelper;
import com.norlebex.drive.lib.helpers.LocaleHelper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import io.reactivex.Maybe;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InspectionConfirmPresenter extends MvpBasePresenter<InspectionConfirmView>
{
    public static final Logger log = LoggerFactory.getLogger(InspectionConfirmPresenter.class);

    private static final String[] CHANNELS = new String[]{"IsMoving", "Odometer", "OdometerDerived"};

    /**
     * Null until the first emission; every public method that touches it returns early or gives a
     * default while it is null.
     */
    private DvirInspection inspection;

    private final AccountModel accountModel;
    private final InspectionModel inspectionModel;
    private final LocationModel locationModel;
    private final TelematicModel telematicModel;
    private final SchedulerProvider scheduler;
    private final AssignmentModel assignmentModel;
    private final VehicleModel vehicleModel;
    private final Context context;
    private final CompositeDisposable disposables;
    /**
     * Holds the address lookups separately from the other subscriptions; detachView clears both
     * sets.
     */
    private final CompositeDisposable actionDisposables;

    public InspectionConfirmPresenter(DriveAppComponent component, Context context)
    {
        accountModel = component.accountModel();
        inspectionModel = component.inspectionModel();
        locationModel = component.locationModel();
        telematicModel = component.telematicModel();
        scheduler = component.schedulerProvider();
        assignmentModel = component.assignmentModel();
        vehicleModel = component.vehicleModel();

        this.context = context;

        disposables = new CompositeDisposable();
        actionDisposables = new CompositeDisposable();
    }

    @Override
    public void attachView(InspectionConfirmView view)
    {
        super.attachView(view);

        // Delivered on the UI thread, so setInspection and the view calls it makes run there.
        disposables.add(inspectionModel.getCurrentInspectionObservable()
                .observeOn(scheduler.ui())
                .subscribe(
                        this::setInspection,
                        e->log.error("getCurrentInspectionObservable failed ", e)));
    }

    private void setInspection(DvirInspection inspection)
    {
        this.inspection = inspection;

        // The lookups start before the view check, so location and odometer can still be written
        // into the inspection while no view is attached.
        checkEnableOdometerInput();
        subscribeToAddress();
        subscribeToTelematicData();

        if (!isViewAttached() || getView() == null) return;

        List<Object> displayItems = new ArrayList<>();

        // Only locations with at least one card having checked defects are listed, each followed
        // by those cards. Example: location A with cards x (2 checked), y (0) and z (1) yields [A,
        // x, z].
        if (!isInspectionEmpty())
        {
            for (DvirLocationModel loc : this.inspection.getLocationList())
            {
                boolean locationAdded = false;

                for (OutstandingCard dc : loc.getCheckItems())
                {
                    if (dc.countCheckedDefects() == 0) continue;

                    if (!locationAdded)
                    {
                        displayItems.add(loc);
                        locationAdded = true;
                    }

                    displayItems.add(dc);
                }
            }

            getView().displayCheckedItem(displayItems);
        } else
        {
            // With no locations there is nothing to list, so the explanation field is shown
            // instead.
            getView().displayExplainEditText(true);
        }

        getView().setMainTitle(context.getString(R.string.inspection_summary_title,
                this.inspection.getVehicle().getDisplay()));

        getView().setDetailReporter(this.inspection.getReporterName());
        getView().setDetailDate(DateHelper.toDateTimeString(this.inspection.getWhenSubmitted()));
        getView().setDetailVehicle(this.inspection.getVehicle().getDisplay());
        getView().setDetailDuration(this.inspection.getDuration());

        getView().displayDefectiveCount(this.inspection.countDefectiveItems(),
                R.plurals.defective_items_num);

        // The submission time is replaced with the current time and shown again, so the date the
        // user sees is now rather than the stored value shown just above.
        this.inspection.setWhenSubmitted(new Date());
        getView().setDetailDate(DateHelper.toDateTimeString(this.inspection.getWhenSubmitted()));

        // An inspection without locations gets the empty-state prompt. One with locations but zero
        // defective items gets the no-defects title.
        if (CollectionHelper.nullOrEmpty(this.inspection.getLocationList()))
        {
            getView().displayEmpty(context.getString(R.string.inspection_label_defect),
                    context.getString(R.string.inspection_no_defect_question));
        } else if (this.inspection.countDefectiveItems() == 0)
        {
            getView().displayNoDefectiveItems(R.string.inspection_no_defects_title);
        }
    }

    private void subscribeToAddress()
    {
        actionDisposables.add(locationModel.getLastKnownLocationMaybe()
                .subscribeOn(scheduler.io())
                .flatMap(location ->
                {
                    // With no known location, Maybe.never means no address ever arrives and the
                    // subscription stays pending until actionDisposables is cleared.
                    if (location == null) return Maybe.never();

                    if (inspection != null)
                    {
                        // The GPS position is saved on the io thread with a null address. The
                        // address is filled in later on the UI thread, once the lookup succeeds.
                        inspection.setLocation(new DvirInspection.GPSLocation(location.getLatitude(), location.getLongitude(),
                                null));
                    }

                    return locationModel.getAddressSingle(location).toMaybe();
                })
                .observeOn(scheduler.ui())
                .subscribe(address ->
                {
                    if (!isViewAttached() || getView() == null) return;

                    if (inspection != null && inspection.getLocation() != null)
                    {
                        inspection.getLocation().setAddress(address);
                    }

                    getView().setDetailLocation(address);
                }, e -> log.error("Get address error.", e)));
    }

    private void subscribeToTelematicData()
    {
        disposables.add(assignmentModel.observeAssignmentChange()
                .flatMapMaybe(currentAssignment ->
                {
                    // Assignments without a primary vehicle, or whose vehicle differs from the
                    // inspection's, produce nothing, so the odometer is left unchanged.
                    if (!currentAssignment.hasPrimaryVehicle())
                    {
                        log.warn("subscribeToTelematicData no vehicleId");
                        return Maybe.empty();
                    }

                    String vehicleId = currentAssignment.assignment.primaryVehicleId;

                    if (!vehicleId.equals(inspection.getVehicleId()))
                    {
                        return Maybe.empty();
                    }

                    // Maybe.zip completes empty if either side is empty, so the first side falls
                    // back to OdometerDerived when Odometer is empty. The second side
                    // falls back to Odometer when OdometerDerived is empty.
                    return Maybe.zip(
                            telematicModel.getTelematicDataMaybe(currentAssignment.account,
                                    vehicleId, "Odometer")
                                    .switchIfEmpty(telematicModel.getTelematicDataMaybe(currentAssignment.account,
                                            vehicleId, "OdometerDerived")),

                            telematicModel.getTelematicDataMaybe(currentAssignment.account,
                                    vehicleId, "OdometerDerived")
                                    .switchIfEmpty(telematicModel.getTelematicDataMaybe(currentAssignment.account,
                                            vehicleId, "Odometer")),

                            PairFlatMap::new)

                            .flatMap(pair ->
                            {
                                // item comes from the first zipped source (Odometer first) and
                                // mappedItem from the second (OdometerDerived first); either may
                                // hold a null reading.
                                Double odometer = pair.item != null ? pair.item.getDouble() : null;
                                Double odometerDerived =
                                        pair.mappedItem != null ? pair.mappedItem.getDouble() : null;

                                if (odometer == null && odometerDerived == null)
                                {
                                    Maybe.empty();
                                }

                                // A positive Odometer reading wins, otherwise the derived one is
                                // used. Example: Odometer 0 and derived 12000 picks 12000;
                                // Odometer 15000 picks 15000.
                                Double value = (odometer != null && odometer > 0) ? odometer : odometerDerived;

                                if (value == null) return Maybe.empty();

                                // The vehicle is fetched with blockingGet inside the chain. The
                                // meter value from VehicleData is divided by 1000 to give
                                // kilometres.
                                return Maybe.just(VehicleData.getDistanceMeter(
                                        vehicleModel.getVehicle(vehicleId).blockingGet(), value) / 1000.0);
                            });

                }).observeOn(scheduler.ui())
                .subscribe(odometer ->
                {
                    // Passing false records the value as telemetry rather than user input.
                    inspection.setOdometer(odometer, false);

                    getView().displayDetailOdometer(DistanceHelper.distanceKmToString(context, odometer, false));
                }, e -> log.error("Get Telematic Data Odometer Error", e)));
    }


    private void checkEnableOdometerInput()
    {
        disposables.add(
                assignmentModel.observeAssignmentDataChange()
                        .filter(vehicles -> inspection != null && !CollectionHelper.nullOrEmpty(vehicles))
                        .map(vehicles -> vehicles.get(0).getId())
                        .observeOn(scheduler.ui())
                        .subscribe(
                                vId -> getView().enableOdometerField(vId.equals(inspection.getVehicle().getId())),
                                e -> log.error("enable Odometer failed", e)
                        ));
    }

    @Override
    public void detachView(boolean retainInstance)
    {
        disposables.clear();
        actionDisposables.clear();
        super.detachView(retainInstance);
    }

    public void startInspectionHistory()
    {
        disposables.add(inspectionModel.getCurrentInspection()
                .subscribe(inspection -> context.startActivity(
                        InspectionHistoryActivity.makeIntent(context, inspection.getVehicle())),
                        e -> log.error("onOptionsItemSelected ", e)));
    }

    public void submitInspection()
    {
        if (inspection == null) return;

        // The reported defects must be built from the checked items before the inspection is
        // handed to the model.
        inspection.buildReportedDefect();

        inspectionModel.submitInspection(inspection);
    }

    public void setOdometer(String odometerStr, boolean isUserEnter)
    {
        if (inspection == null) return;

        try
        {
            // Input is always stored in kilometres. For example, "10" entered with imperial units
            // is converted to about 16.09 km.
            double odometer = LocaleHelper.isImperial()
                    ? DistanceHelper.convertMilesToKilometers(Double.parseDouble(odometerStr))
                    : Double.parseDouble(odometerStr);

            inspection.setOdometer(odometer, isUserEnter);
        } catch (NumberFormatException e)
        {
            // unparsable input leaves the current odometer unchanged
        } catch (Exception e)
        {
            // Any other failure, such as a null string making parseDouble throw
            // NullPointerException, resets the odometer to 0.
            log.warn("Set Odometer Error", e);
            inspection.setOdometer(0, isUserEnter);
        }
    }

    public void setNote(String note)
    {
        if (inspection == null) return;

        inspection.setNote(note);
    }

    public void setSatisfaction(boolean satisfaction)
    {
        if (inspection == null) return;

        inspection.setSatisfactory(satisfaction);
    }

    public double getOdometer()
    {
        // Returns 0 while no inspection is loaded, which the caller cannot tell apart from a real
        // zero reading.
        if (inspection == null) return 0;

        return inspection.getOdometer();
    }

    public boolean hasDefect()
    {
        if (inspection == null) return false;

        return inspection.countDefectiveItems() > 0;
    }

    public boolean isInspectionEmpty()
    {
        if (inspection == null) return true;

        return CollectionHelper.nullOrEmpty(inspection.getLocationList());
    }
}
