/*
 * Fills the road-inspection header view for one driver and one day. executeLoadData shows the
 * identity, license and UTC offset at once and blanks the vehicle fields, then starts several
 * independent Rx chains, each added to disposables and each writing its own part of the view. The
 * main chain works out whether the driver was driving when the day began, counts unidentified
 * records for the currently assigned vehicles, then loads the day's events to compute distance and
 * engine time into inherited totals. It shows those totals on the UI scheduler. The other chains
 * fill in the carrier, the tractor and trailers with odometer and engine hours, co-drivers,
 * shipments and malfunctions from the latest event, and the current location.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import android.util.Pair;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.eld.EldConstants;
import com.renrorel.drive.modules.eld.EldDateHelper;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldModel;
import com.renrorel.drive.modules.eld.models.EldTelematicModel;
import com.renrorel.drive.modules.eld.models.UnidentifiedType;
import com.renrorel.drive.modules.eld.mvp.views.EldRoadInspectionHeaderView;
import com.renrorel.drive.modules.location.LocationModel;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.account.OperatingAuthority;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * E is kept generic so subclasses can bind a more specific header view while reusing this loading
 * logic.
 */
public class EldRoadInspectionHeaderPresenter<E extends EldRoadInspectionHeaderView> extends EldDriverLogsInfoHeaderPresenter<E> {

    private static final Logger log = LoggerFactory.getLogger(EldRoadInspectionHeaderPresenter.class);
    /**
     * Set only by executeLoadData and kept for the rest of the presenter's life.
     */
    private String dayId;
    private TimeZone timeZone;
    /**
     * Holds the day's events from the last completed distance load, written only through
     * setEldEvents.
     */
    public List<EldEvent> eventList;
    protected ResourceResolverModel resourceResolverModel;

    private Vehicle vehicle;

    protected final EldModel eldModel;
    protected final EldDataAccess eldDataAccess;
    protected final AssignmentModel assignmentModel;
    protected final AccountModel accountModel;
    protected final VehicleModel vehicleModel;
    protected final DriverModel driverModel;
    protected final LocationModel locationModel;
    protected final EldTelematicModel eldTelematicModel;
    protected final SchedulerProvider scheduler;
    protected final DriveAppComponent driveAppComponent;

    @Inject
    public EldRoadInspectionHeaderPresenter(DriveAppComponent appComponent) {
        super(appComponent);

        this.driveAppComponent = appComponent;

        this.eldDataAccess = appComponent.eldDataAccess();
        this.eldModel = appComponent.eldModel();
        this.resourceResolverModel = appComponent.resourceResolverModel();
        this.assignmentModel = appComponent.assignmentModel();
        this.accountModel = appComponent.accountModel();
        this.vehicleModel = appComponent.vehicleModel();
        this.driverModel = appComponent.driverModel();
        this.eldTelematicModel = appComponent.eldTelematicModel();
        this.locationModel = appComponent.locationModel();

        this.scheduler = appComponent.schedulerProvider();
    }

    /**
     * Clears every vehicle-derived field so that values from an earlier load or vehicle do not
     * remain while the vehicle chain is still running, or if that chain finds no vehicle.
     */
    private void displayUnknownVehicle(){
        getView().displayTractorId(null);
        getView().displayVIN(null);
        getView().displayTrailerIds(null);
        getView().displayOdometer(null);
        getView().displayTotalEngineHours(null);
    }

