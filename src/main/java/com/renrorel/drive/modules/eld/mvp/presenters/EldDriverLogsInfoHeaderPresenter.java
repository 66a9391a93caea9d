/*
 * Computes a day's header totals for a driver's ELD logs: distance, engine hours and the count of
 * unidentified records for the currently assigned vehicles. executeLoadData first works out
 * whether the driver was driving when the day began. It feeds that, with the day's events, into
 * the distance and engine-seconds totals, then adds the unidentified count, storing each result in
 * a field. Only after the whole chain succeeds does the subscriber pass the events to the
 * setEldEvents hook and push the three stored totals to the view. The generic view parameter lets
 * it serve any view that extends the header view.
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
import com.renrorel.drive.modules.eld.mvp.views.EldDriverLogsInfoHeaderView;
import com.renrorel.drive.modules.shared.mvp.presenters.LoadingPresenter;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import io.reactivex.Maybe;

import java.util.List;
import java.util.TimeZone;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldDriverLogsInfoHeaderPresenter<E extends EldDriverLogsInfoHeaderView> extends LoadingPresenter<E> {
    private static final Logger log = LoggerFactory.getLogger(EldDriverLogsInfoHeaderPresenter.class);

    protected final EldDataAccess eldDataAccess;
    protected final EldModel eldModel;
    protected ResourceResolverModel resourceResolverModel;
    protected final AssignmentModel assignmentModel;
    protected final AccountModel accountModel;
    protected final VehicleModel vehicleModel;
    protected final DriverModel driverModel;
    protected final EldTelematicModel eldTelematicModel;
    protected final SchedulerProvider scheduler;
    protected final DriveAppComponent driveAppComponent;
    /**
     * These totals are shared between the load chain and the subscriber; each keeps its previous
     * value when a step does not set it.
     */
    protected double totalDistance;
    protected double totalHours;
    protected int totalUnidentifiedRecords;

    @Inject
    public EldDriverLogsInfoHeaderPresenter(DriveAppComponent driverAppComponent) {
        super(driverAppComponent);
        this.driveAppComponent = driverAppComponent;
        this.eldDataAccess = driverAppComponent.eldDataAccess();
        this.eldModel = driverAppComponent.eldModel();
        this.resourceResolverModel = driverAppComponent.resourceResolverModel();
        this.assignmentModel = driverAppComponent.assignmentModel();
        this.accountModel = driverAppComponent.accountModel();
        this.vehicleModel = driverAppComponent.vehicleModel();
        this.driverModel = driverAppComponent.driverModel();
        this.eldTelematicModel = driverAppComponent.eldTelematicModel();
        this.scheduler = driverAppComponent.schedulerProvider();
    }

    /**
     * A null user leaves the view untouched and starts no work.
     */
    public void executeLoadData(Core360User core360User, String dayId, TimeZone timeZone) {
        if (core360User == null) {
            return;
        }
        // If no status change event exists before the start of the day, the day is treated as
        // starting while not driving.
        disposables.add(
                prepare(
                        eldDataAccess.mayLatestStatusChangeEventBefore(core360User.getUserId(), EldDateHelper.getStartOfTheDay(dayId, timeZone))
                                .map(event -> event.isStatusFlag(EldConstants.FLAG_SET_DRIVING))
                                .defaultIfEmpty(false)
                                .flatMapSingle(drivingAtStart -> {
                                    // The events are loaded with the false flag and collected into
                                    // one list, which feeds the totals and is also the chain's
                                    // final result.
                                    return eldDataAccess.getEldEventsByDayId(core360User, dayId, false)
                                            .toList()
                                            .flatMap(allEvents -> {
                                                boolean isDriving = drivingAtStart;
                                                // Returns distance as first and engine seconds as
                                                // second; the seconds are converted to hours before
                                                // they are stored.
                                                Pair<Double, Double> totalDistanceAndEngineSecondsAccumulated =
                                                        eldDataAccess.getTotalDistanceAndEngineSecondsAccumulated(allEvents, null, isDriving);
                                                setTotalDistance(totalDistanceAndEngineSecondsAccumulated.first);
                                                setTotalHours(DateHelper.secondsToHour(totalDistanceAndEngineSecondsAccumulated.second));
                                                // The unidentified count is limited to the ids of
                                                // the currently assigned vehicles; a null id list
                                                // gives an empty result and no count.
                                                return assignmentModel.getCurrentVehicles()
                                                        .map(vehicles -> CollectionHelper.map(vehicles, Vehicle::getId))
                                                        .flatMap(vehicleIds -> {
                                                            return vehicleIds!= null
                                                                    ? eldDataAccess.getDayUnidentifiedRecords(core360User, UnidentifiedType.ALL, vehicleIds, dayId).toMaybe()
                                                                    : Maybe.empty();
                                                        })
                                                        .doOnSuccess(this::setTotalUnidentifiedRecords)
                                                        .map(integer -> allEvents)
                                                        .doOnError(e -> log.error("driveTotalUnidentified error: ", e))
                                                        .toSingle(allEvents)
                                                        .onErrorReturn(throwable -> allEvents);
                                            });
                                }))
                        .subscribe(allEvents -> {
                                    // With no view attached the results are dropped, though the
                                    // totals stay stored in the fields.
                                    if (getView() == null) {
                                        return;
                                    }
                                    setEldEvents(allEvents);
                                    getView().displayTotalDistanceToday(totalDistance);
                                    getView().displayTotalEngineHours(totalHours);
                                    getView().displayUnidentifiedDriverRecords(totalUnidentifiedRecords);
                                },
                                e -> {
                                    log.error("executeLoadData error: ", e);
                                })
        );
    }

    /**
     * Does nothing here; subclasses may override it to receive the day's events before the totals
     * are displayed.
     */
    protected void setEldEvents(List<EldEvent> allEvents) {

    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public void setTotalHours(double totalHours) {
        this.totalHours = totalHours;
    }

    public void setTotalUnidentifiedRecords(int totalUnidentifiedRecords) {
        this.totalUnidentifiedRecords = totalUnidentifiedRecords;
    }

    private String getStringFromRes(int res) {
        return resourceResolverModel.getString(res);
    }

    /**
     * Zero gives the plain no string; any other value gives yes followed by the count, so 3 shows
     * yes then " (3)".
     */
    public String getStringYesNoCount(int data) {
        return data == 0
                ? resourceResolverModel.getString(R.string.no)
                : resourceResolverModel.getString(R.string.yes) + String.format(" (%d)", data);
    }
}
