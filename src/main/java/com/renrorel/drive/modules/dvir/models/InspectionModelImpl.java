/*
 * Runs the vehicle inspection (DVIR) flow. While a dashboard event is true, it watches the
 * combined account, user and vehicle context, and on each change it matches the assigned vehicles
 * against per-vehicle flags in the key-value store and against dashboard cards. Pre-trip work is
 * chained through startPretripInspectionNext, which opens either a repair certification screen or
 * an inspection screen for the first vehicle that still needs one; submitInspection and
 * submitRepairCertification call back into that chain. Post-trip work pops one vehicle at a time
 * from a queue built by startPostInspections, and finished post-trip inspections are held on the
 * workflow until saveAndSyncPostInspections saves them. The shared mutable fields
 * (currentInspection, isDoingPreInspection, shouldDoNextInspection and the duration counter) tie
 * these calls together, so the order of start and submit calls decides which screen opens next.
 */
package com.renrorel.drive.modules.dvir.models;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.content.ContextCompat;

import com.renrorel.drive.R;
import com.renrorel.drive.android.modules.dvir.activities.InspectionActivity;
import com.renrorel.drive.android.modules.dvir.activities.InspectionRepairActivity;
import com.renrorel.drive.android.modules.storage.KeyValueStoreModel;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.cards.Card;
import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.context.ContextService;
import com.renrorel.drive.modules.datasync.SyncModuleClientLegacy;
import com.renrorel.drive.modules.dvir.data.DvirInspection;
import com.renrorel.drive.modules.dvir.data.DvirReportedDefect;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.telematics.mvp.models.TelematicModel;
import com.norlebex.drive.account.security.workflow.Workflow;
import com.norlebex.drive.account.security.workflow.WorkflowHelper;
import com.norlebex.drive.lib.helpers.ArrayHelper;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.lib.lambda.Func1;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.datasync.Core360DataSource;
import com.norlebex.drive.modules.dvir.DvirInspectionLegacy;
import com.norlebex.drive.modules.message.EventBroadcast;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserModel;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The state below is changed from Rx callbacks on the io and ui schedulers, from card clicks and
 * from the submit methods, so each method reads whatever the last of these left behind.
 */
public class InspectionModelImpl implements InspectionModel
{
    private static final Logger log = LoggerFactory.getLogger(InspectionModelImpl.class);
    /**
     * Holds only the context subscription made in initialize; the other subscriptions in this
     * class run on their own and are not added here.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final Application application;
    private final ContextService contextService;
    private final CardModel cardModel;
    private final AccountModel accountModel;
    private final AssignmentModel assignmentModel;
    private final VehicleModel vehicleModel;
    private final UserModel userModel;
    private final DriverModel driverModel;
    /**
     * Replays the last inspection published by buildInspectionFromTemplate;
     * getInspectionFromTemplate reads it back as a one-entry cache.
     */
    private final BehaviorSubject<DvirInspection> inspectionSubject = BehaviorSubject.create();
    /**
     * Emits the running inspection's elapsed seconds; being a BehaviorSubject, a new subscriber
     * gets the latest count at once.
     */
    private final Subject<Integer> durationSubject = BehaviorSubject.create();
    private final SchedulerProvider scheduler;
    private final SyncModuleClientLegacy syncModuleClient;
    private final EventBroadcast eventBroadcast;
    private final KeyValueStoreModel keyValueStore;
    private final TelematicModel telematicModel;
    private final DvirDataAccessModel dvirDataAccessModel;
    /**
     * Latest context pushed by updateCardsAndCurrentVehicle; read synchronously through
     * currentInspectionContext() or, with a 500 ms wait, through mayCurrentInspectionContext.
     */
    private final BehaviorSubject<VehicleInspectionContext> currentInspectionContext = BehaviorSubject.create();
    /**
     * Insertion-ordered, so startPretripInspectionNext and startPostInspections visit vehicles in
     * the order they were first added.
     */
    private LinkedHashSet<Vehicle> currentInspectionVehicles = new LinkedHashSet<>();
    /**
     * Queue of vehicles still awaiting a post-trip inspection, consumed from the front by
     * startPostInspectionsNext.
     */
    private Set<Vehicle> postVehicle = new LinkedHashSet<>();
    /**
     * Inspection being filled in; set whenever canCreateInspectionSingle or
     * buildInspectionFromTemplate creates one, and cleared after a submit or when the user or
     * account goes away.
     */
    private DvirInspection currentInspection;
    private Disposable durationDisposable;
    /**
     * When true, a submitted pre-trip inspection moves on to the next vehicle; card clicks set it
     * false so only the clicked vehicle is handled.
     */
    private boolean shouldDoNextInspection = true;
    /**
     * Seconds counter for the timer; getDuration and stopDurationTimer replace the whole object
     * instead of resetting it.
     */
    private AtomicInteger lastDuration = new AtomicInteger(0);
    /**
     * Whether the screen last launched is pre-trip; both submit methods branch on it.
     */
    private boolean isDoingPreInspection = true;
    /**
     * When false, startPretripInspectionNext skips the repair step once, so a vehicle that was
     * just certified goes straight to its inspection.
     */
    private boolean shouldDoRepairCertification = true;
    private int selectedLocation = -1; // use invalid location
    /**
     * Pending intent to return to once the post-trip queue runs empty.
     */
    private PendingIntent workFlowIntent;
    private Workflow workflow;
    /**
     * Set by every startInspection call; ad hoc post-trip inspections are saved at submit instead
     * of waiting for the workflow flush.
     */
    private boolean isAdhoc = false;
    /**
     * Key prefixes; the vehicle id is appended, so a vehicle with id "42" uses KEY_CERTIFICATION +
     * "42".
     */
    private static final String KEY_CERTIFICATION = "dvir_certification_finished";
    private static final String KEY_REPAIR = "dvir_repair_inspection";
    private static final String KEY_ODOMETER = "dvir_odometer_vehicle_inspection";
    /**
     * 1800 s × 1000 = 1,800,000 ms, compared with differences of Date millisecond values.
     */
    private static final long HALF_HOUR = 1800L * 1000L;

