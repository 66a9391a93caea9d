/*
 * Holds one user's driver-log settings: a primary rule set ID, ELD enabled and exempt flags, and
 * sets of rule set IDs and special statuses, exposed only through getters. Nothing in this class
 * assigns the fields, so each stays at its Java default (null or false) until something outside
 * sets it. The class is Serializable.
 */
package com.renrorel.drive.modules.masterdata.data;

import java.io.Serializable;
import java.util.HashSet;

@SuppressWarnings("unused")
public class DriverLogsUserData implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String primaryRuleSetId;
    protected boolean eldEnabled;
    protected boolean eldExempt;
    protected HashSet<String> ruleSetIds;
    protected HashSet<String> specialStatuses;

    public String getPrimaryRuleSetId() {
        return primaryRuleSetId;
    }

    public boolean getEldEnabled() {
        return eldEnabled;
    }

    public boolean getEldExempt() {
        return eldExempt;
    }

    /**
     * Returns the held set itself rather than a copy, so a caller that changes it changes this
     * object's state.
     */
    public HashSet<String> getRuleSetIds() {
        return ruleSetIds;
    }

    /**
     * Also returns the live set, and null if it was never filled.
     */
    public HashSet<String> getSpecialStatuses() {
        return specialStatuses;
    }
}