    public void executeLoadData(Core360User user, Locale locale, TimeZone timeZone, String dayId) {
        // A null user returns before anything is stored or displayed, so dayId and timeZone keep
        // their previous values.
        if (user == null) {
            return;
        }

        this.timeZone = timeZone;
        this.dayId = dayId;

        getView().displayUTCOffset(timeZone);
        // The pin must be non-null here because toString is called on it directly.
        getView().displayName(user.getName(), user.getPin().toString());
        getView().displayStatus(user.isEldExempt());
        getView().displayLicense(user.getDriverLicenseNumber(), user.getDriverLicenseState());

        displayUnknownVehicle();

        // Without a status change before the start of dayId in timeZone, the day starts while not
        // driving. If the current vehicle list is null, the chain completes empty and neither the
        // distance nor the unidentified count is displayed.
        disposables.add(prepare(
                eldDataAccess.mayLatestStatusChangeEventBefore(user.getUserId(), EldDateHelper.getStartOfTheDay(dayId, timeZone)))
                .map(latestStatusChangeBeforeToday -> latestStatusChangeBeforeToday.getStatus().isFlagged(EldConstants.FLAG_SET_DRIVING))
                .defaultIfEmpty(false)
                .flatMapSingle(drivingBeforeToday -> assignmentModel.getCurrentVehicles().map(vehicles ->
                        CollectionHelper.map(vehicles, Vehicle::getId))
                        .flatMap(currentVehicles -> {
                            if(currentVehicles != null) {
                                // Converted to a Maybe so that both branches return the same type;
                                // the record list is only used to set the total and is not passed
                                // to the next step.
                                return eldDataAccess.getDayUnidentifiedRecords(user, UnidentifiedType.ALL, currentVehicles, dayId).toMaybe();
                            } else {
                                return Maybe.empty();
                            }
                        })
                        .doOnSuccess(this::setTotalUnidentifiedRecords)
                        .flatMapSingle(unidentifiedRecords -> getEldEventsComputeDistanceAndEngineTime(user, dayId, drivingBeforeToday)))
                .observeOn(scheduler.ui())
                .subscribe( datas -> {
                    // The result arrives asynchronously, so the view may already be detached.
                    if (getView() == null) return;
                    this.setEldEvents(datas);
                    // totalDistance and totalUnidentifiedRecords are inherited fields set earlier
                    // in this same chain, so by this point they hold this day's values.
                    getView().displayTotalDistanceToday(totalDistance);
                    getView().displayUnidentifiedDriverRecords(totalUnidentifiedRecords);
                }, error -> {
                    log.error("executeLoadData error: ", error);
                }));

        disposables.add(
                prepare(accountModel.mayCurrentAccount()).doOnSuccess(account -> {
                    OperatingAuthority operatingAuthority = account.getAdtOperatingAuthority();
                    if (operatingAuthority != null) {
                        getView().displayCarrierName(operatingAuthority.getName(), operatingAuthority.getNumber());
                    } else {
                        // An account without an operating authority clears both the carrier name
                        // and the carrier number.
                        getView().displayCarrierName(null, null);
                    }
                }).subscribe(
                        (Core360Account account) -> {},
                        (Throwable throwable) -> log.error("Eld trailersList error", throwable)));

        // Only the first assignment emission is used; if the stream ends without one,
        // singleOrError fails and the error is logged. The filter drops an empty list, so in that
        // case the vehicle fields stay blank.
        disposables.add(prepare(assignmentModel.observeAssignmentDataChange().take(1).singleOrError()
                .filter(vehicles -> vehicles.size() > 0)
                .flatMap(vehicles -> eldDataAccess.mayLatestEventWithEngineHoursAndDistance(null,vehicles.get(0).getId())
                        .doOnSuccess(latestEvent-> {
                            getView().displayOdometer(latestEvent.getVehicleTotalDistanceMeters());
                            // Engine time is stored in seconds and shown in hours, for example
                            // 9000 s / 3600 = 2.5 h.
                            getView().displayTotalEngineHours(latestEvent.getVehicleTotalEngineTimeSeconds() / 3600d);
                            displayVehicleAndTrailers(vehicles);
                        })
                        .doOnComplete(() -> displayVehicleAndTrailers(vehicles))))
                .subscribe(vehicles -> {},
                        error -> log.error("Error retrieving vehicle list ", error)));

        disposables.add(prepare(driverModel.observeDriversData())
                .subscribe( driverData -> {
                    if (getView() == null) return;
                    // Null driver data or an empty secondary-driver list both clear the co-driver
                    // display.
                    if (driverData != null && !driverData.getSecondaryDrivers().isEmpty()) {
                        // Each co-driver becomes one string built from the separator format
                        // resource, with the name and then the pin.
                        getView().displayCoDrivers(CollectionHelper.map(driverData.getSecondaryDrivers(), secondaryDriversToReport -> resourceResolverModel.getString(R.string.format_strings_with_separator, secondaryDriversToReport.getName(), secondaryDriversToReport.getPin())));
                    } else {
                        getView().displayCoDrivers(null);
                    }
                }, (Throwable throwable) -> log.error("Eld eldDataAccess observeDriverData error", throwable)));

        disposables.add(prepare(eldDataAccess.mayLatestEventWithType(user.getUserId(), null))
                .doOnComplete(() -> {
                    getView().displayShipmentIds(null);
                    getView().displayMalfunctions(null);
                    getView().displayDiagnosticIndicators(null);
                })
                .subscribe(eldEvent -> {
                    // An empty shipment list is shown as null, the same as having no shipments.
                    getView().displayShipmentIds(CollectionHelper.nullOrEmpty(eldEvent.getShipments())?null: eldEvent.getShipments());
                    getView().displayMalfunctions(eldEvent.getCurrentMalfunctions());
                    getView().displayDiagnosticIndicators(eldEvent.getCurrentDataDiagnostics());
                },
                        (Throwable throwable) -> log.error("error retrieving eld info from latest event", throwable)));

        // If there is no last-known location, or no address text for it, the chain completes empty
        // and doOnComplete shows the short unknown text.
        disposables.add(prepare(locationModel.getLastKnownLocationMaybe()
                .flatMap(location -> locationModel.getGnisAddressText(location).toMaybe()))
                .doOnComplete(() -> getView().displayCurrentLocation(getStringFromRes(R.string.unknown_short)))
                .subscribe(currentLocation -> getView().displayCurrentLocation(currentLocation == null ? getStringFromRes(R.string.unknown_short) : currentLocation),
                        (throwable) -> log.error("error retrieving current location information", throwable)));
    }