    public InspectionModelImpl(Application application,
                               ContextService contextService,
                               CardModel cardModel,
                               AccountModel accountModel,
                               AssignmentModel assignmentModel,
                               VehicleModel vehicleModel,
                               DriverModel driverModel,
                               UserModel userModel,
                               SchedulerProvider scheduler,
                               SyncModuleClientLegacy syncModuleClient,
                               EventBroadcast eventBroadcast,
                               KeyValueStoreModel keyValueStore,
                               TelematicModel telematicModel,
                               DvirDataAccessModel dvirDataAccessModel)
    {
        this.application = application;
        this.contextService = contextService;
        this.cardModel = cardModel;
        this.accountModel = accountModel;
        this.assignmentModel = assignmentModel;
        this.vehicleModel = vehicleModel;
        this.userModel = userModel;
        this.driverModel = driverModel;
        this.scheduler = scheduler;
        this.syncModuleClient = syncModuleClient;
        this.eventBroadcast = eventBroadcast;
        this.keyValueStore = keyValueStore;
        this.telematicModel = telematicModel;
        this.dvirDataAccessModel = dvirDataAccessModel;
    }

    @Override
    public void initialize()
    {
        // Clearing first means a repeated initialize replaces the subscription instead of stacking
        // a second one.
        disposables.clear();

        // The dashboard event switches the whole flow: distinctUntilChanged ignores repeats of the
        // same flag, and switchMap drops the context stream on false and subscribes afresh on
        // true.
        disposables.add(RxHelper.hotErrorSafe(log, "updateCardsAndCurrentVehicle", () ->
            eventBroadcast.getEvent(WorkflowHelper.buildEventKey("event_dashboard", 0))
                .subscribeOn(scheduler.io())
                .distinctUntilChanged()
                .switchMap(active -> active ? getInspectionContextObservable() : Observable.empty()))
            .subscribe(
                this::updateCardsAndCurrentVehicle,
                e -> RxHelper.logDisposableFatal(log, "inspections starting", e)
            )
        );
    }

    @Override
    public void dispose()
    {
        disposables.clear();
    }

    /** Tracks repair certification screen */
    private String buildRepairKey(Vehicle v)
    {
        // Repair flag per vehicle: false while a repair card is pending, true once the repair is
        // certified; an absent key reads as true in every check.
        return KEY_REPAIR + v.getId();
    }

    /** Tracks last inspection */
    private String buildCertificationKey(Vehicle v)
    {
        return KEY_CERTIFICATION + v.getId();
    }

    private void setCertificationFinished(Vehicle v, boolean bool)
    {
        // Written as false when an inspection card is shown and as true when a pre-trip inspection
        // is submitted; the key's mere presence also matters to shouldDisplayRepairCard.
        keyValueStore.putBoolean(buildCertificationKey(v), bool);
    }

    private void removeCertificationFinished(Vehicle v)
    {
        keyValueStore.remove(buildCertificationKey(v));
    }

    /**
     * A missing key reads as false, so a vehicle never seen counts as unfinished.
     */
    private boolean isCertificationFinished(Vehicle v)
    {
        return keyValueStore.getBoolean(buildCertificationKey(v), false);
    }

    public Maybe<VehicleInspectionContext> mayCurrentInspectionContext()
    {
        // With a BehaviorSubject, firstElement emits the held value at once; before the first
        // context arrives it waits 500 ms and then fails with a TimeoutException.
        return currentInspectionContext.firstElement().timeout(500, TimeUnit.MILLISECONDS);
    }

    private VehicleInspectionContext currentInspectionContext()
    {
        // Returns null before the first context instead of blocking.
        if (!currentInspectionContext.hasValue()) return null;
        return currentInspectionContext.getValue();
    }

    private Single<Boolean> isPrimaryVehicleOdometerChanged(final boolean defaultValue)
    {
        // Compares the primary vehicle's current odometer with the reading stored at assignment
        // time and reports true only when it is more than 1 higher: stored 1200 and read 1201.5
        // gives true, but 1201 gives false. If nothing is stored, old is -1, so any positive
        // reading counts as changed. With no primary vehicle, flatMapSingle on the empty Maybe
        // ends in NoSuchElementException.
        return getCurrentPrimaryVehicleId()
            .flatMapSingle(vehicleId ->
                getOdometerForVehicle(vehicleId)
                    .defaultIfEmpty(-1d)
                    .map(odoMeterReadDouble ->
                    {
                        // No usable reading (the -1 default, or zero) yields the caller's default
                        // instead of a comparison.
                        if (odoMeterReadDouble <= 0d) return defaultValue;
                        // Stored values are ints, because storePrimaryOdometerRecord truncates
                        // with intValue.
                        int odoMeterOld = keyValueStore.getInt(buildOdometerKey(vehicleId), -1);
                        return (odoMeterReadDouble - odoMeterOld) > 1d;
                    }).switchIfEmpty(Maybe.error(new NoSuchElementException("isPrimaryVehicleOdometerChanged empty")))
                    .toSingle()
            );
    }

