/*
 * Drives the rules-availability detail screen for one driver. It loads the driver, fills a
 * rule-set spinner and selects the driver's current rule set. It also shows when the driver's
 * latest genuine status change happened, with a running total of the time since then that updates
 * every minute. The driver fetched in loadRules(Context, String) is cached in a field that
 * changeRuleSet, both submit methods and getDefaultRuleset read, so those calls depend on that
 * fetch having delivered. Every stream does its reads on the io or computation scheduler and
 * touches the view on the ui scheduler.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import android.content.Context;
import android.util.Pair;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldRuleSet;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldModel;
import com.renrorel.drive.modules.eld.models.EldStatusHelper;
import com.renrorel.drive.modules.eld.mvp.views.EldRulesAvailabilityDetailView;
import com.renrorel.drive.modules.shared.mvp.presenters.LoadingPresenter;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.UserModel;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldRulesAvailabilityDetailPresenter extends LoadingPresenter<EldRulesAvailabilityDetailView> {

    private static final Logger log = LoggerFactory.getLogger(EldRulesAvailabilityDetailPresenter.class);

    private final EldDataAccess eldDataAccess;
    private final UserModel userModel;
    private final AccountModel accountModel;
    private final EldModel eldModel;

    /**
     * Ticker behind the elapsed-time display, kept in a field so that a new start time can cancel
     * the ticker already running.
     */
    private Disposable dispoUpdateTotalTime;
    private final EldStatusHelper eldStatusHelper;

    /**
     * Set when the user fetch in loadRules(Context, String) succeeds and null before that.
     */
    private Core360User driver;

    public EldRulesAvailabilityDetailPresenter(DriveAppComponent component) {
        super(component);
        eldDataAccess = component.eldDataAccess();
        userModel = component.userModel();
        accountModel = component.accountModel();
        eldModel = component.eldModel();
        eldStatusHelper = component.eldStatusHelper();
    }

    /**
     * Passes only real status changes: a non-fake statusChange event that has a status id and a
     * previous status with a different id. For example, previous id X followed by current id X is
     * skipped, while X followed by Y is kept.
     */
    private boolean filterStatusChangeEventForSinceTimeDisplay(EldEvent eldEvent) {
        return eldEvent.isEventType("statusChange") && !eldEvent.isFake()
                && eldEvent.getStatusId() != null && eldEvent.getStatus().getPreviousStatus() != null
                && !eldEvent.getStatusId().equals(eldEvent.getStatus().getPreviousStatus().getId());
    }


    public void loadRules(Context context, String userId) {
        // Two independent loads start here: the user fetch, which also fills the spinner through
        // loadRules(Core360User), and the status-change stream below.
        disposables.add(userModel.getUser(accountModel.getCurrentAccountLegacy(), userId)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe(driver -> {
                    this.driver = driver;
                    loadRules(this.driver);
                    getView().displayDriverInfo(driver);
                }, e -> log.error("get user error", e)));


        // take(1) ends the stream after the first event that passes the filter, so only that
        // event's time and status are shown; the ELD timezone is paired with it for formatting.
        disposables.add(eldDataAccess
                .getEldEventsRulesEngineRelevant(userId)
                .subscribeOn(scheduler.io())
                .filter(this::filterStatusChangeEventForSinceTimeDisplay)
                .take(1)
                .flatMapSingle(eldEvent -> eldDataAccess.getEldTimezone(userId).map(tz -> new Pair<>(eldEvent, tz)))
                .observeOn(scheduler.ui())
                .doOnNext(p -> {
                    // updateTotalTime disposes any ticker already running, so only one ticker
                    // counts at a time, even when it is called again below.
                    updateTotalTime(context, p.first.getWhenOccurred().getTime());
                })
                .subscribe(p -> {

                    EldEvent eldEvent = p.first;
                    TimeZone timeZone = p.second;

                    // getDisplayName(false, SHORT) returns the zone's short standard-time name
                    // even while daylight time is in effect.
                    getView().displaySinceTime(DateHelper.toDateTimeString(eldEvent.getWhenOccurred(), timeZone) + " " + timeZone.getDisplayName(false, TimeZone.SHORT));
                    updateTotalTime(context, eldEvent.getWhenOccurred().getTime());

                    // A null status leaves the current-status display unchanged.
                    if (eldEvent.getStatus() != null) {
                        getView().displayCurrentStatus(eldEvent.getStatus().getName());
                    }
                }, e -> log.error("error retrieving last status change: ", e)));
    }

    /**
     * Shows the time elapsed since whenOccurred at once (through startWith(0L)) and then again
     * every minute. For example, an event 5,400,000 ms ago is formatted as 1 hour 30 minutes and
     * then as 1 hour 31 minutes at the next tick.
     */
    private void updateTotalTime(Context context, long whenOccurred) {
        if (dispoUpdateTotalTime != null) {
            dispoUpdateTotalTime.dispose();
        }

        dispoUpdateTotalTime = Observable
                .interval(1, TimeUnit.MINUTES)
                .startWith(0L)
                .subscribeOn(scheduler.computation())
                .map(x -> System.currentTimeMillis() - whenOccurred)
                .observeOn(scheduler.ui())
                .subscribe(diff -> {
                    // A negative difference occurs when the device clock is behind the event time;
                    // it is logged but still passed to the formatter.
                    if (diff < 0) {
                        log.warn("total time spent in last staus is negative probabaly the time settings in the tablet is wrong or the whenOccured recored in the event is wrong");
                    }
                    getView().displayTotalTime(DateHelper.formatDurationHoursMinutes(context, diff));
                }, e -> log.error("updateTotalTime error.", e));
        // Added to the shared disposables so the ticker is cleared together with the screen's
        // other loads.
        disposables.add(dispoUpdateTotalTime);
    }

    private static class RuleResult {
        List<EldRuleSet> ruleSetList;
        String ruleId;

        RuleResult(List<EldRuleSet> ruleSetList, String ruleId) {
            this.ruleSetList = ruleSetList;
            this.ruleId = ruleId;
        }
    }

    /**
     * Looks up each of the driver's rule set ids and skips any id whose lookup is empty; a driver
     * with no ids yields an empty list. zip waits for both the list and the current id before the
     * view is touched.
     */
    public void loadRules(Core360User driver) {

        Single<List<EldRuleSet>> observableList = Observable.just(driver)
                .map(u -> u.getRuleSetIds())
                .flatMapIterable(x -> x)
                .flatMap(id -> eldDataAccess.mayRuleSet(id).toObservable())
                .toList();

        // An empty Maybe yields an empty string, so a driver without a current rule set still
        // gets the spinner filled, with no rule set selected.
        Single<String> observableSelectedRule = eldModel.mayCurrentRuleSetId(driver).toSingle("");


        disposables.add(Single
                .zip(
                        observableList,
                        observableSelectedRule,
                        (list, id) -> new RuleResult(list, id.isEmpty() ? null : id)
                )
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe(result -> {
                    log.trace("coming to result, thread name: {}", Thread.currentThread().getName());
                    getView().updateSpinnerRules(result.ruleSetList);
                    // The empty-string fallback was mapped to null above, so no rule set is
                    // selected in that case.
                    if (result.ruleId != null) {
                        getView().selectRuleSetId(result.ruleId, true);
                    }
                }, e -> log.error("get rulesets error", e))
        );
    }

    public void changeRuleSet(EldRuleSet eldRuleSet) {
        eldModel.changeRuleSet(eldRuleSet, driver);

    }

    public void submitAdverseDrivingConditionEvent(String note) {
        // The created event is ignored and failures are only logged, so the caller gets no result
        // either way.
        actionDisposables.add(eldModel.submitEldEventForDriver(driver, "adverseConditions", null, "driver", note)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.io())
                .subscribe(eldEvent -> {

                }, e -> log.error("Create Adverse Driving Conditions EldEvent error: {}", e)));
    }

    public void submitBigDayElectedEvent() {
        actionDisposables.add(eldModel.submitEldEventForDriver(driver, "hosBigDayElected", null, "driver", null)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.io())
                .subscribe(eldBigDayElectedEvent -> {

                }, e -> log.error("Create Adverse Driving Conditions EldEvent error: {}", e)));
    }


    /**
     * When the driver has no current rule set, the Maybe completes without calling the view, and
     * the selection stays as it was.
     */
    public void retrieveCurrentRuleSetId(String userId) {
        disposables.add(userModel.getUser(accountModel.getCurrentAccountLegacy(), userId).subscribeOn(scheduler.io())
                .flatMap(user -> eldModel.mayCurrentRuleSetId(user))
                .observeOn(scheduler.ui())
                .subscribe(ruleSetId -> getView().selectRuleSetId(ruleSetId, true), e -> log.error("get user error", e)));
    }

    public EldRuleSet getDefaultRuleset() {
        // blockingGet waits on the calling thread until the lookup finishes, and it returns null
        // when the Maybe is empty.
        return eldDataAccess.mayDefaultRuleSet(driver).blockingGet();
    }
}
