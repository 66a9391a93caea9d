/*
 * Turns unidentified ELD telematic data into unidentified records, auto-assigns or discards those
 * records, and keeps an unidentified-data card in the card panel in step with what is stored
 * locally. initialize wires four streams. Identified telematic events are saved one by one.
 * Unidentified ones are saved, grouped into records by UnidentifiedBoundariesMaker, then passed
 * through autoIdentifyEldRecord and validateRecord. An empty assignment list or a driver state
 * without users rejects all local records, and card-check requests are throttled before the
 * primary vehicle's local record count decides whether the card shows. Accepting, rejecting and
 * the end-of-retrieval sentinel all finish by requesting a card check.
 */
package com.renrorel.drive.modules.eld.models;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.annotation.WorkerThread;

import com.renrorel.drive.R;
import com.renrorel.drive.android.modules.eld.activities.EldUnidentifiedRecordsActivity;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.lib.helper.Optional;
import com.renrorel.drive.modules.cards.CardImpl;
import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.datasync.data.Core360Data;
import com.renrorel.drive.modules.eld.EldConstants;
import com.renrorel.drive.modules.eld.data.CurrentEldStatus;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldEventBuilder;
import com.renrorel.drive.modules.eld.data.EldRuleSet;
import com.renrorel.drive.modules.eld.data.PreviousEldStatus;
import com.renrorel.drive.modules.eld.data.UnidentifiedEldRecord;
import com.renrorel.drive.modules.eld.helpers.UnidentifiedBoundariesMaker;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.system.ScreenModel;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.crashlytics.android.Crashlytics;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserState;
import com.norlebex.drive.modules.vehicle.VehicleModel;
import com.norlebex.drive.telematicservice.TelematicEldEvent;