    private Maybe<Double> getOdometerForVehicle(String vehicleId)
    {
        // Tries the "Odometer" value first and falls back to "OdometerDerived" when that is
        // missing or not positive. The fallback value is passed through unfiltered, so callers
        // check for non-positive values themselves.
        return mayCurrentInspectionContext()
            .flatMap(ctx ->
                telematicModel.getTelematicDataMaybe(accountModel.getAccountLegacy(ctx.accountId), vehicleId, "Odometer")
                    .flatMap(telematicData ->
                    {
                        // -1 is the supplied default, and any value at or below zero is treated as
                        // no reading.
                        final double valueOfData =  telematicData.getDouble(-1d);
                        if (valueOfData <= 0d)
                        {
                            return Maybe.empty();
                        }
                        return Maybe.just(valueOfData);
                    }).switchIfEmpty(
                        telematicModel.getTelematicDataMaybe(accountModel.getAccountLegacy(ctx.accountId), vehicleId, "OdometerDerived")
                            .map((telematicData -> telematicData.getDouble(-1d)))
                    )
            );
    }

    private void storePrimaryOdometerRecord(Vehicle vehicle)
    {
        // Vehicles without an id are ignored, because the id forms the storage key.
        if (vehicle == null || vehicle.getId() == null) return;
        // Only the primary vehicle passes the filter, so each context update records one odometer
        // value at most; the call runs on its own and is not tracked.
        getCurrentPrimaryVehicleId()
            .filter(id -> vehicle.getId().equals(id))
            .flatMap((vehicleId ->
                getOdometerForVehicle(vehicle.getId())
            ))
            .subscribeOn(scheduler.io())
            .subscribe(
                odoMeterRead -> {
                    // Negative readings such as the -1 fallback leave any earlier record in place.
                    if (odoMeterRead < 0) return;
                    keyValueStore.putInt(buildOdometerKey(vehicle), odoMeterRead.intValue());
                },
                e -> log.error("store temp odometer for vehicle inspection " + vehicle.getDisplay() + " failed", e)
            );
    }

    private Maybe<String> getCurrentPrimaryVehicleId()
    {
        // An empty or null selection maps to an empty id instead of completing, so the Maybe still
        // emits and downstream lookups run with that value.
        return contextService.getValues("primaryVehicle")
                            .map(col ->
                            {
                                if (CollectionHelper.nullOrEmpty(col))
                                    return "";
                                return (String) col.iterator().next();
                            })
                            .firstElement();
    }

    private void removeOdometerRecordForVehicle(Vehicle vehicle)
    {
        keyValueStore.remove(buildOdometerKey(vehicle));
    }

    private String buildOdometerKey(Vehicle vehicle)
    {
        return buildOdometerKey(vehicle.getId());
    }

    private String buildOdometerKey(String vehicleId)
    {
        return KEY_ODOMETER + vehicleId;
    }


    public Observable<VehicleInspectionContext> getInspectionContextObservable()
    {
        // The order of these three selectors fixes the indices 0, 1 and 2 used in the combiner
        // below.
        List<Observable<Set<String>>> selectors = new ArrayList<>();
        selectors.add(contextService.getValues("currentAccount"));
        selectors.add(contextService.getValues("user"));
        selectors.add(contextService.getValues("vehicle"));

        // combineLatest emits only after all three sources have emitted, then on every change; the
        // 100 ms debounce folds bursts, such as account and user changing together at sign-in,
        // into one context.
        return Observable.combineLatest(selectors,
                                        (Object[] contexts) ->
                                        {
                                            Set<String> accountIds = (Set<String>)contexts[0];
                                            Set<String> userIds = (Set<String>)contexts[1];
                                            Set<String> vehicleIds = (Set<String>)contexts[2];
                                            return new VehicleInspectionContext(accountIds, userIds, vehicleIds);
                                        })
                         .debounce(100, TimeUnit.MILLISECONDS);
    }

    private void saveAndSyncDvirInspection(DvirInspection inspection, boolean broadcastCompleted)
    {
        // Saving is asynchronous; a sync is requested only after the save succeeds, and the
        // completion event carries the saved instance across processes only when requested.
        dvirDataAccessModel.saveDvirInspection(inspection)
            .subscribe(
                saved ->
                {
                    log.info("Inspection updated: {}", inspection);
                    syncModuleClient.requestSyncCore360(Core360DataSource.DATA_NAME_CORE_360_INSPECTION);
                    if (!broadcastCompleted) return;

                    eventBroadcast.postSerializableInterProcess("key_dvir_inspection_completed", saved);
                },
                this::logError
            );
    }

    @WorkerThread
    @Override
    public void submitRepairCertification(DvirInspection completedInspection)
    {
        // Repairers are added only when a context exists; without one, the inspection is saved as
        // it is.
        if (null != currentInspectionContext()) {
            Core360Account account = accountModel.getAccountLegacy(currentInspectionContext().accountId);
            // Every driver of the account is added as a repairer on every defect.
            List<Core360User> users = userModel.getUsersLegacy(account, driverModel.getDriverIds(account));

            for (DvirReportedDefect defect : completedInspection.getDefects())
            {
                defect.getRepair().addRepairers(users);
            }
        }
        completedInspection.setWhenUpdated(new Date());
        saveAndSyncDvirInspection(completedInspection, false);
        // The key exists only once a repair card was shown for this vehicle; flipping it to true
        // marks the repair done, and the card is then removed by its vehicle-id hash.
        if (keyValueStore.contains(buildRepairKey(completedInspection.getVehicle())))
        {
            keyValueStore.putBoolean(buildRepairKey(completedInspection.getVehicle()), true);
            cardModel.removeCard(Card.class.getPackage().getName(), completedInspection.getVehicleId().hashCode());
        }
        // submit certification called after postinspection Completed
        if (!isDoingPreInspection) {
            startPostInspectionsNext();
            return;
        }
        // submit repair certification after inspection
        if (shouldDoNextInspection) {
            shouldDoRepairCertification = false;
            startPretripInspectionNext();
            return;
        }
        // Single-vehicle mode, from a card click: canCreateInspection blocks while it creates
        // currentInspection, which is why this method is a worker-thread call.
        if (!canCreateInspection(completedInspection.getVehicle(), true)) return;
        startInspection(isDoingPreInspection, completedInspection.getVehicle(), false, null);
    }

