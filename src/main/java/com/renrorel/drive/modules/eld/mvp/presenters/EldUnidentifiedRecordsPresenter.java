/*
 * Lists a vehicle's unidentified driving records and lets the driver accept or reject them, one at
 * a time or in bulk. startLoading stores the vehicle, user and type, reads the ELD timezone and
 * queries the records. It then fills in each record's day id, addresses, distance and duration and
 * keeps the resulting list in a field that is also handed to the view. The bulk methods go through
 * that same list, act on the checked records in date order, remove each handled record, run the
 * unidentified-data diagnostic check for the vehicle and redisplay what is left. The single-record
 * methods only call the model and leave the stored list and the view as they are.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.datasync.data.Core360Data;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.UnidentifiedEldRecord;
import com.renrorel.drive.modules.eld.models.EldContextDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldTelematicModel;
import com.renrorel.drive.modules.eld.models.EldUnidentifiedEventModel;
import com.renrorel.drive.modules.eld.models.UnidentifiedType;
import com.renrorel.drive.modules.eld.models.monitor.datadiag.EldUnidentifiedDataDiagModel;
import com.renrorel.drive.modules.eld.mvp.views.EldDrivingRecordsListView;
import com.renrorel.drive.modules.location.LocationModel;
import com.renrorel.drive.modules.shared.mvp.presenters.LoadingPresenter;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.helpers.DateHelper;

import io.reactivex.Observable;

import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldUnidentifiedRecordsPresenter extends LoadingPresenter<EldDrivingRecordsListView> {

    private static final Logger log = LoggerFactory.getLogger(EldUnidentifiedRecordsPresenter.class);

    private final EldUnidentifiedEventModel unidentifiedModel;
    private final EldTelematicModel eldTelematicModel;
    private final LocationModel locationModel;
    private final ResourceResolverModel resourceResolverModel;
    private final SchedulerProvider scheduler;
    private final EldDataAccess eldDataAccess;
    private final EldUnidentifiedDataDiagModel eldUnidentifiedDataDiagModel;
    private final EldContextDataAccess eldContextDataAccess;
    /**
     * Set by startLoading. The vehicle id feeds the diagnostic check after bulk actions, and the
     * user id below feeds every accept call.
     */
    private String vehicleId;

    private String userId;

    /**
     * Assigned in doOnSuccess before any record is mapped, so the map step can rely on it when
     * computing day ids.
     */
    private TimeZone eldTimeZone;

    /**
     * Null until the first load succeeds. The view receives this same list instance, and the bulk
     * actions remove entries from it.
     */
    private List<UnidentifiedEldRecord> records;
    private UnidentifiedType unidentifiedType;

    public EldUnidentifiedRecordsPresenter(DriveAppComponent component) {
        super(component);

        this.eldTelematicModel = component.eldTelematicModel();
        this.locationModel = component.locationModel();
        this.resourceResolverModel = component.resourceResolverModel();
        this.scheduler = component.schedulerProvider();
        this.eldDataAccess = component.eldDataAccess();
        this.eldUnidentifiedDataDiagModel = component.eldUnidentifiedDataDiagModel();
        this.unidentifiedModel = component.unidentifiedEventModel();
        this.eldContextDataAccess = component.eldContextDataAccess();
    }


    /**
     * This loads the vehicle's unidentified records over the driver's required days of history
     * (only the records of dayId when one is given), fills in display fields for each record and drops a trailing unfinished record.
     */
    public void startLoading(String vehicleId, String userId, String dayId, UnidentifiedType unidentifiedType) {
        this.vehicleId = vehicleId;
        this.userId = userId;
        this.unidentifiedType = unidentifiedType;

        // The ELD timezone fetched here bounds the query and gives each record its day id.
        disposables.add(
                prepare(eldContextDataAccess.getEldTimezone()
                        .doOnSuccess(timezone -> eldTimeZone = timezone)
                        .subscribeOn(scheduler.io())
                        .flatMap(timezone -> eldDataAccess.getDaysOfHistoryRequired(userId)
                                .flatMap(dayOfHistoryRequired ->
                                        eldDataAccess.getUnidentifiedRecords(
                                                unidentifiedType
                                                , vehicleId
                                                , 0
                                                , dayOfHistoryRequired
                                                , timezone)
                                )
                        )
                        .toObservable()
                        .concatMap(Observable::fromIterable)
                        .map(record -> {
                            // The start event is dereferenced below without a null check, so every
                            // record from the query needs one; the end event may be null while a
                            // record is still open.
                            EldEvent startEvent = record.getStartEvent();
                            EldEvent endEvent = record.getEndEvent();

                            //Populate day and start address
                            record.setDayId(startEvent.getWhenOccurred(), eldTimeZone);
                            // A missing address, or an address without text, falls back to the
                            // localized unknown string.
                            if (startEvent.getAddress() != null && startEvent.getAddress().getText() != null) {
                                record.setAddressFrom(startEvent.getAddress().getText());
                            } else {
                                record.setAddressFrom(resourceResolverModel.getString(R.string.unknown));
                            }

                            // Addresses, distance and duration can only be completed once the
                            // record has an end event.
                            if (endEvent != null) {
                                //Populate end address
                                if (endEvent.getAddress() != null && endEvent.getAddress().getText() != null) {
                                    record.setAddressTo(endEvent.getAddress().getText());
                                } else {
                                    record.setAddressTo(resourceResolverModel.getString(R.string.unknown));
                                }

                                //calculate difference
                                if (endEvent.getVehicleTotalDistanceMeters() != null && startEvent.getVehicleTotalDistanceMeters() != null) {
                                    // Odometer difference, for example 120,500 − 120,000 = 500
                                    // meters; the distance stays unset when either reading is
                                    // missing.
                                    record.setDistance(endEvent.getVehicleTotalDistanceMeters() - startEvent.getVehicleTotalDistanceMeters());
                                }

                                // Minute difference between the end and start times, passed
                                // through Math.round; for example, a start at 09:00 and an end at
                                // 10:30 give 90.
                                record.setDurationMin(Math.round(DateHelper.millisecondToMinutes(endEvent.getWhenOccurred().getTime()) - DateHelper.millisecondToMinutes(startEvent.getWhenOccurred().getTime())));
                            } else {
                                // -1 marks both duration and distance as unknown for a record that
                                // has no end event yet.
                                record.setDurationMin(-1.0);
                                record.setDistance(-1D);
                            }

                            return record;
                        })
                        // A requested day keeps only the records that start on it.
                        .filter(record -> dayId == null || dayId.equals(record.getDayId()))
                        .toList()
                        //We remove the last item if it's not technically a "finished" item yet
                        .doOnSuccess(unidentifiedModelRecords -> {
                            //If empty, nothing to do
                            if (unidentifiedModelRecords.size() == 0) {
                                // An empty result, including one where the day filter removed
                                // everything, goes on to the view as an empty list.
                                return;
                            }

                            // lets handle last item, the last record may still being process by TMU and may get modified
                            UnidentifiedEldRecord lastRecord = unidentifiedModelRecords.get(unidentifiedModelRecords.size() - 1);

                            //If last record is not completed, we do not render it
                            if (lastRecord.getEndEvent() == null || !"recordEnd".equals(lastRecord.getEndEvent().getEventType())) {
                                // Only the last record is checked. It is dropped when its end
                                // event is missing or is not a recordEnd event, while earlier
                                // records are kept unchanged.
                                unidentifiedModelRecords.remove(unidentifiedModelRecords.size() - 1);
                                log.info("Last record seems to be still downloading from TMU {}", lastRecord);
                            }

                        })
        ).subscribe(eldUnidentifiedRecords -> {

            // Runs after the trailing unfinished record has been removed, so the count matches
            // what the view shows.
            log.info("Display {} records", eldUnidentifiedRecords.size());

            // Kept so that the bulk methods act on exactly the list shown on screen.
            this.records = eldUnidentifiedRecords;
            getView().displayRecords(eldUnidentifiedRecords);

        }, e -> {
            log.error("Failed to populate records", e);
        }));


    }

    /**
     * Accepts one record for the stored user; the stored list and the view are not updated here.
     */
    public void acceptRecord(UnidentifiedEldRecord record) {
        actionDisposables.add(unidentifiedModel.acceptUnidentifiedRecord(record, userId, false)
                .toObservable()
                .subscribeOn(scheduler.io())
                .subscribe(actions -> log.debug("Accept unidentified record from {} with actions: {}", record.getDate(), actions),
                        e -> log.error("Accept unidentified record error", e)));
    }

    /**
     * Rejects one record through the model; like acceptRecord, it leaves the list and the view
     * unchanged.
     */
    public void rejectRecord(UnidentifiedEldRecord record) {
        actionDisposables.add(unidentifiedModel.rejectUnidentifiedRecord(record)
                .toMaybe()
                .subscribeOn(scheduler.io())
                .subscribe(actions -> log.debug("Reject unidentified record from {} with actions: {}", record.getDate(), actions),
                        e -> log.error("Reject unidentified record error", e)));
    }

    /**
     * Before the first successful load there is no list, so there is nothing to act on.
     */
    public void acceptSelectedRecords() {
        if (records == null) {
            return;
        }

        // concatMap accepts the checked records one after another in sorted date order, each
        // waiting for the previous one. An error ends the chain: records accepted before it stay
        // removed from the list, but the diagnostic check and the redisplay are skipped. The check
        // and redisplay still run when no record was checked.
        actionDisposables.add(Observable
                .just(records)
                .observeOn(scheduler.io())
                .map(unidentifiedRecords -> CollectionHelper.sort(unidentifiedRecords, UnidentifiedEldRecord::getDate, true))
                .concatMapIterable(x -> x)
                .filter(UnidentifiedEldRecord::isChecked)
                .concatMap(unidentifiedEldRecord -> unidentifiedModel.acceptUnidentifiedRecord(unidentifiedEldRecord, userId, false)
                        .toObservable()
                        .map(actions -> {
                            log.debug("Accept unidentified record from {} with actions: {}", unidentifiedEldRecord.getDate(), actions);
                            return unidentifiedEldRecord;
                        })
                )
                .doOnNext(record -> records.remove(record))
                .toList()
                .doOnSuccess(x -> eldUnidentifiedDataDiagModel.checkIfUnidentifiedDataDiag(vehicleId))
                .observeOn(scheduler.ui())
                .doOnSuccess(list -> getView().displayRecords(records))
                .subscribe(list -> {

                }, e -> log.error("Accept unidentified records error", e))
        );
    }

    /**
     * Rejects only the checked records whose start event exists and is still LOCAL_DATA_ONLY.
     * flatMapMaybe can run these rejects concurrently, so they may finish out of date order. A
     * reject whose Maybe is empty leaves its record in the list, and the diagnostic check and
     * redisplay run afterward even when nothing matched.
     */
    public void rejectSelectedRecords() {
        if (records == null) {
            return;
        }

        actionDisposables.add(Observable
                .just(records)
                .observeOn(scheduler.io())
                .map(unidentifiedRecords -> CollectionHelper.sort(unidentifiedRecords, UnidentifiedEldRecord::getDate, true))
                .concatMapIterable(x -> x)
                .filter(record -> record.isChecked() && record.getStartEvent() != null && record.getStartEvent().getDataSyncState() == Core360Data.LOCAL_DATA_ONLY)
                .doOnComplete(() -> log.debug("Trying to reject a synced unidentified event"))
                .flatMapMaybe(unidentifiedEldRecord -> unidentifiedModel.rejectUnidentifiedRecord(unidentifiedEldRecord)
                        .toMaybe()
                        .map(actions -> {
                            log.debug("Reject unidentified record from {} with actions: {}", unidentifiedEldRecord.getDate(), actions);
                            return unidentifiedEldRecord;
                        })
                )
                .doOnNext(record -> records.remove(record))
                .toList()
                .doOnSuccess(x -> eldUnidentifiedDataDiagModel.checkIfUnidentifiedDataDiag(vehicleId))
                .observeOn(scheduler.ui())
                .doOnSuccess(list -> getView().displayRecords(records))
                .subscribe(list -> {

                }, e -> log.error("Reject unidentified records error", e))
        );
    }

}