    /**
     * The caller passes whether the driver was driving when the day began as the third argument,
     * which is forwarded to the distance calculation. Pair.first is the distance and Pair.second
     * the engine seconds, which are converted to hours for the total. The event list passes
     * through unchanged.
     */
    private  Single<List<EldEvent>> getEldEventsComputeDistanceAndEngineTime(Core360User user, String dayId, boolean isActualLocalDateToday) {
        // The day's event stream is collected into a list so that the totals can be computed over
        // the whole day at once.
        return eldDataAccess.getEldEventsByDayId(user, dayId, false).toList().flatMap(eldEvents -> {
            Pair<Double, Double> distanceDayResult = eldDataAccess.getTotalDistanceAndEngineSecondsAccumulated(eldEvents, null, isActualLocalDateToday);
            setTotalDistance(distanceDayResult.first);
            setTotalHours(DateHelper.secondsToHour(distanceDayResult.second));
            return Single.just(eldEvents);
        });

    }

    /**
     * Requires a non-empty list: index 0 is shown as the tractor and any further entries as
     * trailers. For example, [T1, A, B] shows tractor T1 and trailers [A, B].
     */
    private void displayVehicleAndTrailers(List<Vehicle> vehicles){
        Vehicle vehicle = vehicles.get(0);
        getView().displayTractorId(vehicle.getDisplay());
        getView().displayVIN(vehicleModel.getVIN(vehicle.getId()));
        getView().displayManufacturer(getStringFromRes(R.string.eld_provider),
                getStringFromRes(vehicle.getTelematicType().equals("genx")?R.string.eld_registration_id_genx:R.string.eld_registration_id));

        if (vehicles.size() > 1) {
            // The display names of every vehicle are mapped, then subList(1, size) drops the
            // tractor, leaving only the trailers.
            List<String> trailerIds = CollectionHelper.map(vehicles, Vehicle::getDisplay);
            getView().displayTrailerIds(trailerIds.subList(1, trailerIds.size()));
        } else {
            getView().displayTrailerIds(null);
        }
    }

    private String getStringFromRes(int id) {
        return resourceResolverModel.getString(id);
    }

    @Override
    public void setEldEvents(List<EldEvent> eventList) {
        this.eventList = eventList;
    }

}
