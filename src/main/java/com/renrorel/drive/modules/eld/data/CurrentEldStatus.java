/*
 * Holds the ELD status in effect now, built from raw ids, from another status or from a rule-set
 * status definition, with an optional link to the previous status. Equality and hashing add that
 * previous-status link to whatever the parent compares, so two statuses that match in every other
 * way are unequal if their predecessors differ.
 */
package com.renrorel.drive.modules.eld.data;

import java.io.Serializable;
import java.util.HashSet;

public class CurrentEldStatus extends BaseStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    protected PreviousEldStatus previousStatus;

    /**
     * Passes a null name to the parent; use the five-argument constructor when the name is known.
     */
    public CurrentEldStatus(String ruleSetId, String statusId, HashSet<String> statusFlags, PreviousEldStatus prev) {
        super(ruleSetId,statusId, null, statusFlags);
        this.previousStatus = prev;
    }

    public CurrentEldStatus() {
    }

    /**
     * Copies the parent's fields, taking flags through getFlags, and leaves the previous status
     * null.
     */
    public CurrentEldStatus(BaseStatus baseStatus) {
        this(baseStatus.ruleSetId,baseStatus.id, baseStatus.name, baseStatus.getFlags(), null);
    }

    /**
     * Sets the inherited fields directly after the parent's no-argument constructor runs, so
     * previousStatus stays null.
     */
    public CurrentEldStatus(EldRuleSet.StatusDefinition statusDef) {

        this.id = statusDef.getId();
        this.name = statusDef.getName();
        this.flags = statusDef.getActiveStatusFlags();
        this.ruleSetId = statusDef.getRulesetId();
    }

    public CurrentEldStatus(String ruleSetId, String statusId, String statusName, HashSet<String> statusFlags, PreviousEldStatus prev) {
        super(ruleSetId,statusId, statusName, statusFlags);
        this.previousStatus = prev;
    }

    public PreviousEldStatus getPreviousStatus() {
        return previousStatus;
    }

    public void setPreviousStatus(PreviousEldStatus previousStatus) {
        this.previousStatus = previousStatus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so this never equals a plain BaseStatus or another
        // subclass.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        CurrentEldStatus that = (CurrentEldStatus) o;

        return previousStatus != null ? previousStatus.equals(that.previousStatus) : that.previousStatus == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (previousStatus != null ? previousStatus.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CurrentEldStatus: " + name;
    }
}