    @Override
    public void submitInspection(DvirInspection completedInspection)
    {
        // Both the inspection and its vehicle are needed, since the vehicle keys the stored flags
        // and the card.
        if (completedInspection == null || completedInspection.getVehicle() == null)
        {
            log.error("submitInspection with invalid data {}", completedInspection);
            return;
        }

        log.info("submitInspection");
        final Vehicle vehicle = completedInspection.getVehicle();
        // The timer is reset to 0 before either branch runs.
        stopDurationTimer();
        if (isDoingPreInspection)
        {
            // noinspection ConstantConditions
            setCertificationFinished(vehicle, true);
            // Cards use the vehicle-id hash as their id, so this removes whichever card was shown
            // for the vehicle.
            cardModel.removeCard(
                Card.class.getPackage().getName(),
                vehicle.getId().hashCode()
            );
            // An unsatisfactory result puts the danger card in place of the removed one.
            if (!completedInspection.isSatisfactory())
            {
                cardModel.displayCard(createUnsatisfactoryCard(completedInspection.getVehicle()));
            }
            saveAndSyncDvirInspection(completedInspection, true);
            if (shouldDoNextInspection) startPretripInspectionNext();
        }
        else
        {
            // Only ad hoc post-trip inspections are saved here; all post-trip inspections are also
            // added to the workflow when one exists, to be saved by saveAndSyncPostInspections.
            if(isAdhoc) {
                saveAndSyncDvirInspection(completedInspection, true);
            }
            if (workflow != null) {
                workflow.getPosttripFinishedInspections().add(completedInspection);
            }
            startPostInspectionsNext();
        }
        // Clearing the inspection forces the next canCreateInspectionSingle to create a new one
        // and makes the template cache miss.
        currentInspection = null;
    }

    @Override
    public Maybe<DvirInspection> getCurrentInspection()
    {
        // Snapshot of the field at call time; it does not follow later changes.
        return currentInspection == null
               ? Maybe.empty() : Maybe.just(currentInspection);
    }

    @Override
    public void triggerAdhocInspection(boolean isPreTrip, Vehicle vehicle)
    {
        // Ad hoc inspections have no return intent, and the isAdhoc flag makes submitInspection
        // save a post-trip inspection at once.
        startInspection(isPreTrip, vehicle, true, null);
    }

    private void updateCardsAndCurrentVehicle(VehicleInspectionContext ic)
    {
        // The context is published first so lookups made later in this call see it.
        currentInspectionContext.onNext(ic);
        // Without a user or account, the stored flags, odometer records and cards of every current
        // vehicle are dropped and the set is emptied; repair keys are kept.
        if (ic.userId == null || ic.accountId == null) {
            // user is not logged in, account is not up
            currentInspection = null;
            selectedLocation = -1;
            for (Vehicle v : currentInspectionVehicles) {
                removeOdometerRecordForVehicle(v);
                removeCertificationFinished(v);
                removeVehicleCard(v);
            }
            currentInspectionVehicles.clear();
            return;
        }
        addCardsAndCurrentVehicles(ic);
    }

    private void addCardsAndCurrentVehicles(VehicleInspectionContext ic)
    {
        // blockingGet waits here; it runs on the io scheduler chosen in initialize.
        Core360Account account = accountModel.getAccountLegacy(ic.accountId);
        List<Vehicle> vehicleList = assignmentModel.getCurrentVehicles(account)
                                                   .toList()
                                                   .blockingGet();
        List<Vehicle> storedVehicles = new ArrayList<>(vehicleList);
        Iterator<Vehicle> it = currentInspectionVehicles.iterator();
        // drop vehicles which are no longer assigned, with their stored state and cards.
        while (it.hasNext())
        {
            Vehicle vehicle = it.next();
            // Membership uses Vehicle equality; a vehicle no longer assigned loses its
            // certification, odometer and repair keys and its card.
            if (!storedVehicles.contains(vehicle))
            {
                it.remove();
                removeCertificationFinished(vehicle);
                removeOdometerRecordForVehicle(vehicle);
                keyValueStore.remove(buildRepairKey(vehicle));
                removeVehicleCard(vehicle);
            }
        }

        for (Vehicle vehicle : vehicleList)
        {
            // Called for every vehicle, but only the primary one is actually recorded.
            storePrimaryOdometerRecord(vehicle);
            // Card priority is inspection, then repair, then unsatisfactory. canCreateInspection
            // runs only when the first test passes and, on success, creates currentInspection for
            // that vehicle as a side effect.
            if (this.shouldDisplayInspectionCard(vehicle) && canCreateInspection(vehicle, true))
            {
                // Writing false instead of leaving the key absent records that an inspection card
                // was shown, which shouldDisplayRepairCard checks with contains.
                setCertificationFinished(vehicle, false);
                cardModel.displayCard(createInspectionCard(vehicle));
            }
            else if (this.shouldDisplayRepairCard(vehicle))
            {
                // False marks the repair card as pending until submitRepairCertification flips it.
                keyValueStore.putBoolean(buildRepairKey(vehicle), false);
                cardModel.displayCard(createRepairCard(vehicle));
            }
            else
            {
                // The unsatisfactory check runs asynchronously on io and shows the danger card
                // only if every condition in shouldDisplayUnsatisfactoryCard holds.
                shouldDisplayUnsatisfactoryCard(vehicle)
                    .subscribeOn(scheduler.io())
                    .subscribe(
                        shouldDisplay ->
                        {
                            if (!shouldDisplay) return;
                            cardModel.displayCard(createUnsatisfactoryCard(vehicle));
                        },
                        e -> log.error("Display unsatisfactory card for vehicle failed.", e)
                    );
            }
            // Adding the vehicle after the card decisions means shouldDisplayInspectionCard treats
            // it as new only on its first pass.
            currentInspectionVehicles.add(vehicle);
        }

        // Any context update with assigned vehicles runs the pre-trip chain again; vehicles
        // already finished are skipped there.
        if(!CollectionHelper.nullOrEmpty(currentInspectionVehicles)) startPretripInspectionNext();
    }

