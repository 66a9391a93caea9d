/*
 * Detects an unidentified driving data diagnostic for the primary vehicle and publishes changes as
 * EldUnidentifiedDataDiag values through a BehaviorSubject. startMonitor keeps the ELD time zone
 * current. It also passes assignment changes through the sync client for the ELD event data
 * source, waits for 6 seconds without a further change, removes the malfunction card when no
 * diagnostic is stored, and checks the primary vehicle. The check first looks up the latest set or
 * clear event of this diagnostic. A set event from today is adopted at once, and any other case
 * sums unidentified driving records over the required history days against a 30-minute threshold.
 * The results are stored per vehicle id, and a new event is emitted only when the stored state
 * changes.
 */
package com.renrorel.drive.modules.eld.models.monitor.datadiag;

import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.eld.EldDateHelper;
import com.renrorel.drive.modules.eld.data.UnidentifiedEldRecord;
import com.renrorel.drive.modules.eld.data.monitor.EldDataDiag;
import com.renrorel.drive.modules.eld.data.monitor.EldUnidentifiedDataDiag;
import com.renrorel.drive.modules.eld.models.EldContextDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.UnidentifiedType;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.shared.EldDataDiagModel;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.shared.EldDataDiagTelematicMonitorVehicleImpl;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.lib.lambda.Action0;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.datasync.Core360DataSource;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldUnidentifiedDataDiagModel extends EldDataDiagTelematicMonitorVehicleImpl implements EldDataDiagModel {

    private static final Logger log = LoggerFactory.getLogger(EldUnidentifiedDataDiagModel.class);

    private static final int CARD_UNIDENTIFIED_DATA_DIAG_ID = "eld_unidentified_data_diag".hashCode();

    /**
     * 30 minutes = 1,800,000 ms of summed unidentified driving sets the diagnostic.
     */
    private static final long TIME_DIAGNOSTIC_THRESHOLD = 30 * 60 * 1000L;
    /**
     * 15 minutes = 900,000 ms; a final total at or below this removes the card. Totals between 15
     * and 30 minutes leave the card as it is.
     */
    private static final long TOTAL_TIME_DIAGNOSTIC_MIN_THRESHOLD = 15 * 60 * 1000L;

    private final BehaviorSubject<EldUnidentifiedDataDiag> dataDiagSubject;
    private final CardModel cardModel;
    private final ResourceResolverModel resResolver;
    private final DriverModel driverModel;
    private final SyncModuleClient syncModuleClient;
    /**
     * Removes the card in the "EldMalfunctions" group keyed by the hash of the data diagnostic
     * card id.
     */
    private final Action0 removeCardAction;
    protected final EldContextDataAccess eldCtxDataAccess;
    /**
     * Set by the time zone subscription in startMonitor and null until its first value. Day ids
     * and day boundaries below depend on it.
     */
    protected TimeZone timeZone;

    public EldUnidentifiedDataDiagModel(CardModel cardModel, AssignmentModel assignmentModel, ResourceResolverModel resResolver, EldDataAccess eldDataAccess,
                                        AccountModel accountModel, DriverModel driventModel, SchedulerProvider scheduler, EldContextDataAccess eldCtxDataAccess,
                                        VehicleModel vehicleModel, DatabaseFactory databaseFactory, SyncModuleClient syncModuleClient, TelematicModel telematicModel) {
        super(databaseFactory, accountModel, eldDataAccess, scheduler, assignmentModel, vehicleModel, telematicModel);

        this.cardModel = cardModel;
        this.resResolver = resResolver;
        this.driverModel = driventModel;
        this.syncModuleClient = syncModuleClient;
        this.removeCardAction = () -> cardModel.removeCard("EldMalfunctions",
                EldUnidentifiedDataDiag.getDataDiagCardId().hashCode());
        this.dataDiagSubject = BehaviorSubject.create();
        this.eldCtxDataAccess = eldCtxDataAccess;
    }

    /**
     * Check if unidentified driving is more than 30 minutes.
     *
     * @param currentVehicleId id of the vehicle to check
     */
    public void checkIfUnidentifiedDataDiag(String currentVehicleId) {
        // Without a vehicle id there is nothing to query, so no event is emitted.
        if (currentVehicleId == null) {
            return;
        }

        // Limits the lookup to events of this vehicle that carry this diagnostic's id.
        Map<String, String> filterCriteria = new HashMap<>();
        filterCriteria.put("primaryVehicleId", currentVehicleId);
        filterCriteria.put(getMalDataColumnName(), getMalDataId());

        // Three outcomes: a found event goes to the first callback, an error is only logged, and
        // no event at all runs the full evaluation.
        disposables.add(eldDataAccess.mayLatestEventOfTypes(filterCriteria, getEventTypeSet(), getEventTypeClear())
                .doOnSuccess(RxHelper::assertNonUi)
                .subscribe(latestDataDiagEvent -> {
                    // Shortcut: a set event recorded today, with nothing stored yet, is adopted
                    // without recomputing. Every other case, as a vehicle with no set or clear event
                    // of this diagnostic yet, runs the full evaluation.
                    if (latestDataDiagEvent != null && latestDataDiagEvent.getEventType().equals(getEventTypeSet())
                            && latestDataDiagEvent.getDayId().equals(EldDateHelper.getTodayDayId(timeZone))
                            && getExistingMalData() == null) { // Best case, data diag event is already recorded
                        // Stores the diagnostic for the given vehicle id but emits with
                        // primaryVehicle, the field from the base class.
                        setExistingMalData(currentVehicleId, getMalDataId());
                        dataDiagSubject.onNext(new EldUnidentifiedDataDiag(
                                true, true,
                                false, primaryVehicle));
                    } else {
                        // blockingGet holds the current thread until the number of history days is
                        // known.
                        evaluateUnidentifiedDriving(currentVehicleId, eldCtxDataAccess.getDaysOfHistoryRequired().blockingGet());
                    }
                }, e -> {
                    log.error("evaluateUnidentifiedDriving", e);
                }, () -> evaluateUnidentifiedDriving(currentVehicleId, eldCtxDataAccess.getDaysOfHistoryRequired().blockingGet())));
    }

    private void evaluateUnidentifiedDriving(@NonNull String currentVehicleId, int daysOfHistoryRequired) {
        // Loads every unidentified record of this vehicle from offset 0 back over the required
        // number of days, in the ELD time zone.
        eldDataAccess.getUnidentifiedRecords(UnidentifiedType.ALL, currentVehicleId,
                0, daysOfHistoryRequired, timeZone)
                .map(unidentifiedList -> evaluateIsDataDiagnostic(unidentifiedList))
                .doOnSuccess(RxHelper::assertNonUi)
                .subscribe(isUnidentifiedDiagnostic -> {
                    // The vehicle is looked up by id so the event carries the vehicle that was
                    // checked.
                    Vehicle currentVehicle  = vehicleModel.getVehicleLegacy(currentVehicleId);
                    // Emits only on a change: over the threshold with nothing stored sets it,
                    // under it with something stored clears it, and matching states emit nothing.
                    if (isUnidentifiedDiagnostic && getExistingMalData() == null) {
                        setExistingMalData(currentVehicleId, getMalDataId());
                        dataDiagSubject.onNext(new EldUnidentifiedDataDiag(
                                true, true,
                                true, currentVehicle));
                    } else if (!isUnidentifiedDiagnostic && getExistingMalData() != null) {
                        setExistingMalData(currentVehicleId, null);
                        dataDiagSubject.onNext(new EldUnidentifiedDataDiag(
                                false, true,
                                true, currentVehicle));
                    }
                }, e -> log.error("evaluateUnidentifiedDriving", e));
    }

    /**
     * Evaluate if unidentified driving records are considered a data diagnostic.
     * A data diagnostic exists once the accumulated unidentified driving time reaches 30 minutes.
     * The unidentified begin and end event records times can been times modified by daily split.
     *
     * @param events List of UnidentifiedEldRecord objects
     * @return true if event should be set false otherwise
     */
    public boolean evaluateIsDataDiagnostic(List<UnidentifiedEldRecord> events) {
        // No records means no unidentified driving, so false is returned without touching the
        // card.
        if (CollectionHelper.nullOrEmpty(events)) {
            return false;
        }
        UnidentifiedEldRecord lastEvent = null;
        long totalTimeUnidentifiedDriving = 0;
        long timeUnidentifiedDriving = 0;

        // Records are taken in the order given, and the running sum can end the loop early.
        for (UnidentifiedEldRecord event : events) {
            // The running sum resets when this record starts at another time than the previous one,
            // so each record's own time is added to the total.
            if (lastEvent != null && lastEvent.getDate().compareTo(event.getDate()) != 0) {
                timeUnidentifiedDriving = 0;
            }

            // The end uses the safe getter, while the start event is read directly and must be
            // present.
            Date end = event.getEndEventSafe().getWhenOccurred();
            Date start = event.getStartEvent().getWhenOccurred();

            // Day boundaries around the end date
            long startOfDay = EldDateHelper.getStartOfTheDay(end.getTime(), timeZone).getTime();
            // Start of the day after the end date: one calendar day is added to the end time, and
            // the result is snapped to midnight in timeZone.
            long endOfDay;
            {
                Calendar cal = Calendar.getInstance();
                cal.setTime(end);
                cal.add(Calendar.DAY_OF_YEAR, 1);
                endOfDay = EldDateHelper.getStartOfTheDay(cal.getTimeInMillis(), timeZone).getTime();
            }
            // If there not a daily rule violation then calculate unidentified driving time difference
            if (start.getTime() < startOfDay) {
                // Because the event record is cut, the time difference must be calculated
                timeUnidentifiedDriving += end.getTime() - startOfDay;
            } else if (end.getTime() > endOfDay) {
                timeUnidentifiedDriving += endOfDay - end.getTime();
            } else {
                // A record inside one day counts in full; for example 09:00 to 09:20 adds
                // 1,200,000 ms.
                timeUnidentifiedDriving += end.getTime() - start.getTime();
            }

            // The running sum, not only this record's time, is added. For consecutive records with
            // different start dates, for example 20 and 12 minutes, the total becomes 32 minutes.
            totalTimeUnidentifiedDriving += timeUnidentifiedDriving;

            // Diagnostic as soon as the total reaches the threshold
            if (totalTimeUnidentifiedDriving - TIME_DIAGNOSTIC_THRESHOLD >= 0) {
                return true;
            }
            lastEvent = event;

        }

        // Reached only when the total stayed below 30 minutes; 15 minutes or less also removes the
        // card.
        if (totalTimeUnidentifiedDriving <= TOTAL_TIME_DIAGNOSTIC_MIN_THRESHOLD) {
            removeCardAction.act();
        }

        return false;
    }

    @Override
    public void startMonitor() {
        // Keeps timeZone current for the day ids and day boundaries used by the checks.
        disposables.add(
                eldCtxDataAccess.observeEldTimezone()
                        .subscribeOn(scheduler.io())
                        .subscribe(eldTimezone -> timeZone = eldTimezone,
                                e -> RxHelper.logDisposableFatal(log, "timeZone getter", e)));

        // The 6-second debounce lets only the last change of a quick series trigger a check.
        disposables.add(
                syncModuleClient.playWhenSyncSuccess(Core360DataSource.DATA_NAME_CORE_360_ELDEVENT,
                        assignmentModel.observeAssignmentChange(), true)
                .debounce(6, TimeUnit.SECONDS)
                .doOnNext(RxHelper::assertNonUi)
                .subscribe(assignmentState -> {
                    // The card is removed before every check while no diagnostic is stored, even with no primary vehicle.
                    if (getExistingMalData() == null) {
                        removeCardAction.act();
                    }
                    // Evaluate unidentified driving event each time an event is added.
                    if (assignmentState.hasPrimaryVehicle()) {
                        checkIfUnidentifiedDataDiag(assignmentState.assignment.primaryVehicleId);
                    }
                }, e -> RxHelper.logDisposableFatal(log, "Observe assignment change error", e)));
    }

    @Override
    protected void onMalDataSetOrClear(boolean isSetMalDataDiag) {
        // Only emits; the stored value is not changed here.
        dataDiagSubject.onNext(new EldUnidentifiedDataDiag(
                isSetMalDataDiag, true,
                true, primaryVehicle));
    }

    @Override
    protected void onVehicleRemoved(Vehicle vehicle) {
        // Emits a clear for the current primaryVehicle field without changing stored data.
        dataDiagSubject.onNext(new EldUnidentifiedDataDiag(
                false, true,
                false, primaryVehicle));
    }

    @Override
    protected void onRestoreExistingMalData(Vehicle vehicle, String malDataId) {
        // Emits a set with primaryVehicle, whatever vehicle was passed in.
        dataDiagSubject.onNext(new EldUnidentifiedDataDiag(
                true, true,
                false, primaryVehicle));
    }

    @Override
    protected void restoreExistingMalData(@NonNull Vehicle vehicle) {
        checkIfUnidentifiedDataDiag(vehicle.getId());
    }

    @Override
    public Observable<EldDataDiag> observeDataDiagUpdates() {
        return dataDiagSubject
                .cast(EldDataDiag.class)
                .observeOn(scheduler.io());
    }

    @Override
    protected String getMalDataId() {
        // Stored per vehicle and used as the filter value for this diagnostic's events.
        return "diagnosticUnidentifiedDriving";
    }
}
