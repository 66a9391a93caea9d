/*
 * Keeps three small in-memory caches for the ELD rules engine filled from reactive streams, and
 * relays save notifications between models. initialize starts three feeds. Driver triggers from
 * observeRuleRelevantTriggersForDrivers load each driver's active or default rule set script into
 * ruleKitCache. The same triggers, plus explicit reevaluation requests, load that driver's
 * rule-relevant events as JSON into statusEventJsonCache. Assignment changes fill
 * vehicleOdometerSourceCache. registerEventSaved pushes into a subject read both by external
 * observers and by the trigger stream. After each JSON reload the driver is emitted on
 * observeDataLoadedTrigger, so readers can fetch it with getCachedStatusEventJson. dispose stops
 * all feeds and any pending delayed request.
 */
package com.renrorel.drive.modules.eld.models;

import android.support.annotation.WorkerThread;
import android.support.v4.util.LruCache;

import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.lib.helper.DebounceRandomize;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.eld.EldConstants;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldEventDay;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.GsonHelper;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.datasync.Core360DataSource;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.vehicle.Vehicle;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldDataChangeModelImpl implements EldDataChangeModel {
    private static final Logger log = LoggerFactory.getLogger(EldDataChangeModel.class);

    private final SyncModuleClient syncModuleClient;
    private final SchedulerProvider schedulerProvider;
    private final DriverModel driverModel;
    private final EldDataAccess eldDataAccess;
    private final AssignmentModel assignmentModel;

    /**
     * Subjects here keep no history: anything pushed before a subscriber attaches is lost.
     */
    private PublishSubject<EldEvent> eldEventSubject = PublishSubject.create();
    private PublishSubject<EldEventDay> eldEventDaySubject = PublishSubject.create();
    /**
     * Filled by requestReevaluation and the delayed timer, and merged only into feedEventsCache,
     * so it reloads event JSON but not rule kits.
     */
    private final PublishSubject<Core360User> reevaluateSubject = PublishSubject.create();
    /**
     * Emits a driver right after that driver's event JSON has been put into statusEventJsonCache.
     */
    private PublishSubject<Core360User> dataLoadedTriggerSubject = PublishSubject.create();

    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Kept apart from disposables so requestReevaluationWithDelay can cancel its pending timer
     * without stopping the feeds.
     */
    private CompositeDisposable timerDisposables = new CompositeDisposable();

    /**
     * debounce for assignment data changes used for #vehicleOdometerSourceCache
     */
    protected final static DebounceRandomize<List<Vehicle>> ASSIGNMENT_DEBOUNCE = new DebounceRandomize<>(2 * 1000);
    /**
     * rule script source by rule set id
     */
    private LruCache<String, String> ruleKitCache = new LruCache<>(5);

    /**
     * Maps a driver user id to a JSON array of that driver's rule-relevant events. The LruCache
     * holds 5 entries, so a sixth driver evicts the least recently used one, and lookups for the
     * evicted driver return null until it is reloaded.
     */
    private LruCache<String, String> statusEventJsonCache = new LruCache<>(5);

    /**
     * Maps a vehicle id to its odometerSource text. Entries are only put here, never removed, so a
     * vehicle whose source later becomes empty keeps its old value.
     */
    private LruCache<String, String> vehicleOdometerSourceCache = new LruCache<>(5);

    public EldDataChangeModelImpl(SyncModuleClient syncModuleClient, SchedulerProvider schedulerProvider, DriverModel driverModel,
                                  EldDataAccess eldDataAccess,
                                  AssignmentModel assignmentModel) {
        this.syncModuleClient = syncModuleClient;
        this.schedulerProvider = schedulerProvider;
        this.driverModel = driverModel;
        this.eldDataAccess = eldDataAccess;

        this.assignmentModel = assignmentModel;
    }

    @Override
    public void initialize() {
        // Clearing first makes a repeated initialize replace the feeds instead of running them
        // twice. clear, unlike dispose on a CompositeDisposable, leaves the container usable for
        // the adds below.
        dispose();

        disposables.add(feedRuleKitCache());
        disposables.add(feedEventsCache());
        disposables.add(feedOdometerSourceCache());
    }

    @Override
    public void dispose() {
        disposables.clear();
        timerDisposables.clear();
    }

    @Override
    public String getCachedStatusEventJson(String driverUserId) {
        // Null until feedEventsCache has loaded this driver, when the driver had no qualifying
        // events, or after eviction.
        return statusEventJsonCache.get(driverUserId);
    }

    @Override
    public String getCachedRuleKit(String driverUserId) {
        // feedRuleKitCache puts entries under the rule set id; the lookup returns null for any key
        // not present.
        return ruleKitCache.get(driverUserId);
    }

    @Override
    public String getCachedOdometerSource(String vehicleId) {
        return vehicleOdometerSourceCache.get(vehicleId);
    }

    @Override
    @WorkerThread
    public Observable<EldEvent> observeEldEventSaved() {
        // observeOn moves delivery to the io scheduler, so subscribers never run on the thread
        // that called registerEventSaved.
        return eldEventSubject.observeOn(schedulerProvider.io());
    }

    @Override
    @WorkerThread
    public Observable<EldEvent> observeNewestEldEventSaved() {
        // Keeps an event only when r.old is null or r.recent occurred strictly later. With old at
        // 10:00, a recent event at 09:59 or at 10:00 is dropped.
        return RxHelper.withHistoryFirst(observeEldEventSaved())
                .filter(r -> r.old == null ||
                        r.old.getWhenOccurred().before(r.recent.getWhenOccurred()))
                .map(r -> r.recent);
    }

    @Override
    public Observable<EldEvent> observeNewestEldEventSaved(String driverUserId, String eventType) {
        // A null driverUserId or eventType matches everything. These filters run after the recency
        // filter, which compares events of all drivers and types.
        return observeNewestEldEventSaved()
                .filter(e -> (driverUserId == null || e.getPersonId().equals(driverUserId)) &&
                        (eventType == null || e.getEventType().equals(eventType)));
    }

    @Override
    public Observable<EldEventDay> observeEldEventDaySaved() {
        return eldEventDaySubject.observeOn(schedulerProvider.io());
    }


    @Override
    public void registerEventSaved(EldEvent eldEvent) {
        // Also feeds observeRuleRelevantEventUpdates, so saving a rule-relevant event triggers,
        // after throttling, a reload for every driver.
        eldEventSubject.onNext(eldEvent);
    }

    @Override
    public void requestReevaluation(Core360User driverUser) {
        reevaluateSubject.onNext(driverUser);
    }

    @Override
    public void registerEventDaySaved(EldEventDay eldEventDay) {
        // This subject is read only through observeEldEventDaySaved and causes no reload.
        eldEventDaySubject.onNext(eldEventDay);
    }

    private Disposable feedEventsCache() {
        // Merges throttled driver triggers with explicit reevaluation requests; each emission
        // reloads one driver's events. An error from any lookup ends this subscription, and the
        // cache stops updating until initialize runs again.
        Observable<Core360User> latestEventSubject = Observable.merge(observeRuleRelevantTriggersForDrivers(),
                reevaluateSubject.observeOn(schedulerProvider.io()));

        // A statusChange event passes only when its status and flags are non-null; other
        // rule-relevant types pass unchecked. An empty filtered list completes the Maybe, so
        // neither the cache nor the trigger changes.
        return latestEventSubject
                .doOnNext(RxHelper::assertNonUi)
                // each time new data relevant for eld rules changed, trigger reevaluation
                .flatMapMaybe(u -> eldDataAccess.getEldEventsRulesEngineRelevant(u.getUserId())
                        .filter(r -> EldConstants.RULE_RELEVANT_EVENT_TYPES.contains(r.getEventType()))
                        .filter(r -> !r.isEventType("statusChange") ||(
                                r.getStatus() != null && r.getStatus().getFlags() != null))
                        .toList()
                        .filter(a -> a.size() > 0)
                        .map(a -> {
                            // get(0) cannot fail, since the list was filtered to at least one
                            // element.
                            log.debug("feedEventsCache {} has latestStatus to evaluate: {}"
                                    , a.size(), a.get(0).getStatus());
                            return GsonHelper.getDefaultGson().toJson(a);
                        })
                        .doOnSuccess(driverEvents -> {
                            // The put happens before the trigger, so a subscriber to
                            // observeDataLoadedTrigger can read the fresh JSON at once.
                            statusEventJsonCache.put(u.getUserId(), driverEvents);
                            log.debug("feedEventsCache data loaded to trigger evaluation for {}", u.getUserId());
                            dataLoadedTriggerSubject.onNext(u);
                        }))
                .subscribe(i -> {}, // do nothing
                        e -> log.error("feedEventsDataCache error: ", e));
    }

    /**
     * observing active rule set: into var cache, registers to all observable triggers
     *
     * @return the subscription of the feed
     */
    private Disposable feedRuleKitCache() {
        // Runs once per driver emission. A driver without a rule set completes empty and leaves
        // the cache as it is. An error ends the feed until initialize is called again.
        return observeRuleRelevantTriggersForDrivers()
                .flatMapMaybe(u -> eldDataAccess.mayActiveOrDefaultRuleSet(u.getUserId())
                        .doOnSuccess(ruleSet -> {
                            // Keyed by rule set id, so drivers sharing a rule set share one entry,
                            // which each reload overwrites.
                            String ret = ruleKitCache.put(ruleSet.getId() , ruleSet.getScript().getSrc());
                        }))
                .subscribe(i -> {}, // do nothing with ruleSet
                        e -> log.error("feedRuleKitCache error: ", e));
    }

    private Disposable feedOdometerSourceCache() {
        // ASSIGNMENT_DEBOUNCE is built with 2000, collapsing bursts of assignment changes before
        // the cache is touched.
        return assignmentModel.observeAssignmentDataChange()
                .compose(ASSIGNMENT_DEBOUNCE)
                .observeOn(schedulerProvider.io())
                .switchMap(a -> {
                    // switchMap drops vehicles still pending from a previous list when a new list
                    // arrives; null and empty lists add nothing.
                    if (CollectionHelper.nullOrEmpty(a)) {
                        return Observable.empty();
                    } else {
                        return Observable.fromIterable(a);
                    }
                })
                .map(v -> {
                    // A vehicle without a telematic connection yields null and is skipped by the
                    // check below.
                    String odometerSource = v.getTelematicConnection() != null ?
                            v.getTelematicConnection().optString("odometerSource")
                            : null;
                    if (!StringHelper.isNullOrEmpty(odometerSource)) {
                        vehicleOdometerSourceCache.put(v.getId(), odometerSource);
                    }
                    return v;
                })
                .subscribe(v -> {}, // do nothing
                        e -> log.error("feedOdometerSourceCache error: ", e));
    }

    /**
     * @return never completes, emits the drivers on each change notification, throttled to 1000ms
     */
    @Override
    @WorkerThread
    public Observable<Core360User> observeRuleRelevantTriggersForDrivers() {
        // each time new data relevant for eld rules changed, trigger reevaluation
        return Observable.merge(
                observeEldEventSyncUpdates(),
                observeRuleRelevantEventUpdates(),
                Observable.just(true)
                        .subscribeOn(schedulerProvider.io())
                // when loading and persisting event data it trigger a lot of storage update in a short time slot
                // we have to make sure this doesn't generate to many updates
        )
                .throttleLast(1000, TimeUnit.MILLISECONDS)
                .switchMap(s -> driverModel.observeDriversData())
                .toFlowable(BackpressureStrategy.LATEST)
                .toObservable()
                .flatMap(d -> Observable.fromIterable(d.getDrivers()));
    }

    /**
     * observe when a new data chunk of eld events has loaded from api
     *
     * @return the flag whether new data has been loaded
     */
    @WorkerThread
    private Observable<Boolean> observeEldEventSyncUpdates() {
        // Syncs that changed nothing are ignored, so a no-op poll causes no reload.
        return syncModuleClient.observeSyncingStatus(Core360DataSource.DATA_NAME_CORE_360_ELDEVENT)
                // only syncs that updated data
                .filter(s -> s.getCountUpdates() > 0)
                .map(s -> true);
    }

    /**
     * observe when a rule relevant eld event has been saved
     *
     * @return the flag whether new data has been added
     */
    @WorkerThread
    private Observable<Boolean> observeRuleRelevantEventUpdates() {
        // Uses the same event type set as feedEventsCache, so only events the rules engine reads
        // cause a trigger.
        return observeEldEventSaved()
                .filter(r -> EldConstants.RULE_RELEVANT_EVENT_TYPES.contains(r.getEventType()))
                .map(h -> true)
                ;
    }
    
    /**
     * observe when a new data chunk of vehicle data has loaded from api
     *
     * @return the flag whether new data has been loaded
     */
    @WorkerThread
    private Observable<Boolean> observeVehicleDataSyncUpdates() {
        // Same pattern as observeEldEventSyncUpdates, for the vehicle data source.
        return syncModuleClient.observeSyncingStatus(Core360DataSource.DATA_NAME_CORE_360_VEHICLE)
                // only syncs that updated data
                .filter(s -> s.getCountUpdates() > 0)
                .map(s -> true);
    }

    @Override
    @WorkerThread
    public Observable<Core360User> observeDataLoadedTrigger() {
        // Emits each driver after its event JSON is stored, delivered on the io scheduler.
        return dataLoadedTriggerSubject
                .observeOn(schedulerProvider.io());
    }


    @Override
    public void requestReevaluationWithDelay(Core360User driverUser, long delayMillis) {
        // Clearing first cancels any pending delay, so only the last call fires. For example,
        // requesting 5000 ms and then, 1 s later, 2000 ms fires once, about 3 s after the first
        // call.
        timerDisposables.clear();

        // Single.timer runs on the computation scheduler by default; feedEventsCache moves the
        // request back to io.
        timerDisposables.add(Single.timer(delayMillis, TimeUnit.MILLISECONDS)
                .subscribe(l -> reevaluateSubject.onNext(driverUser)
                        , e -> log.error("requestReevaluation with delay error: ", e)));
    }
}