    private boolean shouldDisplayRepairCard(Vehicle vehicle)
    {
        String repairKey = buildRepairKey(vehicle);
        // Shown only when the certification key is absent, the repair flag is not false, and the
        // last inspection had defects; a vehicle whose certification key holds true or false gets
        // no repair card.
        return !keyValueStore.contains(buildCertificationKey(vehicle)) &&
               keyValueStore.getBoolean(repairKey, true) &&
               isPreviousInspectionDefective(vehicle, null);
    }

    private boolean shouldStartInspection(Collection<Vehicle> vehicles)
    {
        // True as soon as one vehicle is unfinished; an empty collection gives false.
        for(Vehicle vehicle : vehicles)
        {
            if (!isCertificationFinished(vehicle))
            {
                return true;
            }
        }
        return false;
    }

    private boolean shouldStartInspection(Vehicle... vehicles)
    {
        return shouldStartInspection(ArrayHelper.arrayToList(vehicles));
    }

    private boolean shouldDisplayInspectionCard(Vehicle vehicle)
    {
        // Needs a vehicle not yet tracked and not yet finished; absent keys count as unfinished.
        return !currentInspectionVehicles.contains(vehicle) &&
               !isCertificationFinished(vehicle);
    }

    private Single<Boolean> shouldDisplayUnsatisfactoryCard(Vehicle vehicle)
    {
        final String keyRepairPending = buildRepairKey(vehicle);
        final String keyCertification = buildCertificationKey(vehicle);
        // Evaluated lazily on each subscription; absent repair or certification keys count as
        // true, and the last inspection must be unsatisfactory.
        return Single.fromCallable(() ->
                currentInspectionVehicles.contains(vehicle) &&
                        keyValueStore.getBoolean(keyRepairPending, true) &&
                        keyValueStore.getBoolean(keyCertification, true) &&
                        isPreviousInspectionUnsatisfactory(vehicle, null)
        );
    }

    /**
     * get duration for current pause inspection.
     * @param inspection inspection to pause.
     * @return make connection to get duration. dispose previous duration process.
     */
    @Override
    public Observable<Integer> getDuration(DvirInspection inspection)
    {
        // Resumes from the inspection's saved seconds; with null, counting continues from the
        // current value.
        if (inspection != null) this.lastDuration = new AtomicInteger(inspection.getDuration());
        // Disposing the old ticker keeps a single interval feeding the subject.
        if (this.durationDisposable != null) durationDisposable.dispose();
        startDurationProcess();
        return this.durationSubject;
    }

    /**
     * pause duration for inspection.
     * @param inspection which to save duration.
     */
    @Override
    public void pauseInspection(DvirInspection inspection)
    {
        // Stopping the ticker and copying the count into the inspection lets a later getDuration
        // call resume from it.
        if (durationDisposable != null) durationDisposable.dispose();
        if (inspection != null) inspection.setDuration(lastDuration.get());
    }

    /** Stop the duration timer and reset duration to 0. */
    @Override
    public void stopDurationTimer()
    {
        if (durationDisposable != null) durationDisposable.dispose();
        this.lastDuration = new AtomicInteger(0);
        durationSubject.onNext(0);
    }

    @Override
    public void resumeInspection(DvirInspection inspection)
    {
        // Starts a ticker only when none is running, so two intervals never count the same
        // seconds.
        if ((durationDisposable == null || durationDisposable.isDisposed()) && inspection != null)
        {
            startDurationProcess();
        }
    }

    private void startDurationProcess()
    {
        // Each tick emits the current value and then increments it: restored from 30, the ticks
        // emit 30, 31, 32 one second apart. Interval runs on RxJava's computation scheduler.
        durationDisposable = Observable.interval(1, TimeUnit.SECONDS)
                                       .map(time -> lastDuration.getAndIncrement())
                                       .subscribe(durationSubject::onNext, e -> log.error("durationDisposable ", e));
    }

    @Override
    public void startPretripInspections()
    {
        // Only flushes post-trip inspections held on the workflow; the pre-trip chain itself
        // starts from context updates and submits.
        log.debug("startPretripInspections");
        saveAndSyncPostInspections();
    }

