/*
 * Holds the result of evaluating a rule for a driver, together with when it was evaluated and
 * whether the evaluation was forced. The rule result has no setter, so it stays as constructed.
 * The other fields can be replaced, and same-package code can also reach all four fields directly
 * because they are package-private.
 */
package com.renrorel.drive.modules.eld.data.monitor;

import com.renrorel.drive.modules.eld.data.EldRuleResult;
import com.norlebex.drive.modules.user.Core360User;

import java.util.Date;

/**
 * Represents the output of a rule evaluation for a driver.
 */
public class EldRuleEvaluationOutput {

    /**
     * Package-private, so same-package code may read or replace it without the setter.
     */
    Core360User driver;
    EldRuleResult ruleResult;
    /**
     * Date when the rule was evaluated.
     */
    Date whenEvaluated;
    /**
     * True if the evaluation was forced.
     */
    boolean forcedEvaluation;

    /**
     * The whenEvaluation argument is stored in whenEvaluated.
     */
    public EldRuleEvaluationOutput(Core360User driver, EldRuleResult ruleResult, Date whenEvaluation, boolean forcedEvaluation) {
        this.driver = driver;
        this.ruleResult = ruleResult;
        this.whenEvaluated = whenEvaluation;
        this.forcedEvaluation = forcedEvaluation;
    }

    public Core360User getDriver() {
        return driver;
    }

    public EldRuleResult getRuleResult() {
        return ruleResult;
    }

    public Date getWhenEvaluated() {
        return whenEvaluated;
    }

    public void setDriver(Core360User driver) {
        this.driver = driver;
    }

    public void setWhenEvaluated(Date whenEvaluated) {
        this.whenEvaluated = whenEvaluated;
    }

    public boolean isForcedEvaluation() {
        return forcedEvaluation;
    }

    public void setForcedEvaluation(boolean forcedEvaluation) {
        this.forcedEvaluation = forcedEvaluation;
    }
}
