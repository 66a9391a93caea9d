/*
 * Keeps the rules-availability screen in step with rule evaluations for one driver. Outputs come
 * from two sources merged into one pipeline: dynamic updates from the rule monitor, and on-demand
 * evaluations that refreshRulesetChanges pushes through a PublishSubject. Each output is split
 * into its burndowns, and each burndown is turned into display data and sent to the view in its
 * own call. When the ruleset named in the outputs changes, the view is reset first. The driver
 * loaded by id is cached in a field that refreshRulesetChanges reuses.
 */
package com.renrorel.drive.modules.eld.mvp.presenters;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.modules.eld.data.monitor.EldRuleEvaluationOutput;
import com.renrorel.drive.modules.eld.models.EldDataAccess;
import com.renrorel.drive.modules.eld.models.monitor.rules.EldRuleMonitorModel;
import com.renrorel.drive.modules.eld.models.rules.EldRuleDisplayHelper;
import com.renrorel.drive.modules.eld.mvp.views.EldRulesAvailabilityView;
import com.renrorel.drive.modules.shared.mvp.presenters.LoadingPresenter;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.UserModel;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldRulesAvailabilityPresenter extends LoadingPresenter<EldRulesAvailabilityView> {
    private static final Logger log = LoggerFactory.getLogger(EldRulesAvailabilityPresenter.class);

    private Core360User driver;
    private final UserModel userModel;
    private final EldDataAccess eldDataAccess;
    private final SchedulerProvider schedulerProvider;
    private final EldRuleMonitorModel eldRuleMonitorModel;
    private final AccountModel accountModel;

    /**
     * Ruleset id of the last output seen. It is null until the first output arrives, which lets
     * the first ruleset appear without a reset.
     */
    private String currentRulesetId;
    private final EldRuleDisplayHelper eldRuleDisplayHelper;

    /**
     * Outputs pushed here reach the view only while observeRulesChanges(Core360User) is
     * subscribed, because a PublishSubject keeps nothing for later subscribers.
     */
    private PublishSubject<EldRuleEvaluationOutput> evaluationOutputPublishSubject = PublishSubject.create();

    public EldRulesAvailabilityPresenter(DriveAppComponent component) {
        super(component);

        this.eldDataAccess = component.eldDataAccess();
        this.schedulerProvider = component.schedulerProvider();
        this.userModel = component.userModel();
        this.accountModel = component.accountModel();
        this.eldRuleMonitorModel = component.eldRuleMonitorModel();
        this.eldRuleDisplayHelper = new EldRuleDisplayHelper(component.resourceResolverModel());
    }

    public void observeRulesChanges(String userId) {
        // The view is cleared before the driver loads, so rules shown earlier do not stay on
        // screen meanwhile.
        getView().resetRules();

        disposables.add(userModel.getUser(accountModel.getCurrentAccountLegacy(), userId)
                .subscribeOn(scheduler.io())
                .doOnSuccess(driver -> {
                    // doOnSuccess runs on the io thread before observeOn, so the driver is cached
                    // and the rule stream is started before displayDriverInfo runs.
                    this.driver = driver;
                    observeRulesChanges(driver);
                })
                .observeOn(scheduler.ui())
                .subscribe(user -> getView().displayDriverInfo(user),
                        e -> log.error("observeRulesChanges error: ", e)));

    }

    public void observeRulesChanges(Core360User driver) {
        disposables.add(eldRuleMonitorModel.observeDynamicUpdates(driver, 5L)
                .mergeWith(evaluationOutputPublishSubject)
                .observeOn(scheduler.ui())
                .doOnNext(evaluationOutput -> {
                    // TextUtils.equals treats two nulls as equal. A change from null to A stores A
                    // without a reset, while a change from A to B resets the view and then stores
                    // B.
                    if (!TextUtils.equals(currentRulesetId, evaluationOutput.getRuleResult().getRulesetId())) {

                        if (!TextUtils.isEmpty(currentRulesetId)) {
                            getView().resetRules();
                        }
                        currentRulesetId = evaluationOutput.getRuleResult().getRulesetId();
                    }
                })
                .observeOn(scheduler.io())
                .switchMap(evaluationOutput -> Observable.fromIterable(evaluationOutput.getRuleResult().getBurndowns())
                        .map(burndown -> new Pair<>(evaluationOutput, burndown)))
                .flatMapSingle(p -> eldRuleDisplayHelper.prepareBurndownDisplay(p.second, p.first.getWhenEvaluated(), driver))
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe(outputDisplayDataModel -> getView().displayRuleOutput(outputDisplayDataModel),
                        e -> log.error("eldRuleMonitorUpdate error: ", e)));

    }

    /**
     * Evaluates the given ruleset for the driver and pushes the result into the subject, so that
     * it follows the same display path as the dynamic updates.
     */
    public void refreshRulesetChanges(String driverId, String rulesetId) {

        disposables.add(Observable.just(driverId)
                .flatMapMaybe(id -> {
                    //check cache first
                    if (driver != null && driver.getUserId().equals(id)) {
                        // Cache hit: the driver is reused when its id matches; otherwise it is
                        // fetched and stored in the field.
                        return Maybe.just(driver);
                    }

                    return userModel.getUser(accountModel.getCurrentAccountLegacy(), driverId)
                            .doOnSuccess(driver -> this.driver = driver);
                })
                .flatMapSingle(driver -> eldRuleMonitorModel.getRuleEvaluationOutput(driver, rulesetId, true))
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe(evaluationOutputPublishSubject::onNext
                        , e -> log.error("refreshRulesetChanges error: ", e))
        );
    }

    public boolean hasAdverseDrivingConditions(Core360User driver) {
        // Returns true for any driver.
        return true;
    }

}