    private void startPretripInspectionNext()
    {
        log.debug("startPretripInspectionNext");
        // Both flags are set back to chain mode before the scan.
        isDoingPreInspection = true;
        shouldDoNextInspection = true;
        // The first vehicle needing work wins, and the method returns after opening a single
        // screen; the matching submit call resumes the scan.
        for (Vehicle vehicle : currentInspectionVehicles)
        {
            if(shouldStartInspection(vehicle))
            {
                // A defective last inspection sends the vehicle to repair certification first,
                // unless submitRepairCertification has just cleared the flag.
                if (shouldDoRepairCertification && isPreviousInspectionDefective(vehicle, null))
                {
                    log.debug("Starting repair certification.");
                    startRepairCertification(vehicle, isDoingPreInspection);
                    return;
                }
                // canCreateInspection blocks while it creates and stores currentInspection; a
                // vehicle that fails is skipped.
                if (canCreateInspection(vehicle, true))
                {
                    shouldDoRepairCertification = true;
                    startInspection(isDoingPreInspection, vehicle, false, null);
                    return;
                }
            }
        }
        // The scan ended without opening a screen, so the chain stops until something resets
        // shouldDoNextInspection.
        shouldDoRepairCertification = true;
        shouldDoNextInspection = false;
    }

    private boolean isPreviousInspectionDefective(Vehicle vehicle, Func1<DvirInspection, Boolean> filter )
    {
        DvirInspection inspection = getPreviousInspection(vehicle, filter);
        // No previous inspection counts as neither defective nor unsatisfactory.
        if (inspection == null) return false;
        return inspection.hasBeenDefective();
    }

    private boolean isPreviousInspectionUnsatisfactory(Vehicle vehicle, Func1<DvirInspection, Boolean> filter)
    {
        DvirInspection inspection = getPreviousInspection(vehicle, filter);
        if (inspection == null) return false;
        return !inspection.isSatisfactory();
    }

