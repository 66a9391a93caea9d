/*
 * Runs rule evaluations per driver, caches the latest output in a 10-entry LRU cache keyed by user
 * id, and publishes each output on a PublishSubject. Evaluations are triggered by the data-loaded
 * trigger from EldDataChangeModel, limited to one per driver every 3000 ms. After each evaluation,
 * a per-driver timer requests the next reevaluation once the smallest positive burndown runs out.
 * A separate poll checks each account driver's active ruleset every five seconds and shows or
 * removes a ruleset availability card. startMonitor calls stopMonitor first, so restarting drops
 * earlier subscriptions, timers and cached outputs before subscribing again.
 */
package com.renrorel.drive.modules.eld.models.monitor.rules;

import android.app.PendingIntent;
import android.support.v4.util.LruCache;

import com.renrorel.drive.R;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.cards.CardImpl;
import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.datasync.SyncModuleClient;
import com.renrorel.drive.modules.eld.data.EldRuleResult;
import com.renrorel.drive.modules.eld.data.monitor.EldRuleEvaluationOutput;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataChangeModel;
import com.renrorel.drive.modules.eld.models.EldModelImpl;
import com.renrorel.drive.modules.eld.models.rules.EldRuleModel;
import com.renrorel.drive.modules.push.PushObservable;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.system.ScreenModel;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.datasync.Core360DataSource;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldRuleMonitorModelImpl implements EldRuleMonitorModel {
    private static final Logger log = LoggerFactory.getLogger(EldRuleMonitorModelImpl.class);

    /**
     * Outputs produced within this window after sign-in are marked forced, which keeps the HOS
     * event monitor from scheduling from them.
     */
    private static final long DEFAULT_SIGN_IN_DELAY_DURATION = 1000L * 60 * 5; // 5 min delay from sign in
    private static final long DEFAULT_SIGN_IN_DELAY_REEVALUATE_DURATION = 1000L * 20; //reevaluate every 20 seconds
    /**
     * Used as the reevaluation delay when no burndown has a smaller positive remaining value.
     */
    private static final long DEFAULT_REEVALUATE_DURATION = 10 * 60 * 1000; //10 minutes in ms
    /**
     * Always added to the chosen delay, so a timer never fires sooner than five seconds.
     */
    private static final long MINMUM_REEVALUATE_DURATION = 5 * 1000; //5 seconds in ms
    /**
     * Minimum gap in ms between data-loaded-triggered evaluations for one driver.
     */
    private static final int RULESET_CHANGE_TIME_LIMIT = 3000;

    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Written at the start of every getRuleEvaluationOutput(user, rulesetId, isForced) call,
     * including forced ones, before the evaluation itself runs.
     */
    private HashMap<String, Long> lastRulesetEvaluatedTimestamp = new HashMap<>();

    private final SyncModuleClient syncModuleClient;
    private final DriverModel driverModel;
    private final AccountModel accountModel;
    private final CardModel cardModel;
    private final ScreenModel screenModel;
    private final ResourceResolverModel resResolver;
    private final PushObservable pushObservable;
    private final SchedulerProvider schedulerProvider;
    private final UserModel userModel;
    private final EldDataAccess eldDataAccess;
    private final EldRuleModel eldRuleModel;
    private final EldDataChangeModel eldDataChangeModel;

    /**
     * Polling period for ruleset checks; the first check waits the fixed 5000 ms in
     * prepareObserveRuleSetChanges.
     */
    private long TIME_RULESET_CHANGES_CHECK_MS = 5 * 1000;

    /**
     * One container per user id, holding at most the current reevaluation timer.
     */
    private HashMap<String, CompositeDisposable> timerDisposablesMap = new HashMap<>();

    private final LruCache<String, EldRuleEvaluationOutput> evaluationOutputLruCache = new LruCache<>(10);

    /**
     * A PublishSubject keeps no past value, so a subscriber only sees outputs published after it
     * subscribes.
     */
    private final PublishSubject<EldRuleEvaluationOutput> evaluationSubject = PublishSubject.create();

    public EldRuleMonitorModelImpl(SyncModuleClient syncModuleClient, DriverModel driverModel, AccountModel accountModel,
                                   CardModel cardModel, ScreenModel screenModel, ResourceResolverModel resResolver,
                                   PushObservable pushObservable, SchedulerProvider schedulerProvider, UserModel userModel,
                                   EldDataAccess eldDataAccess, EldRuleModel eldRuleModel,
                                   EldDataChangeModel eldDataChangeModel) {
        this.syncModuleClient = syncModuleClient;
        this.driverModel = driverModel;
        this.accountModel = accountModel;
        this.cardModel = cardModel;
        this.screenModel = screenModel;
        this.resResolver = resResolver;
        this.pushObservable = pushObservable;
        this.schedulerProvider = schedulerProvider;
        this.userModel = userModel;
        this.eldDataAccess = eldDataAccess;
        this.eldRuleModel = eldRuleModel;
        this.eldDataChangeModel = eldDataChangeModel;

        // This subscription lives in disposables, so the stopMonitor at the start of startMonitor
        // drops it, and startMonitor then adds it again.
        removeCacheWhenDriverSignout();
    }

    /**
     * Observe sync status updates and only call trigger when actual updates are found.
     *
     * @return {@link Observable} trigger.
     */
    private Observable<Boolean> observeSyncUpdates() {
        // Statuses with zero updates are dropped, and the rest become a plain true trigger.
        return syncModuleClient.observeSyncingStatus(Core360DataSource.DATA_NAME_CORE_360_ELDEVENT)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.io())
                .filter(status -> status.getCountUpdates() > 0)
                .map(status -> true);
    }

    private void startEvaluationUpdates() {
        // do an eld evaluation only when no evaluation was run for the driver within the last RULESET_CHANGE_TIME_LIMIT ms
        disposables.add(RxHelper.hotErrorSafe(log, "StartEldRuleEvaluation",
                () -> eldDataChangeModel.observeDataLoadedTrigger()
                        .filter(driver -> {
                            // A driver with no entry counts as last evaluated at 0, so the first
                            // trigger passes. With a last evaluation at 10,000 ms, a trigger at
                            // 12,500 is dropped (2,500 is not above 3000) and one at 13,100
                            // passes.
                            long lastTime = lastRulesetEvaluatedTimestamp.containsKey(driver.getUserId()) ? lastRulesetEvaluatedTimestamp.get(driver.getUserId()) : 0;
                            return (System.currentTimeMillis() - lastTime) > RULESET_CHANGE_TIME_LIMIT;
                        })
                        .flatMapSingle(this::evaluateOutput))
                .subscribe((o) -> {
                }, (e) -> {
                    log.error("startEvaluationUpdates rule evaluation error: {}", e);
                }));
    }

    private void startMonitorRuleSetChanges() {
        // switchMap cancels a still-running account lookup when the next poll tick arrives.
        disposables.add(prepareObserveRuleSetChanges()
                .switchMap(x -> accountModel.getAccounts())
                .flatMap(a -> Observable.fromIterable(driverModel.getDriverIds(a)))
                .flatMapMaybe(userId -> userModel.mayUserFromCurrentAccount(userId))
                .flatMapMaybe(driver -> eldDataAccess.mayActiveRuleSet(driver.getUserId())
                        .observeOn(schedulerProvider.ui())
                        .doOnComplete(() -> showRulesetAvailabilityCard(driver, false))
                        .map(rs -> {
                            // Stamps every status with the ruleset's id before the availability
                            // check.
                            CollectionHelper.each(rs.getStatuses(), s -> s.setRulesetId(rs.getId()));
                            // The card is removed when the driver's ruleset ids contain the active
                            // ruleset id, and shown otherwise.
                            showRulesetAvailabilityCard(driver, driver.getRuleSetIds().contains(rs.getId()));
                            return rs;
                        }))
                .subscribe(x -> {
                }, e -> log.error("observeRulesetChanges error: ", e)));
    }

    private Single<EldRuleEvaluationOutput> evaluateOutput(Core360User user) {
        log.info("Starting a Rule Evaluation for: {}", user.getUserId());

        // When neither an active nor a default ruleset exists, the Maybe is empty, the warning is
        // logged, and the Single from flatMapSingle fails with NoSuchElementException.
        return eldDataAccess.mayActiveOrDefaultRuleSet(user)
                .doOnSuccess(RxHelper::assertNonUi)
                .doOnComplete(() -> log.warn("No default ruleset found for '{}'", user))
                .flatMapSingle(rs -> getRuleEvaluationOutput(user, rs.getId(), false));
    }

    @Override
    public Single<EldRuleEvaluationOutput> getRuleEvaluationOutput(final Core360User user, final String rulesetId, final boolean isForced) {
        // A single Date is passed to the evaluation and stored in the output, so both carry the
        // same time.
        Date time = new Date();
        lastRulesetEvaluatedTimestamp.put(user.getUserId(), System.currentTimeMillis());

        return eldRuleModel.evaluate(user.getUserId(), rulesetId, time)
                .map(eldRuleResult -> new EldRuleEvaluationOutput(user, eldRuleResult, time, isForced))
                .doOnSuccess(output -> {
                    log.debug("Rules Evaluated for driver: {}, result: {}", output.getDriver().getUserId(), output.getRuleResult().toString());

                    // Example: signed in at 12:00:00 and evaluated at 12:03:00 falls before
                    // 12:05:00, so the output is marked forced and another evaluation is requested
                    // 20 seconds later; from 12:05:00 on, outputs are no longer marked.
                    if (user.getWhenSignedIn() == null //when signed in is null or signed in less than DEFAULT_SIGN_IN_DELAY_DURATION ms ago
                            || new Date().before(new Date(user.getWhenSignedIn().getTime() + DEFAULT_SIGN_IN_DELAY_DURATION))) {
                        log.debug("getRuleEvaluationOutput detected proximity to sign in, limiting output to calculations only");
                        output.setForcedEvaluation(true);
                        //reevaluate until the delay is passed
                        eldDataChangeModel.requestReevaluationWithDelay(user, DEFAULT_SIGN_IN_DELAY_REEVALUATE_DURATION/*every 20 seconds*/);
                    }

                    // Forced or not, the output is cached first, then published, then used to
                    // reset the timer, so subscribers reading the cache see this output.
                    evaluationOutputLruCache.put(output.getDriver().getUserId(), output);
                    evaluationSubject.onNext(output);
                    scheduleReevaluate(output.getRuleResult(), user);
                });
    }

    private void scheduleReevaluate(EldRuleResult result, Core360User user) {
        // Copying the burndowns lets overall be added without changing the result's own list.
        List<EldRuleResult.Burndown> calc = new ArrayList<>(result.getBurndowns());

        if(calc != null && result.overall != null) {
            calc.add(result.overall);
        }

        // Picks the smallest positive remaining value below the default, treated as ms. For
        // remaining values 240,000, 0 and 900,000 the result is 240,000; 5,000 is then added,
        // giving a 245,000 ms timer. With no positive value under 600,000, the timer is 605,000
        // ms.
        long time = CollectionHelper.reduce(calc, (burndown, acc) -> {
            if(burndown.remaining < acc && burndown.remaining > 0) return burndown.remaining;
            return acc;
        }, DEFAULT_REEVALUATE_DURATION);

        time += MINMUM_REEVALUATE_DURATION;

        log.debug("scheduleReevaluate remaining: {} secs" , time/1000);

        long remaining = time;
        String userId = user.getUserId();
        // Clearing the reused container cancels the previous timer, so each driver has one pending
        // reevaluation at a time.
        CompositeDisposable disposable = timerDisposablesMap.get(userId) != null ? timerDisposablesMap.get(userId) : new CompositeDisposable();
        disposable.clear();
        disposable.add(Single.timer(remaining, TimeUnit.MILLISECONDS)
                .subscribeOn(schedulerProvider.io())
                .doOnSuccess(RxHelper::assertNonUi)
                .subscribe(i -> {
                    eldDataChangeModel.requestReevaluation(user);
                }, e -> log.error("startViolationTimer: ", e)));

        timerDisposablesMap.put(userId, disposable);
    }

    @Override
    public Observable<EldRuleEvaluationOutput> observeStaticUpdates(final Core360User user) {
        //first we request an evaluation to make sure client is up to date
        eldDataChangeModel.requestReevaluation(user);

        // The immediate true gives subscribers a first value without waiting, and throttleLast
        // keeps only the last trigger in each 1000 ms window. Each trigger reads the cached output
        // through getRuleEvaluationOutput(user), which only evaluates when the cache has no entry
        // for the user.
        return Observable.merge(observeSyncUpdates(), Observable.just(true),
                observeRuleEvaluation()
                        .filter(output -> user.getUserId().equals(output.getDriver().getUserId()))
        )
                .throttleLast(1000, TimeUnit.MILLISECONDS)
                .observeOn(schedulerProvider.io())
                .doOnNext(o -> log.info("observeStaticUpdates trigger received"))
                .toFlowable(BackpressureStrategy.LATEST)
                .flatMapSingle(result -> this.getRuleEvaluationOutput(user))
                .toObservable()
                .doOnNext(RxHelper::assertNonUi);
    }

    @Override
    public Observable<EldRuleEvaluationOutput> observeDynamicUpdates(final Core360User user, final long pollingSeconds) {
        log.trace("observeDynamicUpdates called for driver {}", user);

        // The first tick comes at once, and then one comes every pollingSeconds; each tick reads
        // the cached output, while published outputs for this user are merged in as they arrive.
        return Observable.interval(0, pollingSeconds, TimeUnit.SECONDS)
                .observeOn(schedulerProvider.io())
                .flatMap(x -> getRuleEvaluationOutput(user).toObservable())
                .mergeWith(observeRuleEvaluation()
                        .filter(output -> user.getUserId().equals(output.getDriver().getUserId()))
                        .observeOn(schedulerProvider.io()));
    }

    public void removeCacheWhenDriverSignout(){
        disposables.add(driverModel.observeSignedOutDrivers().subscribe(coreUsers -> {
            CollectionHelper.each(coreUsers, driver -> {
                log.debug("removeCacheWhenDriverSignOut for driver: {}", driver.getUserId());
                // Removing the entry makes the next getRuleEvaluationOutput(user) for this driver
                // evaluate again.
                evaluationOutputLruCache.remove(driver.getUserId());
            });
        }));
    }

    @Override
    public Single<EldRuleEvaluationOutput> getRuleEvaluationOutput(final Core360User user) {
        //read cached items when possible
        EldRuleEvaluationOutput output = evaluationOutputLruCache.get(user.getUserId());

        if (output == null) {
            //Synchronize access, to prevent multiple evaluations during startup.
            synchronized (this) {
                // Second check (locked)
                output = evaluationOutputLruCache.get(user.getUserId());

                // Generate if is needed, this happens if there was no cached output.
                if (output == null) {
                    output = evaluateOutput(user)
                            // synchronize on read, when there are multiple accesses to the output and
                            // cache does not exists on the second hit, we want to block second call
                            // until first call is finished with calculation.
                            .blockingGet();
                }
            }
        }

        return Single.just(output);
    }

    @Override
    public Observable<EldRuleEvaluationOutput> observeRuleEvaluation() {
        // Subscribers receive outputs on the io scheduler rather than on the publishing thread.
        return evaluationSubject.observeOn(schedulerProvider.io());
    }

    @Override
    public void startMonitor() {
        // Calling stopMonitor first keeps a repeated startMonitor from stacking duplicate
        // subscriptions.
        stopMonitor();
        log.info("Start Eld Rule Monitor Model");

        removeCacheWhenDriverSignout();
        startEvaluationUpdates();
        startMonitorRuleSetChanges();
    }

    @Override
    public void stopMonitor() {
        log.info("Stop Eld Rule Monitor Model");
        // clear leaves the container reusable for the next startMonitor.
        disposables.clear();

        for(CompositeDisposable disposable : timerDisposablesMap.values()) {
            disposable.dispose();
        }

        timerDisposablesMap.clear();

        // Emptying the cache forces fresh evaluations after a restart.
        evaluationOutputLruCache.evictAll();
    }

    private Observable<Long> prepareObserveRuleSetChanges() {
        return Observable.interval(5 * 1000, TIME_RULESET_CHANGES_CHECK_MS, TimeUnit.MILLISECONDS)
                .subscribeOn(schedulerProvider.io());
    }

    @Override
    public void showRulesetAvailabilityCard(Core360User driver, Boolean isRulesetActiveFromAPI) {
        // Does nothing without a card model or when the driver has ELD disabled.
        if (cardModel == null || !driver.isEldEnabled()) {
            return;
        }

        // The driver id's hash is added to the base id so each driver gets a separate card; the
        // int sum wraps on overflow.
        int id = EldModelImpl.CARD_ELD_INVALID_RULESET_ID + driver.getId().hashCode();
        String packageName = EldModelImpl.PACKAGE_NAME;

        if (isRulesetActiveFromAPI) {
            // Cards are only added or removed when their display state differs, so repeated polls
            // do not duplicate or re-remove them.
            if (cardModel.isInDisplay(packageName, id)) {
                cardModel.removeCard(packageName, id);
            }
        } else {
            if (!cardModel.isInDisplay(packageName, id)) {
                PendingIntent intent = screenModel.createEldRulesAvailabilityScreenPendingIntent(driver, id);
                CardImpl.CardBuilder builder = CardImpl.CardBuilder.init(packageName, id, resResolver.getString(R.string.card_eld_ruleset_changed_title))
                        .setSource(resResolver.getString(R.string.eld_card_source))
                        .setSubtitle(resResolver.getString(R.string.card_eld_uncertified_subtitle, driver.getName()))
                        .setPriority(0)
                        .setText(resResolver.getString(R.string.card_eld_ruleset_change_text))
                        .setColor(-17613)
                        .setShowPopup(false)
                        .setIntentClick(intent);

                cardModel.displayCard(builder.build());
            }
        }
    }
}
