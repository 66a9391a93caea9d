/*
 * Watches rule-evaluation results for the primary driver and, for each HOS violation in the latest
 * result, starts a timer that runs for the violation's remaining time. When a timer fires and the
 * driver's latest status still meets the violation condition, it saves an "hosViolation" event and
 * shows a card that opens the rules availability screen. initialize must run before anything is
 * observed, and dispose cancels both the subscriptions and the pending timers. Cards are grouped
 * per driver under PACKAGE_NAME plus the user id, so signing out removes that driver's whole
 * group.
 */
package com.renrorel.drive.modules.eld.models.monitor.rules;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import com.renrorel.drive.R;
import com.renrorel.drive.android.modules.eld.activities.EldRulesAvailabilityActivity;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.lib.helper.DisposableModel;
import com.renrorel.drive.modules.cards.CardImpl;
import com.renrorel.drive.modules.cards.CardModel;
import com.renrorel.drive.modules.eld.EldConstants;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.HosViolation;
import com.renrorel.drive.modules.eld.data.monitor.EldRuleEvaluationOutput;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.EldDataChangeModel;
import com.renrorel.drive.modules.eld.models.EldEventBuilderModel;
import com.renrorel.drive.modules.system.ResourceResolverModel;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldRuleViolationMonitorModel implements DisposableModel {
    /**
     * Used as a prefix with the user id to form the card group key, so each driver's violation
     * cards can be removed together.
     */
    public static final String PACKAGE_NAME = "com.renrorel.drive.modules.eld.models.monitor.rules.EldRuleViolationMonitorModel";
    private static final Logger log = LoggerFactory.getLogger(EldRuleViolationMonitorModel.class);
    private final Application context;
    private final EldRuleMonitorModel eldRuleMonitorModel;
    private final EldEventBuilderModel eventBuilderModel;
    private final DriverModel driverModel;
    private final EldDataChangeModel eldDataChangeModel;
    private final CardModel cardModel;
    private final EldDataAccess eldDataAccess;
    private final SchedulerProvider scheduler;
    private final ResourceResolverModel resResolver;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Kept apart from disposables so that scheduleViolation can cancel pending timers without
     * ending the evaluation and sign-out subscriptions.
     */
    private CompositeDisposable timerDisposables = new CompositeDisposable();
    private HashMap<String, HashMap<String, Disposable>> driverViolationMap = new HashMap<>();

    public EldRuleViolationMonitorModel(Application context, EldRuleMonitorModel eldRuleMonitorModel, EldEventBuilderModel eventBuilderModel, DriverModel driverModel, EldDataChangeModel eldDataChangeModel, CardModel cardModel, EldDataAccess eldDataAccess, ResourceResolverModel resResolver, SchedulerProvider scheduler) {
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
        log.debug("RuleViolationMonitor initialize");

        // Clearing first means a second call to initialize replaces the subscriptions instead of
        // stacking duplicates.
        this.disposables.clear();


        // Forced evaluations are ignored, and the primary-driver check blocks on the emitting
        // thread; debounce keeps only the last output of a burst, so outputs at 0s and 2s schedule
        // only the second one, at 5s.
        disposables.add(
                eldRuleMonitorModel.observeRuleEvaluation()
                .filter(output -> !output.isForcedEvaluation() && driverModel.isPrimaryDriver(output.getDriver()).blockingGet())
                .debounce(3L, TimeUnit.SECONDS)
                .subscribe(
                        this::scheduleViolation,
                        e -> log.error("observeEldEventSaved error: ", e)
                )
        );


        // Runs off the UI thread and removes every card in each signed-out driver's group.
        disposables.add(
                driverModel.observeSignedOutDrivers()
                        .doOnNext(RxHelper::assertNonUi)
                        .subscribe(users -> CollectionHelper.each(
                                users,
                                user -> { cardModel.removeAllCards(PACKAGE_NAME + user.getUserId()); }
                        ))
        );
    }

    private void scheduleViolation(EldRuleEvaluationOutput output) {
        // Each accepted output replaces all earlier timers, so a violation that is still reported
        // is rescheduled from the new result's remaining time rather than the old one.
        timerDisposables.clear();
        CollectionHelper.each(
                output.getRuleResult().getHosViolations(),
                violation -> startViolationTimer(violation, output.getDriver())
        );
    }

    /**
     * The delay is the violation's remaining milliseconds, so 600000 fires after ten minutes; if
     * the filter rejects, the chain completes without saving an event or showing a card, and
     * errors are only logged.
     */
    private void startViolationTimer(HosViolation violation, Core360User user){
        timerDisposables.add(
                Single.timer(violation.getRemaining(), TimeUnit.MILLISECONDS)
                .subscribeOn(scheduler.io()).observeOn(scheduler.io())
                .filter(_val -> checkViolationCondition(violation, user))
                .flatMapSingle(_val -> eventBuilderModel.saveEldEventForDriverWithBuilderAction(user, "hosViolation", "auto", null, eldEvent -> {
                    // The violation is stamped at the moment the timer fires, and the same
                    // HosViolation object is then attached to the saved event.
                    violation.setWhenViolated(new Date());
                    eldEvent.hosViolation = violation;
                }))
                .subscribe(
                        eldEvent -> {
                            displayViolationCard(user, eldEvent);
                            log.info("created violation event for driver: {}, with violation: {}", eldEvent.getUserId(), eldEvent.getHosViolation());
                        },
                        e -> {
                            log.error("startViolationTimer: ", e);
                        }
                )
        );
    }

    /**
     * "onDuty" checks the latest status-change event for the on-duty flag; any other or empty
     * condition falls through to the driving check (status id "statusDriving" or the driving
     * flag), and no latest event gives false; both paths block.
     */
    private Boolean checkViolationCondition(HosViolation violation, Core360User user) {
        if (!TextUtils.isEmpty(violation.getViolationCondition())){
            switch (violation.getViolationCondition()){
                case "onDuty":
                    return eldDataAccess.mayLatestStatusChangeEvent(user)
                        .map(eldEvent -> EldConstants.FLAG_SET_ON_DUTY.equals(eldEvent.getStatus().getFlags()))
                        .defaultIfEmpty(false).blockingGet();
            }
        }

        //default condition
        return eldDataAccess.mayLatestStatusChangeEvent(user)
                .map(eldEvent -> "statusDriving".equals(eldEvent.getStatusId()) || EldConstants.FLAG_SET_DRIVING.equals(eldEvent.getStatus().getFlags()))
                .defaultIfEmpty(false).blockingGet();
    }

    private void displayViolationCard(Core360User user, EldEvent eldEvent){
        log.debug("displayViolationCard for driver '{}'", user);
        String title = user.getName();
        // The same value serves as the card id and the PendingIntent request code, so each
        // violation and user pair gets its own intent; the int sum wraps on overflow.
        int notificationId = eldEvent.getHosViolation().getViolationId().hashCode()+user.getUserId().hashCode();

        CardImpl.CardBuilder builder = CardImpl.CardBuilder.init(
            PACKAGE_NAME+user.getUserId(), notificationId, resResolver.getString(R.string.card_violation_title)
        );

        builder.setSource(resResolver.getString(R.string.hos_card_source));
        builder.setPriority(100);
        builder.setColor(-3987669);
        builder.setSubtitle(title);
        builder.setText(eldEvent.getHosViolation().getViolationDescription());
        builder.setClickToClose(true);
        builder.setShowPopup(true);


        // FLAG_UPDATE_CURRENT makes a later card with the same request code reuse the existing
        // PendingIntent with the new intent's extras.
        Intent intent = EldRulesAvailabilityActivity.newInstance(context, user, false);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The card is removed before the activity is launched; if the PendingIntent was cancelled,
        // the CanceledException is logged and nothing opens.
        builder.setOnClick(() -> {
            cardModel.removeCard(PACKAGE_NAME+user.getUserId(), notificationId);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                log.error("intentClick failed ", e);
            }
        });

        cardModel.displayCard(builder.build());
    }

    @Override
    public void dispose() {
        // Clears rather than disposes, so initialize can add subscriptions again afterwards.
        disposables.clear();
        timerDisposables.clear();
        log.debug("rule violation monitor stopped.");
    }
}
