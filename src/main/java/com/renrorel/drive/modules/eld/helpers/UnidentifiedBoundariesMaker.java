/*
 * Turns a stream of ELD events into unidentified-driving records by saving a start bound and an
 * end bound for each record. apply handles one event at a time through concatMap. It keeps the
 * open record, the latest timestamped event and the one before it in instance fields, so all
 * streams passed through one instance share that state. Each bound is upserted as an active,
 * local-only event. A record is emitted only after its end bound is saved, and the field is then
 * cleared for the next record.
 */
package com.renrorel.drive.modules.eld.helpers;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldEventBuilder;
import com.renrorel.drive.modules.eld.data.UnidentifiedEldRecord;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.UnidentifiedType;
import com.crashlytics.android.Crashlytics;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.annotations.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnidentifiedBoundariesMaker implements ObservableTransformer<EldEvent, UnidentifiedEldRecord> {

    private static final Logger log = LoggerFactory.getLogger(UnidentifiedBoundariesMaker.class);

    private final DatabaseFactory databaseFactory;
    private final EldDataAccess eldDataAccess;

    /**
     * The open record, or null between records; createEndBound resets it to null once the end
     * bound is saved.
     */
    private UnidentifiedEldRecord record;
    private EldEvent currentEvent;
    /**
     * lastEvent holds what currentEvent was before the event now being handled; currentEvent only
     * takes events that have a timestamp.
     */
    private EldEvent lastEvent;

    public UnidentifiedBoundariesMaker(DatabaseFactory databaseFactory, EldDataAccess eldDataAccess) {
        this.databaseFactory = databaseFactory;
        this.eldDataAccess = eldDataAccess;
    }

    private Single<UnidentifiedEldRecord> createEndBound(EldEvent endEntity) {
        log.info("unidentifiedBoundariesMaker createEndBound from telematicEldEvent: {}", endEntity.toString());

        // An empty marker carries no bound data, so the previous event is used instead; lastEvent
        // must be non-null at this point.
        if ("EVENT_TYPE_UNIDENTIFIED_EMPTY".equals(endEntity.getEventType())) {
            log.info("unidentifiedBoundariesMaker createEndBound from emptyEvent, use lastEvent: {}", lastEvent.toString());
            endEntity = lastEvent;
        }

        EldEventBuilder eldEventBuilder = new EldEventBuilder(endEntity, false);

        // The count is raised before the upsert, so it includes the bound event even if the save
        // fails.
        record.incrementCountRecord(endEntity);
        // The record is emitted only after setEndEvent runs on the saved event; clearing the field
        // afterwards makes the next event open a new record.
        return upsertBound(eldEventBuilder)
                .doOnSuccess(record::setEndEvent)
                .map(ignore -> record)
                .doOnSuccess(ignore -> record = null);
    }

    private Single<EldEvent> createStartBound(EldEvent telemetryEldEvent) {
        log.info("unidentifiedBoundariesMaker createStartBound from telematicEldEvent: {}", telemetryEldEvent.toString());
        EldEventBuilder eldEventBuilder = new EldEventBuilder(telemetryEldEvent, true);

        record.incrementCountRecord(telemetryEldEvent);
        return upsertBound(eldEventBuilder)
                .doOnSuccess(record::setStartEvent);
    }

    private Single<EldEvent> upsertBound(EldEventBuilder eldEventBuilder) {
        EldEvent eldEvent = eldEventBuilder.build();
        eldEvent.setRecordStatus("active");
        eldEvent.setDataSyncState(EldEvent.LOCAL_DATA_ONLY);

        return databaseFactory.usingSingleAppDatabase(db -> db.upsert(eldEvent));
    }

    @Override
    public ObservableSource<UnidentifiedEldRecord> apply(@NonNull Observable<EldEvent> upstream) {
        return upstream.concatMap(eldEvent -> {
            try {
                // If the incoming event has no timestamp, currentEvent is kept, so lastEvent and
                // currentEvent end up holding the same event.
                lastEvent = currentEvent;
                if (eldEvent.getWhenOccurred() != null) {
                    currentEvent = eldEvent;
                }
                boolean isEmptyEvent = "EVENT_TYPE_UNIDENTIFIED_EMPTY".equals(eldEvent.getEventType());

                // An empty marker with no open record has nothing to close, so it is dropped.
                if (record == null && isEmptyEvent) {
                    return Observable.empty();
                }

                // The open record belongs to another vehicle, so it is closed with the previous
                // timestamped event and emitted before a fresh record starts.
                Observable<UnidentifiedEldRecord> closed = Observable.empty();
                if (record != null && !isEmptyEvent && !eldEvent.getPrimaryVehicleId().equals(record.getVehicleId())) {
                    log.warn("Vehicle changed before loading all unidentified events: this is coped but not wanted");
                    // blockingGet saves the end bound now, so the finished record is ready to emit
                    // ahead of anything built from this event.
                    closed = Observable.just(createEndBound(lastEvent).blockingGet());
                    record = null;
                }

                if (record == null) {
                    // Only a stored record whose end event exists and is not of type recordEnd is
                    // returned. It is closed from its own end event, which also nulls the field,
                    // before a new record is created.
                    record = (UnidentifiedEldRecord) eldDataAccess.
                            getLastTelematicRecord(UnidentifiedType.LOCAL, eldEvent.getPrimaryVehicleId())
                            .filter(unidentified -> unidentified.getEndEvent() != null &&
                                    !unidentified.getEndEvent().isEventType("recordEnd"))
                            .blockingGet();
                    if (record != null) {
                        log.debug("End the incomplete previous record '{}'", record);
                        createEndBound(record.getEndEvent()).blockingGet();
                    }
                    record = new UnidentifiedEldRecord();
                }

                // For example, an enginePowerDown with no start bound saves a start bound from it.
                // The saved start event is then passed straight to createEndBound, so the record
                // is emitted at once.
                if (isEmptyEvent || "enginePowerDown".equals(eldEvent.getEventType())) {
                    if (record.getStartEvent() == null) {
                        // No start bound yet: create it and end the record right away
                        log.warn("UnidentifiedBoundariesMaker starting a record with {}", eldEvent.getEventType());
                        return closed.concatWith(createStartBound(eldEvent).flatMap(this::createEndBound).toObservable());
                    } else {
                        return closed.concatWith(createEndBound(eldEvent).toObservable());
                    }
                } else if (record.getStartEvent() == null) {
                    // Any other event opens the record; only a non-power-up start is logged as
                    // unusual. Nothing is emitted until the record ends.
                    if (!"enginePowerUp".equals(eldEvent.getEventType())) {
                        log.warn("UnidentifiedBoundariesMaker starting a record with {}", eldEvent.getEventType());
                    }
                    return closed.concatWith(createStartBound(eldEvent)
                            .flatMapObservable(startCreated -> Observable.<UnidentifiedEldRecord>empty()));
                } else if ("enginePowerUp".equals(eldEvent.getEventType())) {
                    log.warn("UnidentifiedBoundariesMaker record Power up to an already started - not ended record");
                    // A power-up while a record is open ends that record at the previous event and
                    // emits it. Only after that save does a new record start at this power-up.
                    return closed.concatWith(createEndBound(lastEvent)
                            .flatMap(eldEventSaved -> {
                                record = new UnidentifiedEldRecord();
                                return createStartBound(eldEvent).map(created -> eldEventSaved);
                            }).toObservable());
                } else {
                    // Events that are not bounds only add to the open record's count.
                    record.incrementCountRecord(eldEvent);
                    return closed;
                }
            } catch (Exception e) {
                log.error("Boundary maker ", e);
                if (io.fabric.sdk.android.Fabric.isInitialized()) {
                    Crashlytics.logException(new Exception("EldTelematicEvent failed to build record", e));
                }
                return Observable.empty();
            }
        }, 1);
    }
}
