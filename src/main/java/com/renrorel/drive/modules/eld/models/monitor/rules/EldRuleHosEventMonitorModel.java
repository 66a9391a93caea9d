/*
 * Turns the HOS events of each non-forced rule evaluation into per-driver timers. When a timer
 * fires, it checks the event's condition flags against the driver's latest status change and saves
 * an ELD event of that type for the driver. When the saved event is a big-day event, it also marks
 * recent elapsed-shift violations as replaced. scheduleHosEvent keeps one CompositeDisposable per
 * user, so each new evaluation cancels the previous evaluation's timers. dispose cancels
 * everything, and initialize can then run again.
 */
package com.renrorel.drive.modules.eld.models.monitor.rules;

import android.app.Application;

import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.lib.helper.DisposableModel;
import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.HosEvent;
import com.renrorel.drive.modules.eld.data.monitor.EldRuleEvaluationOutput;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataChangeModel;
import com.renrorel.drive.modules.eld.models.EldEventBuilderModel;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldRuleHosEventMonitorModel implements DisposableModel {
    public static final String PACKAGE_NAME = EldRuleHosEventMonitorModel.class.getName();
    private static final Logger log = LoggerFactory.getLogger(EldRuleHosEventMonitorModel.class);
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Keyed by user id; each value holds the pending timers from that driver's latest evaluation
     * and is reused across evaluations rather than replaced.
     */
    private HashMap<String, CompositeDisposable> hosEventDisposableMap = new HashMap<>();
    private final Application context;
    private final EldRuleMonitorModel eldRuleMonitorModel;
    private final EldDataAccess eldDataAccess;
    private final EldDataChangeModel eldDataChangeModel;
    private final EldEventBuilderModel eventBuilderModel;
    private final SchedulerProvider scheduler;
    private final DriverModel driverModel;
    private final CardModel cardModel;
    private final ResourceResolverModel resResolver;

    public EldRuleHosEventMonitorModel(Application context, EldRuleMonitorModel eldRuleMonitorModel, EldEventBuilderModel eventBuilderModel, DriverModel driverModel, EldDataChangeModel eldDataChangeModel, CardModel cardModel, EldDataAccess eldDataAccess, ResourceResolverModel resResolver, SchedulerProvider scheduler) {
        this.context = context;
        this.eldRuleMonitorModel = eldRuleMonitorModel;
        this.eventBuilderModel = eventBuilderModel;
        this.driverModel = driverModel;
        this.eldDataChangeModel = eldDataChangeModel;
        this.cardModel = cardModel;
        this.eldDataAccess = eldDataAccess;
        this.scheduler = scheduler;
        this.resResolver = resResolver;
    }

    @Override
    public void initialize() {
        log.debug("RuleHosEventMonitor initialize");
        disposables.clear();
        // Forced outputs are skipped, so no timers come from them; EldRuleMonitorModelImpl marks
        // an output forced on request and for any evaluation within five minutes of sign-in. The
        // clear above keeps a repeated initialize from doubling subscriptions.
        disposables.add(this.eldRuleMonitorModel.observeRuleEvaluation().filter(output -> !output.isForcedEvaluation()).subscribe(this::scheduleHosEvent, e -> log.error("observeEldEventSaved error: ", e)));
        disposables.add(driverModel.observeSignedOutDrivers()
                .doOnNext(RxHelper::assertNonUi)
                .subscribe(coreUsers -> CollectionHelper.each(coreUsers, coreUser -> {
                    // Removes only the cards keyed by this class name plus the signed-out driver's
                    // user id.
                    cardModel.removeAllCards(PACKAGE_NAME + coreUser.getUserId());
                })));
    }

    private void scheduleHosEvent(EldRuleEvaluationOutput output) {
        ArrayList<HosEvent> hosEvents = output.getRuleResult().getHosEvents();
        String userId = output.getDriver().getUserId();
        // clear, not dispose, cancels the previous evaluation's timers but keeps the container
        // usable, so only the latest output's HOS events stay pending for this user.
        CompositeDisposable disposable = hosEventDisposableMap.get(userId) != null ? hosEventDisposableMap.get(userId) : new CompositeDisposable();
        disposable.clear();
        CollectionHelper.each(hosEvents, event -> disposable.add(startHosEventTimer(event, output.getDriver())));
        hosEventDisposableMap.put(userId, disposable);
    }

    private Disposable startHosEventTimer(HosEvent event, Core360User driver) {
        log.debug("startHosEventTimer event {}, driver {}, delay {}", event, driver.getUserId(), event.getDelay());

        // The delay is in milliseconds and counts from this call; if the condition check completes
        // empty, the chain stops and nothing is saved, and any error is only logged.
        return Single.timer(event.getDelay(), TimeUnit.MILLISECONDS)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.io())
                .doOnSuccess(trigger -> {
                    log.debug("hosEventTimer triggered event {}, driver {}", event.getEventType(), driver.getUserId());
                })
                .flatMapMaybe(i -> {
                    //This is to check any condition to generate the event, some time we want to generate one event only
                    //when a condition has been met.
                    return checkHosEventCondition(event, driver);
                })
                .<EldEvent>flatMap(trigger -> {
                    //generate the event
                    return eventBuilderModel
                            .saveEldEventForDriverWithBuilderAction(driver, event.getEventType(), "auto", null,
                                    builder -> {
                                        // A null whenOccurred keeps the builder's own timestamp;
                                        // otherwise the saved event is dated to the HOS event's
                                        // time, not to when the timer fired.
                                        if (event.getWhenOccurred() == null) return;
                                        builder.setWhenOccurred(event.getWhenOccurred());
                                    }).toMaybe();
                })
                .flatMapObservable(
                        createdEvent -> {
                            log.debug("hosEventTimer created event: {} for driver: {}", event.getEventType(), driver.getName());
                            // Only a created "hosBigDayApplied" event leads to further work; other
                            // types end with an empty Observable.
                            if (createdEvent.isEventType("hosBigDayApplied")) {
                                return searchDeactivateShiftViolationEvent(driver, createdEvent.getWhenOccurred());
                            } else {
                                //Do nothing for other events
                                return Observable.empty();
                            }
                        })
                .subscribe(i -> {
                }, e -> log.error("startHosEventTimer: ", e));

    }

    private Maybe<HosEvent> checkHosEventCondition(HosEvent event, Core360User driver) {
        // With no condition flags the event passes through. Otherwise all flags must be present:
        // flags {A,B} pass a status holding {A,B,C} but not {A}, and without any latest status
        // change the Maybe is empty.
        if (CollectionHelper.nullOrEmpty(event.getEventConditionFlags())) return Maybe.just(event);
        return eldDataAccess.mayLatestStatusChangeEvent(driver)
                .filter(eldEvent -> eldEvent.getStatus().getFlags().containsAll(event.getEventConditionFlags()))
                .map(eldEvent -> event);
    }

    private Observable<EldEvent> searchDeactivateShiftViolationEvent(Core360User driver, Date whenOccurred) {
        // 1000 * 60 * 60 * 2 = 7,200,000 ms, so an event at 14:00 searches hosViolation events
        // from 12:00 to 14:00.
        long rangeAgo = 1000 * 60 * 60 * 2;
        long twoHoursAgo = whenOccurred.getTime() - rangeAgo;

        return eldDataAccess.getEldEventsInDateRange(driver, new Date(twoHoursAgo), whenOccurred, "hosViolation")
                .filter(eldEvent -> "violationElapsedShift".equals(eldEvent.getHosViolation().getViolationId()))
                .doOnNext(eldEvent -> eldDataAccess.saveRecordStatus(eldEvent, "replaced"));
    }

    @Override
    public void dispose() {
        // clear keeps this container reusable for a later initialize, while the per-user
        // containers are disposed and the map emptied.
        disposables.clear();

        for (CompositeDisposable disposable : hosEventDisposableMap.values()) {
            disposable.dispose();
        }

        hosEventDisposableMap.clear();
        log.debug("rule hos event monitor stopped.");
    }
}