import io.fabric.sdk.android.Fabric;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.annotations.Nullable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldUnidentifiedEventModelImpl implements EldUnidentifiedEventModel {

    private final static Logger log = LoggerFactory.getLogger(EldUnidentifiedEventModelImpl.class);

    /**
     * 360 * 1000 = 360000 ms, six minutes; validateRecord converts the engine-time difference from
     * seconds to milliseconds before comparing with it.
     */
    private final static int MIN_VALID_RECORD_DURATION = 360 * 1000; // minimum record duration, in milliseconds

    private final DriverLogContextModel driverLogContext;
    private final EldEventBuilderModel eldEventBuilder;
    private final ResourceResolverModel resModel;
    private final DatabaseFactory databaseFactory;
    private final Application context;
    private final AssignmentModel assignmentModel;
    private final VehicleModel vehicleModel;
    private final ScreenModel screenModel;
    private final SyncModuleClient syncClient;
    private final EldDataAccess eldDataAccess;
    private final TelematicModel telematicModel;
    private final DriverModel driverModel;
    private final SchedulerProvider scheduler;
    private final CardModel cardModel;
    private final EldStatusHelper eldStatusHelper;
    private final EldContextDataAccess eldContextDataAccess;

    /**
     * Holds every stream started in initialize except autorejection; dispose clears it, and a
     * cleared CompositeDisposable can take new streams on a later initialize.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Carries card-check requests from checkLocalUnidentifiedEldEvent; a PublishSubject drops
     * values sent while nothing is subscribed, so requests made before initialize are lost.
     */
    private final PublishSubject<Optional<String>> checkCardProcessor = PublishSubject.create();
    /**
     * Cold until initialize subscribes it; each 60-second tick requests a card check, so the card
     * catches up even when nothing else triggers one.
     */
    private final Observable<Long> checkCardTriggerInterval = Observable.interval(60, TimeUnit.SECONDS);

    /**
     * Created once from scheduler.single(), so the identified, unidentified and autorejection
     * streams take turns on one thread instead of running side by side.
     */
    @Nullable
    private Scheduler processEventScheduler;
    /**
     * Kept outside disposables, so dispose leaves autorejection running; initialize subscribes it
     * again only when it is missing or already disposed, which prevents duplicates.
     */
    private Disposable autorejection;

    public EldUnidentifiedEventModelImpl(DriverLogContextModel driverLogContext,
                                         EldEventBuilderModel eldEventBuilder,
                                         ResourceResolverModel resModel, DatabaseFactory databaseFactory,
                                         Application context, AssignmentModel assignmentModel,
                                         VehicleModel vehicleModel, ScreenModel screenModel,
                                         SyncModuleClient syncClient, EldDataAccess eldDataAccess,
                                         TelematicModel telematicModel, DriverModel driverModel,
                                         SchedulerProvider schedulerProvider, CardModel cardModel,
                                         EldStatusHelper eldStatusHelper, EldContextDataAccess eldContextDataAccess) {
        this.driverLogContext = driverLogContext;
        this.eldEventBuilder = eldEventBuilder;
        this.resModel = resModel;
        this.databaseFactory = databaseFactory;
        this.context = context;
        this.assignmentModel = assignmentModel;
        this.vehicleModel = vehicleModel;
        this.screenModel = screenModel;
        this.syncClient = syncClient;
        this.eldDataAccess = eldDataAccess;
        this.telematicModel = telematicModel;
        this.driverModel = driverModel;
        this.scheduler = schedulerProvider;
        this.cardModel = cardModel;
        this.eldStatusHelper = eldStatusHelper;
        this.eldContextDataAccess = eldContextDataAccess;
    }

    /**
     * Excludes diagnostic and malfunction set/clear events; both telematic pipelines apply this
     * filter before they split on isIdentified.
     */
    private boolean filterEvent(TelematicEldEvent event) {
        return !"dataDiagnosticSet".equals(event.eventType) &&
                !"dataDiagnosticClear".equals(event.eventType) &&
                !"malfunctionSet".equals(event.eventType) &&
                !"malfunctionClear".equals(event.eventType);
    }

    @Override
    public void resetStates() {
    }

    @Override
    public void initialize() {
        // Set only on the first call, so a repeated initialize keeps the same thread.
        if (processEventScheduler == null) processEventScheduler = scheduler.single();
        disposables.add(checkCardTriggerInterval.subscribeOn(scheduler.io()).subscribe(
                interval -> checkLocalUnidentifiedEldEvent(null),
                e -> log.error("checkCardTrigger error ", e)));

        // concatMap with prefetch 1 saves identified events one at a time in arrival order. A
        // failed save is logged and skipped, so later events are still saved.
        disposables.add(RxHelper.hotErrorSafe(log, "identified EldTelematicEvent",
                () -> telematicModel.observeTelematicEldEvent()
                        .observeOn(processEventScheduler)
                        .filter(this::filterEvent)
                        .filter(t -> t.isIdentified)
                        .concatMap(t -> eldEventBuilder.saveTelematicEldEvent(t).toObservable()
                        .onErrorResumeNext((Throwable e) -> {
                            logError("EldTelematicEvent identified ", e);
                            // log a stable exception
                            if (Fabric.isInitialized()) {
                                Crashlytics.logException(new Exception("EldTelematicEvent failed to save EldEvent", e));
                            }
                            return Observable.empty();
                        }), 1)
        ).subscribe(
                eldEvent -> {
                },
                e -> RxHelper.logDisposableFatal(log, "EldTelematicEvent identified", e)
        ));

        disposables.add(RxHelper.hotErrorSafe(log, "non-identified EldTelematicEvent",
                () -> telematicModel.observeTelematicEldEvent()
                        .observeOn(processEventScheduler)
                        .filter(this::filterEvent)
                        .filter(t -> !t.isIdentified)
                        .doOnNext(t -> log.debug("EldTelematicEvent for processing: {}", t))
                        .concatMapEager((TelematicEldEvent t) -> {
                            // This event type marks the end of retrieval. It is not saved. It is
                            // forwarded as a synthetic EldEvent of the same type, so
                            // UnidentifiedBoundariesMaker receives it in order with the saved
                            // events, and a card check is requested.
                            if ("EVENT_TYPE_UNIDENTIFIED_EMPTY".equals(t.eventType)) {
                                log.info("EldTelematicEvent finished to retrieve unidentified events");
                                checkLocalUnidentifiedEldEvent(null);
                                EldEventBuilder emptyEventBuilder = new EldEventBuilder();
                                emptyEventBuilder.eventType = "EVENT_TYPE_UNIDENTIFIED_EMPTY";
                                return Observable.just(emptyEventBuilder.build());
                            } else {
                                log.debug("EldTelematicEvent saveUnidentifiedTelematicEldEvent");
                                return eldEventBuilder.saveUnidentifiedTelematicEldEvent(t).toObservable();
                            }
                        }, 10, 1)
                        .observeOn(processEventScheduler)
                        .doOnError(e -> {
                            // Only logs; the error still travels downstream and ends this
                            // pipeline's subscription.
                            logError("EldTelematicEvent unidentified ", e);
                            // log a stable exception
                            if (Fabric.isInitialized()) {
                                Crashlytics.logException(new Exception("EldTelematicEvent failed to save unidentified EldEvent", e));
                            }
                        })
                        .compose(new UnidentifiedBoundariesMaker(databaseFactory, eldDataAccess))
                        .doOnNext(record -> log.debug("EldTelematicEvent saved an unidentified EldEvents record {}", record))
                        .flatMapMaybe(this::autoIdentifyEldRecord)
                        .flatMapMaybe(this::validateRecord)
                        .doOnError(e -> {
                            // Logs failures from record building, auto-identification or
                            // validation; like the earlier doOnError, it does not stop the error.
                            logError("EldTelematicEvent unidentified record ", e);
                            // log a stable exception
                            if (Fabric.isInitialized()) {
                                Crashlytics.logException(new Exception("EldTelematicEvent failed to save unidentified Record", e));
                            }
                        })
        ).subscribe(
                eldEvent -> {
                },
                e -> RxHelper.logDisposableFatal(log, "EldTelematicEvent unidentified", e)
        ));

        // Each assignment change requests a card check when assignments exist, or removes the card
        // when none do; only empty lists go on to trigger autorejection.
        final Observable<?> assignmentObservable = assignmentModel.observeAssignmentDataChange()
                .doOnNext(list -> {
                    if (list.size() > 0) {
                        checkLocalUnidentifiedEldEvent(null);
                    } else {
                        removeUnidentifiedCard();
                    }
                })
                .filter(list -> list.size() == 0);

        // A driver state with null or empty userIds also triggers autorejection.
        final Observable<UserState> driversObservable = driverModel.observeDrivers()
                .filter(userState -> CollectionHelper.nullOrEmpty(userState.userIds));

        if (autorejection == null || autorejection.isDisposed()) {
            // throttleFirst acts on the first trigger and ignores the rest for 10 seconds, so an
            // assignment clear and a driver change that arrive together reject only once.
            autorejection = RxHelper.hotErrorSafe(log, "Autorejection unidentified", () ->
                    Observable.merge(assignmentObservable, driversObservable)
                            .observeOn(processEventScheduler)
                            .throttleFirst(10, TimeUnit.SECONDS)
                            .flatMap(t -> rejectAllUnidentified())
            ).subscribe(integer -> log.info("Unidentified Telematic data autoRejection processed {}", integer),
                    e -> RxHelper.logDisposableFatal(log, "Unidentified Telematic data rejection error ", e));
        }

        // throttleLast emits only the latest request at the end of each 4-second window, so a
        // burst of checks from saves, accepts and rejections costs one query.
        disposables.add(RxHelper.hotErrorSafe(log, "Check Card unidentified",
                () -> checkCardProcessor.subscribeOn(scheduler.io())
                        .throttleLast(4000, TimeUnit.MILLISECONDS)
                        .flatMap(t -> assignmentModel.mayPrimaryVehicle()
                                .doOnComplete(() -> {
                                    log.trace("checkLocalUnidentifiedEldEvent: No vehicle assigned");
                                    removeUnidentifiedCard();
                                })
                                .toObservable())
                        .flatMap(vehicle -> {
                            // The count covers only local unidentified records for the assigned
                            // vehicle's id; a count above zero means the card should show.
                            List<String> vinList = CollectionHelper.toArrayList(new String[]{vehicle.getId()});
                            return eldContextDataAccess.getEldTimezone()
                                    .flatMap(t -> eldDataAccess.getAllUnidentifiedRecords(null, UnidentifiedType.LOCAL,
                                            vinList))
                                    .map(integer -> integer > 0).toObservable();
                        }))
                .doOnNext(RxHelper::assertNonUi)
                .observeOn(scheduler.ui())
                .subscribe(hasUnidentified -> {
                            // The card is shown or removed on the UI scheduler, after assertNonUi
                            // has checked that the query ran off the UI thread.
                            if (hasUnidentified) {
                                log.trace("checkLocalUnidentifiedEldEvent: Eld unidentified event have been stored: display the card");
                                displayUnidentifiedCard();
                            } else {
                                log.trace("checkLocalUnidentifiedEldEvent: No Eld unidentified event have been stored");
                                removeUnidentifiedCard();
                            }
                        },
                        e -> RxHelper.logDisposableFatal(log, "checkLocalUnidentifiedEldEvent failed ", e)));

    }

    /**
     * Loads every local unidentified record, rejects each one and sums the per-record counts, then
     * requests a card check. The blockingGet on the timezone blocks the calling thread, which is
     * processEventScheduler when autorejection calls it. Any error becomes 0, so the merged
     * autorejection stream keeps running.
     */
    private Observable<Integer> rejectAllUnidentified() {
        log.debug("Trigger rejectAllUnidentified");
        return eldDataAccess.getUnidentifiedRecords(UnidentifiedType.LOCAL, null, null, 0,
                eldDataAccess.getEldTimezone((Core360User) null).blockingGet())
                .toObservable()
                .flatMap(eldEvents -> RxHelper.merge(eldEvents,
                        event -> rejectUnidentifiedRecord(event).toObservable())
                        .reduce(0, (integer, rejectionCount) -> integer + rejectionCount)
                        .doOnSuccess(rejectionCount -> checkLocalUnidentifiedEldEvent(null)).toObservable())
                .onErrorReturn(e -> {
                    log.error("Unidentified Telematic data rejection failed ", e);
                    return 0;
                });
    }

    @Override
    public void dispose() {
        disposables.clear();
        resetStates();
        // Removing the card here leaves no stale notice once the streams stop.
        resetStatesVehicle();
    }

    @Override
    public void resetStatesVehicle() {
        removeUnidentifiedCard();
    }

    /**
     * Auto-assigns a record only when an assignment exists, was made no later than 5 minutes after
     * the record's start event, and that start is under an hour old. E.g. start 10:00, assigned
     * 10:04: 240000 < 300000 passes; assigned 10:06 gives 360000 and fails. An auto-assigned
     * record, or one whose acceptance fails, yields empty and skips validateRecord; any other
     * record goes on for manual handling.
     */
    private Maybe<UnidentifiedEldRecord> autoIdentifyEldRecord(UnidentifiedEldRecord record) {
        final EldEvent startEvent = record.getStartEvent();
        if (driverLogContext.assignment != null) {
            log.info("autoIdentifyEldRecord for {}", driverLogContext.assignment);
            final long now = System.currentTimeMillis();
            final long assignedTime = driverLogContext.assignment.whenAssigned.getTime();
            final long eventTime = startEvent.getWhenOccurred().getTime();
            // current driver must existed before the event start time with 5 minutes threshold
            if (assignedTime - eventTime < 300000L) {
                // maximum elapsed time is 1 hour: avoid any assignment of old records
                if (now - eventTime < 3600000L) {
                    // null driverId record = auto assign
                    return acceptUnidentifiedRecord(record, null, true).toMaybe().flatMap(
                            integer -> {
                                log.debug("EldTelematicEvent autoidentified record of {} events", integer);
                                return Maybe.<UnidentifiedEldRecord>empty();
                            }).onErrorResumeNext(e -> {
                        RxHelper.logDisposableFatal(log, "autoIdentifyEldRecord", e);
                        return Maybe.empty();
                    });
                }
            }
        }
        // no auto-identification possible: keep this record for manual edition
        return Maybe.just(record);
    }

    // a record is discarded if it lasted less than MIN_VALID_RECORD_DURATION and its distance is 0
    private Maybe<UnidentifiedEldRecord> validateRecord(UnidentifiedEldRecord record) {
        // without engine time on both ends the record is kept as is
        if (record.getEndEventSafe().getVehicleTotalEngineTimeSeconds() == null ||
                record.getStartEvent().getVehicleTotalEngineTimeSeconds() == null) {
            return Maybe.just(record);
        }

        // Engine times are in seconds, so the duration is in seconds; the int cast truncates
        // distance to whole meters.
        final double duration = record.getEndEventSafe().getVehicleTotalEngineTimeSeconds() -
                record.getStartEvent().getVehicleTotalEngineTimeSeconds();
        final int distance = (int) (record.getEndEventSafe().getVehicleTotalDistanceMeters() -
                record.getStartEvent().getVehicleTotalDistanceMeters());

        // E.g. engine time from 100 s to 400 s gives 300 * 1000 = 300000 < 360000, so with zero
        // distance the record is deleted; with 1 meter or more it is kept.
        if (duration * 1000 < MIN_VALID_RECORD_DURATION && distance == 0) {
            log.warn("Record must be discarded {}", record);
            // Hard-deletes the record's events and returns empty, so the record goes no further.
            return eldDataAccess.hardDeleteData(record.getEventIds())
                    .toMaybe().flatMap(t -> Maybe.empty());
        } else {
            return Maybe.just(record);
        }
    }

    /**
     * Uses the same package and card id as displayUnidentifiedCard; both must change together.
     */
    private void removeUnidentifiedCard() {
        cardModel.removeCard(EldModelImpl.PACKAGE_NAME, 483993603);
    }

    private void logError(String tag, Throwable e) {
        // Adds the driver log context to every error tag.
        log.error(tag + " - " + driverLogContext, e);
    }

    @Override
    public Single<Integer> acceptUnidentifiedRecord(UnidentifiedEldRecord record, String personId, boolean autoAssigned) {
        log.info("Unidentified Telematic data acceptance of record '{}'", record);

        // A null personId falls back to the driver in charge; autoIdentifyEldRecord always passes
        // null and so relies on this fallback.
        if (personId == null && driverLogContext.driverInCharge != null) {
            if (driverLogContext.driverInCharge != null) personId = driverLogContext.driverInCharge.getUserId();
        }

        // Final copy for use in the lambdas below.
        final String fPersonId = personId;

        // Loads the record's events, assigns them to the person, and keeps only active events now
        // owned by that person. It then builds status changes from them and returns
        // createStatusChangeWhenAccept's count. A card check is requested after success.
        return eldDataAccess.getUnidentifiedInRecord(record)
                .observeOn(scheduler.computation())
                .toList()
                .flatMapObservable(list -> eldEventBuilder.assignUnidentifiedEldEvent(list, fPersonId, autoAssigned))
                .filter(eldEvent -> "active".equals(eldEvent.getRecordStatus()))
                .filter(eldEvent -> fPersonId.equals(eldEvent.getPersonId()))
                .toList()
                .map(events -> createStatusChangeWhenAccept(fPersonId, record, events,
                        autoAssigned ? "autoAssignedStatusChange" : "manuallyAssignedStatusChange"))
                .doOnSuccess(t -> checkLocalUnidentifiedEldEvent(null));
    }

    /**
     * Determines which ELD Events must be used to create status change events and persists them on DB
     *
     * @param personId     Person Id of the driver
     * @param eldEvents    List of Eld Events
     * @param creationType type of status change creation
     * @return Number of records created
     */
    @WorkerThread
    private Integer createStatusChangeWhenAccept(String personId, UnidentifiedEldRecord record, List<EldEvent> eldEvents, String creationType) {
        // Runs inside the map of acceptUnidentifiedRecord, so every blockingGet below blocks that
        // stream's thread.
        CurrentEldStatus currentStatus = null;
        EldEvent onOrOff = null;
        // Status changes need both a moving and a stationary event, each matched by
        // findItemByPredicate; if either is missing, nothing is created and the list size is
        // returned.
        EldEvent drive = CollectionHelper.findItemByPredicate(eldEvents, eldEvent -> "moving".equals(eldEvent.getEventType()));
        if (drive == null) {
            log.warn("No moving event in the unidentified record to create status change");
            return eldEvents.size();
        }

        EldEvent stationary = CollectionHelper.findItemByPredicate(eldEvents,
                eldEvent -> "stationary".equals(eldEvent.getEventType()));
        if (stationary == null) {
            log.warn("No stationary event in the unidentified record to create status change");
            return eldEvents.size();
        }

        // When the stationary event comes before the moving one, drive is dropped and this pass
        // creates only the stationary status change; events after the stationary one are left to
        // the recursive call below.
        boolean isStationarySmaller = stationary.getWhenOccurred().before(drive.getWhenOccurred());
        if (isStationarySmaller) {
            log.debug("Stationary event is before moving event in this recursion, sublist to process independently");
            drive = null;
        }

        // The driver's latest status change before the first event of this list chooses the ruleset
        // and becomes the previous status. Without one, the active or default ruleset is used.
        final EldEvent statusBeforeEvent = eldDataAccess.mayLatestStatusChangeEventBefore(
                personId, eldEvents.get(0).getWhenOccurred()).blockingGet();

        EldRuleSet activeRuleset = null;
        // A ruleset id on that earlier status wins; without one, or when that ruleset is not
        // found, the driver's active or default ruleset is used.
        if (statusBeforeEvent != null && statusBeforeEvent.getStatus().getRuleSetId() != null) {
            activeRuleset = eldDataAccess.mayRuleSet(statusBeforeEvent.getStatus().getRuleSetId()).blockingGet();
        }
        if (activeRuleset == null) {
            // fall back to the active or default ruleset of the driver
            activeRuleset = eldDataAccess.mayActiveOrDefaultRuleSet(personId).blockingGet();
        }

        // Driving status definition from the chosen ruleset, used for the moving event's status
        // change.
        EldRuleSet.StatusDefinition driveStatusDefinition = eldStatusHelper.mayStatusDefinitionForFlags(
                activeRuleset, EldConstants.FLAG_SET_DRIVING).blockingGet();

        // Without an earlier status change the previous status is empty; otherwise it records that
        // status, its time and its id.
        final PreviousEldStatus previousEldStatus = statusBeforeEvent == null ? new PreviousEldStatus() :
                new PreviousEldStatus(statusBeforeEvent.getStatus(), statusBeforeEvent.getWhenOccurred(),
                        statusBeforeEvent.getId());

        if (drive != null) {
            onOrOff = eldEventBuilder.createStatusChangeFromEldEvent(drive, personId, driveStatusDefinition,
                    previousEldStatus, creationType).blockingGet();
        }

        if (stationary != null) {
            // If there is a status before this record, use it as the base of the current status
            if (statusBeforeEvent != null) {
                // The stationary change starts from the earlier status. When a drive change was
                // just made, that drive change becomes its previous status instead, so the chain
                // reads earlier status, drive, stationary.
                currentStatus = new CurrentEldStatus(statusBeforeEvent.getStatus());
                currentStatus.setPreviousStatus(previousEldStatus);
                // Let's use this auto created ON/OFF to create the previous status of the current
                if (onOrOff != null) {
                    currentStatus.setPreviousStatus(new PreviousEldStatus(onOrOff.getStatus(), onOrOff.getWhenOccurred(), onOrOff.getId()));
                }
            }

            // The stationary event has no preceding status: create the ON Duty base
            if (currentStatus == null) {
                currentStatus = new CurrentEldStatus();
                EldRuleSet.StatusDefinition onDutyDef = eldStatusHelper.mayStatusDefinitionForFlags(
                        activeRuleset, EldConstants.FLAG_SET_ON_DUTY).blockingGet();
                currentStatus.setRuleSetId(activeRuleset.getId());
                currentStatus.setId(onDutyDef.getId());
                currentStatus.setName(onDutyDef.getName());
                currentStatus.setFlags(onDutyDef.getActiveStatusFlags());
            }

            onOrOff = eldEventBuilder.createStatusChangeFromEldEvent(stationary,
                    personId, currentStatus, creationType).blockingGet();
        }

        // recursion if the list has still events
        int stationaryIndex = eldEvents.indexOf(stationary);
        // Each pass adds 2, and the last pass returns its own list size. E.g. [moving, stationary,
        // moving]: the stationary event is at index 1, the recursion on [moving] finds no
        // stationary and returns 1, so the total is 1 + 2 = 3. For [moving, stationary] the
        // stationary event is last: 2 + 2 = 4.
        if (stationaryIndex == eldEvents.size() - 1) {
            return eldEvents.size() + 1 + 1;
        } else {
            stationaryIndex += 1;
            // subList is a view over the caller's list, so no events are copied.
            List<EldEvent> newEldEvents = eldEvents.subList(stationaryIndex, eldEvents.size());
            log.debug("createStatusChangeWhenAccept recursing next events in record to create status changes: {}", newEldEvents);
            return createStatusChangeWhenAccept(personId, record, newEldEvents, creationType) + 1 + 1;
        }
    }

    @Override
    public Single<Integer> rejectUnidentifiedRecord(UnidentifiedEldRecord record) {
        log.info("Unidentified Telematic data rejection of record '{}'", record);
        // Only a record with no person that is still local-data-only may be rejected; any other
        // record makes this throw at call time, before a Single is returned.
        if (record.getStartEvent().getPersonId() != null || record.getStartEvent().getDataSyncState() !=
                Core360Data.LOCAL_DATA_ONLY.intValue()) {
            throw new IllegalArgumentException("rejectUnidentifiedRecord is not allowed " + record);
        }

        // Rejection reuses assignUnidentifiedEldEvent with no person and autoAssigned false. The
        // count is the number of items it emits, whatever they hold, and a card check follows.
        return eldDataAccess.getUnidentifiedInRecord(record).subscribeOn(scheduler.io())
                .toList()
                .flatMapObservable(eldEvents -> eldEventBuilder.assignUnidentifiedEldEvent(eldEvents, null, false))
                .reduce(0, (integer, eldEventList) -> integer + 1)
                .doOnSuccess(t -> checkLocalUnidentifiedEldEvent(null));
    }

    @Override
    public void checkLocalUnidentifiedEldEvent(@Nullable String driverRef) {
        // Only enqueues a request; the check pipeline in initialize throttles it and runs the
        // query.
        checkCardProcessor.onNext(Optional.ofNullable(driverRef));
    }

    private void displayUnidentifiedCard() {
        // A card that is already shown is left alone, so periodic checks don't rebuild it.
        if (cardModel.isInDisplay(EldModelImpl.PACKAGE_NAME, 483993603)) return;

        Intent intent = EldUnidentifiedRecordsActivity.newInstance(context, null, null, null, true);
        // The card id doubles as the PendingIntent request code; FLAG_UPDATE_CURRENT refreshes the
        // extras of a matching existing intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 483993603, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        CardImpl.CardBuilder cardBuilder = CardImpl.CardBuilder.init(EldModelImpl.PACKAGE_NAME, 483993603,
                resModel.getString(R.string.card_eld_unidentified_title))
                .setSource(resModel.getString(R.string.eld_card_source))
                .setPriority(0)
                .setText(resModel.getString(R.string.card_eld_unidentified_descr))
                .setColor(-17613)
                .setShowPopup(false)
                .setIntentClick(pendingIntent);

        // Tapping the card opens EldUnidentifiedRecordsActivity through the pending intent above.
        cardModel.displayCard(cardBuilder.build());
    }
}