    private void startInspection(boolean isPreTrip, Vehicle vehicle, boolean isAdhoc, PendingIntent returnIntent)
    {
        log.debug("startInspection");
        // Mode and ad hoc flag are stored for submitInspection, which branches on them.
        this.isAdhoc = isAdhoc;
        this.isDoingPreInspection = isPreTrip;
        Intent intent = InspectionActivity.makeIntent(application, isPreTrip, vehicle, returnIntent);
        // The activity is started from the Application context, not an Activity, which Android
        // allows only with FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }

    private void startRepairCertification(Vehicle vehicle, boolean isPreTrip)
    {
        log.debug("startRepairCertification");
        Intent intent = InspectionRepairActivity.makeIntent(
            application,
            vehicle.getId(),
            isPreTrip
        );
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }

    /**
     * start intent for dvir posttrip.
     * filters all vehicles for dvir posttrip which are already set or on exclude list.
     * @param excludeVehicleIds which should be avoided.
     * @param returnIntent start intent after last posttrip
     * @param workflow current workflow to get all previous dvir posttrip.
     */
    @Override
    public void startPostInspections(Collection<String> excludeVehicleIds, PendingIntent returnIntent, Workflow workflow)
    {
        log.debug("startPostInspections");
        this.workflow = workflow;

        // Filtering works on a copy so currentInspectionVehicles keeps every vehicle.
        Set<Vehicle> vehicles = new LinkedHashSet<>(currentInspectionVehicles);
        Iterator<Vehicle> iterator = vehicles.iterator();
        while (iterator.hasNext())
        {
            final Vehicle vehicle = iterator.next();
            // Excluded ids, and vehicles already holding a finished post-trip inspection on the
            // workflow, are dropped from the queue.
            if (excludeVehicleIds.contains(vehicle.getId()))
            {
                iterator.remove();
                continue;
            }
            for (DvirInspectionLegacy dvir : workflow.getPosttripFinishedInspections())
            {
                if (vehicle.equals(dvir.getVehicle()))
                {
                    iterator.remove();
                    break;
                }
            }
        }
        // Each call replaces the previous queue and return intent.
        postVehicle.clear();
        postVehicle.addAll(vehicles);
        workFlowIntent = returnIntent;

        startPostInspectionsNext();
    }

    private void startPostInspectionsNext()
    {
        log.trace("startPostInspectionsNext");
        Iterator<Vehicle> iterator = postVehicle.iterator();
        // An empty queue returns to the workflow once; clearing the intent stops a second return
        // on a later call.
        if (!iterator.hasNext())
        {
            if (workFlowIntent != null)
            {
                WorkflowHelper.returnToWorkFlow(workFlowIntent, true, application, getClass().getName());
            }
            workFlowIntent = null;
            return;
        }
        final Vehicle nextVehicle = iterator.next();
        // The vehicle is popped before the checks, so a skipped vehicle is not retried.
        iterator.remove();
        isDoingPreInspection = false;

        // True when the last attach is more than half an hour old: attached 40 minutes ago gives
        // 2,400,000 ms, which exceeds 1,800,000.
        final Function<Vehicle, Boolean> checkTimeElapsed = v ->
            ((new Date().getTime()) - v.getLastAttached().getTime()) > HALF_HOUR;

        // Continue only if the primary vehicle's odometer moved or the vehicle was attached over
        // half an hour ago, and an inspection can be created. Odometer errors count as unchanged,
        // and canCreate also creates currentInspection for the vehicle.
        Single.zip(
            isPrimaryVehicleOdometerChanged(false).onErrorReturnItem(false).subscribeOn(scheduler.io()),
            canCreateInspectionSingle(nextVehicle, isDoingPreInspection).subscribeOn(scheduler.io()),
            (odoMeterChanged, canCreate) -> (odoMeterChanged || checkTimeElapsed.apply(nextVehicle)) && canCreate
        )
        .subscribeOn(scheduler.io())
        .observeOn(scheduler.ui())
        .subscribe(shouldContinueInspection ->
            {
                // Results arrive on the ui scheduler; skipped vehicles fall through to the next
                // one until the queue is empty.
                if (shouldContinueInspection)
                {
                    startInspection(isDoingPreInspection, nextVehicle, false, workFlowIntent);
                }
                else
                {
                    startPostInspectionsNext();
                }
            },
            e -> log.error("checking is primaryVehicleOdometerChanged failed.", e)
        );
    }

    @Override
    public void saveAndSyncPostInspections()
    {
        log.trace("saveAndSyncPostInspections");
        // skip if nothing to sync or already synced
        if ((workflow == null) || (workflow.getPosttripFinishedInspections().size() == 0))
        {
            return;
        }

        // remove all inspections which are still in currentInspectionVehicles while a driver stays
        // signed in; that set follows a sign-out only later, and the last sign-out released them all
        final boolean driversLeft = !driverModel.getDriverIds(workflow.account).isEmpty();
        for (Iterator<DvirInspectionLegacy> it = workflow.getPosttripFinishedInspections().iterator(); it.hasNext(); )
        {
            DvirInspectionLegacy dvir = it.next();
            for (Iterator<Vehicle> currentIterator  = currentInspectionVehicles.iterator(); currentIterator.hasNext(); )
            {
                Vehicle vehicle = currentIterator.next();
                if (driversLeft && dvir.getVehicle().equals(vehicle)) it.remove();
            }
        }

        // Each element is cast to DvirInspection, which the inspections added by submitInspection
        // are.
        for (DvirInspection completedInspection : (Collection<DvirInspection>) (Collection) workflow.getPosttripFinishedInspections())
        {
            saveAndSyncDvirInspection(completedInspection, true);
        }
        // Clearing the list makes the next call return early until new post-trip inspections
        // arrive.
        workflow.getPosttripFinishedInspections().clear();
    }

    /**
     * Gets an instance from the cache (if the caller is requesting the same vehicle and trip type
     * for which we've already built an inspection) otherwise builds a fresh instance.
     *
     * @param vehicle Vehicle caller requesting an inspection for
     * @param isPreTrip Whether it's a pre- or post-trip inspection
     * @return Single of an inspection
     */
    @Override
    public Single<DvirInspection> getInspectionFromTemplate(Vehicle vehicle, boolean isPreTrip)
    {
        // getValue is null before anything has been published.
        final DvirInspection valueFromSubject = inspectionSubject.getValue();

        // This is a cache hit only for the same vehicle and the same pre-trip or post-trip type, while
        // it is still the current inspection (a submitted one is not). Anything else is built again.
        if ((valueFromSubject != null) && (valueFromSubject.getVehicle().equals(vehicle))
            && valueFromSubject.isPretrip() == isPreTrip && valueFromSubject == currentInspection)
        {
            return Single.just(valueFromSubject);
        }
        return buildInspectionFromTemplate(vehicle, isPreTrip);
    }

    /**
     * @param vehicle Vehicle caller requesting an inspection for
     * @param isPreTrip Whether it's a pre- or post-trip inspection
     * @return Single of an inspection
     */
    private Single<DvirInspection> buildInspectionFromTemplate(Vehicle vehicle, boolean isPreTrip)
    {
        log.trace("getInspectionFromTemplate");
        final Single<DvirInspection> template;

        // Builds a new inspection when there is none, or when it belongs to another vehicle or
        // trip type; otherwise the current one is reused.
        if ((currentInspection == null) || (currentInspection.getVehicle() == null) ||
            !currentInspection.getVehicle()
                              .equals(vehicle) ||
            (isPreTrip ? !currentInspection.getInspectionType()
                                           .equals("pretrip")
                       : !currentInspection.getInspectionType()
                                           .equals("posttrip")))
        {
            Core360Account account = accountModel.getCurrentAccountLegacy();
            // The account comes from getCurrentAccountLegacy, while the user id comes from the
            // context, waiting up to 500 ms.
            template = this.mayCurrentInspectionContext()
                            .flatMap(ic -> userModel.getUser(account, ic.userId))
                            .flatMapSingle(user -> dvirDataAccessModel.createInspection(vehicle, isPreTrip, account, user))
                            .doOnSuccess(i -> this.currentInspection = i)
                            .doOnError(e -> log.error("No inspection created ", e));
        }
        else
        {
            template = Single.just(currentInspection);
        }

        // In both branches, i and currentInspection are the same object here; the previous
        // inspection is looked up with a blocking call, and the merged result is published to
        // inspectionSubject.
        return template.map(i ->
            {
                // The lookup only covers vehicles in currentInspectionVehicles; any other vehicle
                // gets no previous inspection and no merge.
                DvirInspection lastInspection = getPreviousInspection(vehicle.getId());   

                if (lastInspection != null)
                {
                    DvirInspection.mergeInspection(currentInspection, lastInspection);
                }

                inspectionSubject.onNext(currentInspection);
                return i;
            }
        );
    }

    private boolean canCreateInspection(Vehicle vehicle, boolean isPreTrip)
    {
        // Blocks until creation finishes or the 500 ms context wait ends; errors already come back
        // as false.
        return (Boolean) canCreateInspectionSingle(vehicle, isPreTrip).blockingGet();
    }

    private Single<Boolean> canCreateInspectionSingle(Vehicle vehicle, boolean isPreTrip)
    {
        // A current inspection of the same type for the same vehicle counts as creatable without
        // creating another.
        if ((currentInspection != null) &&
            currentInspection.getInspectionType().equals(isPreTrip ?
                                                              "pretrip" :
                                                              "posttrip") &&
            (currentInspection.getVehicleId() != null) &&
            currentInspection.getVehicleId().equals(vehicle.getId()))
        {
            return Single.just(true);
        }
 
        Core360Account account = accountModel.getCurrentAccountLegacy();
        // Otherwise creation is the test itself: success replaces currentInspection and yields
        // true, while any failure (no context in time, no user, a create error) is logged and
        // yields false.
        return this.mayCurrentInspectionContext()
            .flatMap(ic -> userModel.getUser(account, ic.userId))
            .flatMapSingle(user -> dvirDataAccessModel.createInspection(vehicle, isPreTrip, account, user))
            .doOnSuccess(i -> this.currentInspection = i)
            .map(i -> true)
            .onErrorReturn(e ->
            {
                log.error("canCreateInspectionSingle ", e);
                return false;
            });
    }

    @Override
    public Observable<DvirInspection> getCurrentInspectionObservable()
    {
        // Subscribers get the latest inspection replayed and receive updates on the io scheduler.
        return inspectionSubject.observeOn(scheduler.io());
    }

    @Override
    @Deprecated
    public DvirInspection getPretripInspection(Vehicle vehicle)
    {
        // Returns the current inspection whatever vehicle is passed.
        return currentInspection;
    }

    private Card createRepairCard(final Vehicle vehicle)
    {
        // All three card kinds share the vehicle-id hash as their id, the same id the removal
        // calls use.
        Card card = new Card(
            Card.class.getPackage().getName(),
            vehicle.getId().hashCode(),
            application.getString(R.string.repair_card_title, vehicle.getDisplay()),
            null,
            application.getString(R.string.repair_card_hint, vehicle.getDisplay()),
            application.getString(R.string.dvir_banner)
        )
        {
            @Override
            public void onLongClick()
            {
            }

            @Override
            public void onClick()
            {
                // A repair card click handles only this vehicle; after certification,
                // submitRepairCertification takes its canCreateInspection branch.
                isDoingPreInspection = true;
                shouldDoNextInspection = false;
                startRepairCertification(vehicle, true);
            }

            @Override
            public Bitmap getIconBitmap()
            {
                return null;
            }
        };
        card.showPopup = true;
        return card;
    }

    private Card createInspectionCard(final Vehicle vehicle)
    {
        Card inspectionCard = new Card(
            Card.class.getPackage().getName(),
            vehicle.getId().hashCode(),
            application.getString(R.string.inspection_card_title, vehicle.getDisplay()),
            null,
            application.getString(R.string.inspection_card_text),
            application.getString(R.string.dvir_banner)
        )
        {
            @Override
            public void onLongClick()
            {

            }

            @Override
            public void onClick()
            {
                // An inspection card click also works on this vehicle alone, going to repair
                // certification first when its last inspection was defective.
                isDoingPreInspection = true;
                shouldDoNextInspection = false;
                if (isPreviousInspectionDefective(vehicle, null))
                {
                    startRepairCertification(vehicle, isDoingPreInspection);
                }
                else
                {
                    startInspection(isDoingPreInspection, vehicle, false, null);
                }
            }

            @Override
            public Bitmap getIconBitmap()
            {
                return null;
            }
        };
        inspectionCard.showPopup = false;
        return inspectionCard;
    }

    /**
     * create an 'unsatisfactory' card, shown with the danger color.
     * @param vehicle vehicle whose inspection was unsatisfactory.
     * @return unsatisfactory card for user.
     */
    private Card createUnsatisfactoryCard(final Vehicle vehicle)
    {
        Card dangerCard = new Card(
            Card.class.getPackage().getName(),
            vehicle.getId().hashCode(),
            application.getString(R.string.inspection_card_title, vehicle.getDisplay()),
            null,
            application.getString(R.string.inspection_card_unsatisfactory_text),
            application.getString(R.string.dvir_banner)
        )
        {
            @Override
            public void onLongClick()
            {

            }

            @Override
            public void onClick()
            {

            }

            @Override
            public Bitmap getIconBitmap()
            {
                return null;
            }
        };
        dangerCard.showPopup = true;
        // The danger colour marks this card as unsatisfactory; clicking it does nothing.
        dangerCard.setColor(ContextCompat.getColor(application, R.color.danger));
        return dangerCard;
    }

    @Override
    public LinkedHashSet<Vehicle> getCurrentInspectionVehicles()
    {
        // Returns the live set, so any change a caller makes also changes this model's state.
        return currentInspectionVehicles;
    }

    @Nullable
    public DvirInspection getPreviousInspection(final String vehicleId)
    {
        // Only vehicles in the current set are searched; an unknown id returns null.
        final Vehicle vehicle = CollectionHelper.findItemByPredicate(getCurrentInspectionVehicles(),
                                                    v -> vehicleId.equals(v.getId()));
        if (null == vehicle) return null;
        return getPreviousInspection(vehicle, null);
    }

    private DvirInspection getPreviousInspection(Vehicle vehicle, Func1<DvirInspection, Boolean> filter)
    {
        // Blocks the caller; errors are logged and treated like no result, and both cases return
        // null.
        return dvirDataAccessModel.getPreviousInspection(vehicle, filter)
            .doOnError(e -> log.error("getPreviousInspection ", e))
            .doOnComplete(() -> log.warn("No previous Dvir Inspection found"))
            .onErrorComplete()
            .blockingGet();
    }

    private void removeVehicleCard(Vehicle vehicle)
    {
        cardModel.removeCard(Card.class.getPackage().getName(), vehicle.getId().hashCode());
    }

    @Override
    @Deprecated
    public int getSelectedLocation()
    {
        // -1 means no location; updateCardsAndCurrentVehicle resets it to -1 when the user or
        // account goes away.
        return selectedLocation;
    }

    @Override
    @Deprecated
    public void setSelectedLocation(int selectedLocation)
    {
        this.selectedLocation = selectedLocation;
    }

    private void logError(Throwable throwable)
    {
        log.error("InspectionModelImpl error.", throwable);
    }
}
