/*
 * Reassigns a driving block recorded for one driver to another driver and rewrites the affected
 * ELD records. reassignDrivingStatusBlock runs three pipelines and zips their results.
 * createStartEndEldEventForTarget rebuilds the block's start and end events for the target.
 * reassignIntermediateEvents moves the source driver's intermediate logs inside the block.
 * supersedeStatusChanges overwrites the target's own status changes inside the block through
 * overrideStatusChange. Each pipeline marks the originals "replaced" through eldDataAccess, builds
 * copies with EldEventBuilder marked editStatus "edit", upserts them with databaseFactory and asks
 * syncModuleClient for a sync after every save.
 */
package com.renrorel.drive.modules.eld.models;

import android.app.Application;
import android.support.annotation.WorkerThread;

import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.eld.EldConstants;
import com.renrorel.drive.modules.eld.data.CurrentEldStatus;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldEventBuilder;
import com.renrorel.drive.modules.eld.data.EldReference;
import com.renrorel.drive.modules.eld.data.PreviousEldStatus;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserModel;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldDriverEditModelImpl implements EldDriverEditModel
{
    private static final Logger log = LoggerFactory.getLogger(EldDriverEditModelImpl.class);

    /**
     * Result of reassignDrivingStatusBlock, holding each list as saved to the database: the two
     * rebuilt start/end events, the moved intermediate logs and the target's overwritten status
     * changes.
     */
    public static class ReassignmentResultData
    {
        public final List<EldEvent> reassignedStartEndEvents;
        public final List<EldEvent> reassignedIntermediateEvents;
        public final List<EldEvent> replacementTargetEvents;

        /**
         * Parameter order matches the order of the sources given to Single.zip, which uses this
         * constructor as its combiner.
         */
        ReassignmentResultData(List<EldEvent> reassignedStartEndEvents, List<EldEvent> reassignedIntermediateEvents, List<EldEvent> replacementTargetEvents)
        {
            this.reassignedStartEndEvents = reassignedStartEndEvents;
            this.reassignedIntermediateEvents = reassignedIntermediateEvents;
            this.replacementTargetEvents = replacementTargetEvents;
        }
    }

    private final CompositeDisposable disposables = new CompositeDisposable();

    private final SchedulerProvider scheduler;
    private final SyncModuleClient syncModuleClient;
    private final DriverModel driverModel;
    private final UserModel userModel;
    private final EldDataAccess eldDataAccess;
    private final DatabaseFactory databaseFactory;

    /**
     * Built in the constructor from the injected collaborators; overrideStatusChange uses it to
     * pick the status definition in a ruleset that matches a flag set.
     */
    private final EldStatusHelper statusHelper;

    public EldDriverEditModelImpl(
            Application app,
            DriverModel driverModel,
            AccountModel accountModel,
            AssignmentModel assignmentModel,
            UserModel userModel,
            EldDataAccess eldDataAccess,
            SchedulerProvider scheduler,
            SyncModuleClient syncModuleClient,
            DatabaseFactory databaseFactory)
    {
        this.scheduler = scheduler;
        this.syncModuleClient = syncModuleClient;
        this.driverModel = driverModel;
        this.userModel = userModel;
        this.eldDataAccess = eldDataAccess;
        this.databaseFactory = databaseFactory;

        statusHelper = new EldStatusHelper(eldDataAccess, driverModel, accountModel, assignmentModel, scheduler);
    }

    /**
     * For a given start/end driving event, reassign the start/end events and any intermediate events
     * to the new target driver. The target driver's status changes within the block are superseded. The source
     * start/end events are superseded as well, and replacement events are created.
     */
    @Override public Single<ReassignmentResultData> reassignDrivingStatusBlock(Core360User sourceDriver, Core360User targetDriver, EldEvent startEvent, EldEvent endEvent)
    {
        // Single.zip subscribes to all three sources and emits only when each of them succeeds; if
        // any one errors, the zip fails with that error and no ReassignmentResultData is produced.
        // The block bounds are the start and end events' occurrence times, and the target's status
        // changes inside them are forced to a status carrying the driving flags.
        return Single.zip(
                createStartEndEldEventForTarget(sourceDriver, targetDriver, startEvent, endEvent),
                reassignIntermediateEvents(sourceDriver, targetDriver, startEvent.getWhenOccurred(), endEvent.getWhenOccurred()),
                supersedeStatusChanges(targetDriver, startEvent.getWhenOccurred(), endEvent.getWhenOccurred(), EldConstants.FLAG_SET_DRIVING),
                ReassignmentResultData::new);
    }

    /**
     * Make the existing start/end events superseded, remove the target driver from co-driver lists, and add to that list the
     * source driver.
     *
     * The start event's previous status and the end event's status are taken from the target driver's latest
     * status change before the start event.
     *
     * @return the replacement start/end events saved for the target driver.
     */
    @WorkerThread public Single<List<EldEvent>> createStartEndEldEventForTarget(Core360User sourceDriver, Core360User targetDriver, EldEvent startEvent, EldEvent endEvent)
    {
        // Deferred so the builders, the blocking lookup and the saves run only on subscription, on
        // the io scheduler set by subscribeOn below, with RxHelper.assertNonUi checking the result
        // off the UI thread.
        return Single.<List<EldEvent>>defer(() -> {
            // The copy keeps the start event's data but belongs to the target, lists the source
            // driver as co-driver in place of the target, and is marked as an edit.
            EldEventBuilder startEventBuilder = new EldEventBuilder(startEvent);
            startEventBuilder.setPersonId(targetDriver.getUserId());
            swapCoDriversForBuilder(sourceDriver, targetDriver, startEventBuilder);
            startEventBuilder.editStatus = "edit";

            EldEventBuilder endEventBuilder = new EldEventBuilder(endEvent);
            endEventBuilder.setPersonId(targetDriver.getUserId());
            swapCoDriversForBuilder(sourceDriver, targetDriver, endEventBuilder);
            endEventBuilder.editStatus = "edit";

            // Blocks while looking up the target driver's latest status
            EldEvent latestStatusChangeEvent = eldDataAccess.mayLatestStatusChangeEventTill(targetDriver.getUserId(), startEventBuilder.whenOccurred()).blockingGet();
            // A missing or fake prior status fails the Single before any record is marked
            // replaced, so the originals are left as they were in that case.
            if (latestStatusChangeEvent == null || latestStatusChangeEvent.isFake())
            {
                return Single.error(new Error("No previous status found to edit"));
            }
            CurrentEldStatus latestStatus = latestStatusChangeEvent.getStatus();

            // The edited start event points back to the target's latest status, including that
            // event's time and id. Example: target in sleeper since 08:00 and a block from 10:00
            // to 12:00; the start keeps its own status with previous status sleeper at 08:00.
            PreviousEldStatus previousStatusForEditedStart = new PreviousEldStatus(latestStatus.getRuleSetId(),
                    latestStatus.getId(),
                    latestStatus.getName(),
                    latestStatus.getFlags(),
                    latestStatusChangeEvent.getWhenOccurred(),
                    latestStatusChangeEvent.getId()
            );
            CurrentEldStatus updatedStartStatus = startEvent.getStatus();
            updatedStartStatus.setPreviousStatus(previousStatusForEditedStart);
            startEventBuilder.setStatus(updatedStartStatus);

            // The end event takes the target's latest status while keeping its own previous
            // status, so in the example above the target is back in sleeper at 12:00.
            endEventBuilder.setStatus(new CurrentEldStatus(
                            latestStatus.getRuleSetId(),
                            latestStatus.getId(),
                            latestStatus.getName(),
                            latestStatus.getFlags(),
                            endEvent.getStatus().getPreviousStatus())
            );

            // Both originals are marked replaced before the rebuilt copies are saved.
            eldDataAccess.saveRecordStatus(startEvent, "replaced");
            eldDataAccess.saveRecordStatus(endEvent, "replaced");

            // flatMapSingle merges the two saves as they finish, so the list is not guaranteed to
            // be in start, end order; each save requests a sync of EldEvent records.
            return Observable.just(startEventBuilder.build(), endEventBuilder.build())
                    .flatMapSingle(event -> databaseFactory.usingSingleAppDatabase(database -> database.upsert(event))
                            .doOnSuccess((savedEvent) -> {
                                log.info("Reassigned event saved {}", savedEvent);
                                syncModuleClient.requestSyncCore360(EldEvent.class);
                            }))
                    .toList();
        }).doOnSuccess(RxHelper::assertNonUi)
                .subscribeOn(scheduler.io());
    }

    /**
     * Removes the target driver's reference through CollectionHelper.removeOneByPredicate, appends
     * a reference to the source driver and assigns the event to the target. Example: co-drivers
     * [T, X] with source S and target T become [X, S], and the person id becomes T.
     */
    private void swapCoDriversForBuilder(Core360User sourceDriver, Core360User targetDriver, EldEventBuilder eventBuilder)
    {
        String targetDriverId = targetDriver.getUserId();
        CollectionHelper.removeOneByPredicate(eventBuilder.coDrivers, ref -> targetDriverId.equals(ref.id));

        // A null list is replaced with an empty one so the source driver can be appended.
        if (eventBuilder.coDrivers == null)
            eventBuilder.coDrivers = new ArrayList<>();

        eventBuilder.coDrivers.add(new EldReference(sourceDriver.getUserId(), sourceDriver.getName()));
        eventBuilder.setPersonId(targetDriver.getUserId());
    }

    /**
     * Moves each of the source driver's intermediate logs between the two times to the target. The
     * original is marked replaced, a copy is built with the target as person and the source as
     * co-driver, and the copy is saved as active. An empty range yields an empty list, which still
     * lets the zip in reassignDrivingStatusBlock complete.
     */
    @WorkerThread public Single<List<EldEvent>> reassignIntermediateEvents(Core360User sourceDriver, Core360User targetDriver, Date modStartTime, Date modEndTime)
    {
        return eldDataAccess.getEldEventsInDateRange(sourceDriver, modStartTime, modEndTime, "intermediateLog")
                .map((event) -> {
                    eldDataAccess.saveRecordStatus(event, "replaced");
                    EldEventBuilder eventBuilder = new EldEventBuilder(event).setPersonId(targetDriver.getUserId());
                    swapCoDriversForBuilder(sourceDriver, targetDriver, eventBuilder);
                    eventBuilder.editStatus = "edit";
                    return eventBuilder.build();
                })
                .flatMapSingle(event -> {
                    // Set on the built copy so the saved event is active whatever record status it
                    // took from its original.
                    event.setRecordStatus("active");
                    return databaseFactory.usingSingleAppDatabase(database -> database.upsert(event))
                            .doOnSuccess((savedEvent) -> {
                                log.info("Reassigned event saved {}", savedEvent);
                                syncModuleClient.requestSyncCore360(EldEvent.class);
                            });
                }).toList();
    }

    /**
     * Overwrites each of the target's status changes between the two times with a status from the
     * same ruleset that carries requiredFlags. The original is marked replaced before
     * overrideStatusChange runs, so when that lookup completes empty the original stays replaced
     * and nothing is saved for it; the list then holds fewer events than were found.
     */
    @WorkerThread public Single<List<EldEvent>> supersedeStatusChanges(Core360User targetDriver, Date modStartTime, Date modEndTime, HashSet<String> requiredFlags)
    {
        return eldDataAccess.getEldEventsInDateRange(targetDriver, modStartTime, modEndTime, "statusChange")
                .flatMapMaybe(event -> {
                    eldDataAccess.saveRecordStatus(event, "replaced");
                    return overrideStatusChange(targetDriver, event, requiredFlags);
                })
                .flatMapSingle(event -> databaseFactory.usingSingleAppDatabase(database -> database.upsert(event))
                        .doOnSuccess((savedEvent) -> {
                            log.info("Superseeded status event saved {}", savedEvent);
                            syncModuleClient.requestSyncCore360(EldEvent.class);
                        }))
                .toList();
    }

    /**
     * Looks up the ruleset of the event's current status, then the status definition in it with
     * requiredFlags; either lookup completing empty is logged and makes this Maybe complete empty.
     * Otherwise a copy gets that status as both current and previous status, stamped with the
     * event's own time and no previous event id, and is marked active and edited. Example: an
     * off-duty change at 11:00 inside a driving block becomes a driving status whose previous
     * status is the same driving status at 11:00.
     */
    public Maybe<EldEvent> overrideStatusChange(Core360User targetDriver, EldEvent statusChangeToOverride, HashSet<String> requiredFlags)
    {
        return eldDataAccess.mayRuleSet(statusChangeToOverride.getStatus().getRuleSetId())
                .doOnComplete(() -> {
                    log.info("overrideStatusChange could not find ruleset");
                })
                .flatMap(ruleSetDefinition -> statusHelper.mayStatusDefinitionForFlags(ruleSetDefinition, requiredFlags)
                        .doOnComplete(() -> {
                            log.info("overrideStatusChange could not find status definition");
                        })
                        .map((status) -> {
                            EldEventBuilder builder = new EldEventBuilder(statusChangeToOverride);
                            PreviousEldStatus prevStatus = new PreviousEldStatus(ruleSetDefinition.getId(), status.getId(), status.getName(),
                                    status.getActiveStatusFlags(), builder.whenOccurred(), null);
                            builder.setStatus(new CurrentEldStatus(ruleSetDefinition.getId(), status.getId(), status.getName(),
                                    status.getActiveStatusFlags(), prevStatus));
                            builder.recordStatus = "active";
                            builder.editStatus = "edit";
                            return builder.build();
                        }));
    }
}
