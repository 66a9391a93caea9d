package com.renrorel.drive.modules.eld.models.monitor.rules;

import com.renrorel.drive.modules.eld.data.monitor.EldRuleEvaluationOutput;
import com.renrorel.drive.modules.eld.models.monitor.EldMonitorModelBase;
import com.norlebex.drive.modules.user.Core360User;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Produces ELD rule evaluation outputs per driver, both on demand and as streams, and publishes
 * every output to observeRuleEvaluation.
 */
public interface EldRuleMonitorModel extends EldMonitorModelBase {

    /**
     * Obtain the output of latest Eld Rule Evaluation output for an user.
     *
     * @param user user to check.
     * @return {@link Single} containing the EldRuleEvaluationOutput.
     */
    Single<EldRuleEvaluationOutput> getRuleEvaluationOutput(final Core360User user);

    /**
     * Evaluate a specific ruleset for a user.
     *
     * @param user     user to check.
     * @param rulesetId   the specific ruleset to evaluate.
     * @param isForced mark the output as a forced evaluation
     * @return {@link Single} containing the EldRuleEvaluationOutput.
     */
    Single<EldRuleEvaluationOutput> getRuleEvaluationOutput(final Core360User user, final String rulesetId, final boolean isForced);

    /**
     * Observe Rule Evaluation updates for a {@link Core360User}, the Rule Evalutions are static and meant to be used for
     * views, therefore we are triggering re-evaluate after any events are created in the database.
     *
     * @param user {@link Core360User} to track.
     * @return {@link Observable} of EldRuleEvaluationOutput.
     */
    Observable<EldRuleEvaluationOutput> observeStaticUpdates(final Core360User user);

    /**
     * Observe real time Rule Evaluation updates for a driver {@link Core360User}, the Rule Evalutions are static and meant to be used for
     * views, there for we are triggering re-evaluate on a schedule, this is useful to decrement counters as time goes by.
     *
     * @param user           {@link Core360User} to track.
     * @param pollingSeconds period in seconds.
     * @return {@link Observable} of EldRuleEvaluationOutput.
     */
    Observable<EldRuleEvaluationOutput> observeDynamicUpdates(final Core360User user, final long pollingSeconds);

    /**
     * Observe all Rule Evaluation output for all {@link Core360User}
     *
     * @return {@link Observable} of EldRuleEvaluationOutput.
     */
    Observable<EldRuleEvaluationOutput> observeRuleEvaluation();

    /**
     * When the flag is false, a card tells the driver the active ruleset is not available to them.
     * When it is true, any such card is removed. The flag is unboxed, so it must not be null.
     */
    void showRulesetAvailabilityCard(Core360User driver, Boolean isRulesetActiveFromAPI);
}
