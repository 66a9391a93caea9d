/*
 * A mutable bean describing one rule violation: ruleset id, priority, description, violation id,
 * remaining amount, condition, time to escalation and violation date.
 * EldRuleResult.assignRuleSetId overwrites ruleSetId on each violation in a result list, and
 * getViolationKey combines the ruleset id and violation id into one string.
 */
package com.renrorel.drive.modules.eld.data;

import java.io.Serializable;
import java.util.Date;

public class HosViolation implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ruleSetId;

    private String violationPriority;

    private String violationDescription;

    private String violationId;

    private long remaining;

    private String violationCondition;

    private long timeToEscalation;

    private Date whenViolated;

    public HosViolation() {
    }

    /**
     * Leaves timeToEscalation at 0 and whenViolated null; the setters fill them later.
     */
    public HosViolation(
        final String ruleSetId,
        final String violationPriority,
        final String violationDescription,
        final String violationId,
        final long remaining,
        final String violationCondition
    ) {
        this.ruleSetId = ruleSetId;
        this.violationPriority = violationPriority;
        this.violationDescription = violationDescription;
        this.violationId = violationId;
        this.remaining = remaining;
        this.violationCondition = violationCondition;
    }

    public String getViolationCondition() {
        return violationCondition;
    }

    public void setViolationCondition(String violationCondition) {
        this.violationCondition = violationCondition;
    }

    public long getRemaining() {
        return remaining;
    }

    public void setRemaining(long remaining) {
        this.remaining = remaining;
    }

    public String getRuleSetId() {
        return ruleSetId;
    }

    public void setRuleSetId(String ruleSetId) {
        this.ruleSetId = ruleSetId;
    }

    public String getViolationPriority() {
        return violationPriority;
    }

    public void setViolationPriority(String violationPriority) {
        this.violationPriority = violationPriority;
    }

    public String getViolationDescription() {
        return violationDescription;
    }

    public void setViolationDescription(String violationDescription) {
        this.violationDescription = violationDescription;
    }

    public String getViolationId() {
        return violationId;
    }

    public void setViolationId(String violationId) {
        this.violationId = violationId;
    }

    public long getTimeToEscalation() {
        return timeToEscalation;
    }

    public void setTimeToEscalation(long timeToEscalation) {
        this.timeToEscalation = timeToEscalation;
    }

    public Date getWhenViolated() {
        return whenViolated;
    }

    public void setWhenViolated(Date whenViolated) {
        this.whenViolated = whenViolated;
    }

    /**
     * Joins the two ids with no separator; for example, "rs1" and "v2" give "rs1v2". A null part
     * appears as the text "null".
     */
    public String getViolationKey() { return ruleSetId + violationId; }
    /**
     * whenViolated is not included in this output.
     */
    @Override
    public String toString() {
        return "HosViolation{" +
            "ruleSetId='" + ruleSetId + '\'' +
            ", violationPriority='" + violationPriority + '\'' +
            ", violationDescription='" + violationDescription + '\'' +
            ", violationId='" + violationId + '\'' +
            ", remaining=" + remaining +
            ", violationCondition=" + violationCondition +
            ", timeToEscalation=" + timeToEscalation +
            '}';
    }
}
