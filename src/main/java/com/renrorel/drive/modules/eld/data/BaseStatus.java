package com.renrorel.drive.modules.eld.data;

import java.io.Serializable;
import java.util.HashSet;

/**
 * Status of a rule set: its id, name and flags. The field names are the JSON keys.
 */
public class BaseStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String ruleSetId;
    protected String id;
    protected String name;
    protected HashSet<String> flags;

    public BaseStatus() {
    }

    public BaseStatus(String ruleSetId, String id, String name, HashSet<String> flags) {
        this.ruleSetId = ruleSetId;
        this.id = id;
        this.name = name;
        this.flags = flags;
    }

    public String getRuleSetId() { return ruleSetId; }
    public void setRuleSetId(String ruleSetId) { this.ruleSetId = ruleSetId; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public HashSet<String> getFlags() { return flags; }
    public void setFlags(HashSet<String> flags) { this.flags = flags; }

    /**
     * True when the flags are exactly the given set.
     */
    public boolean isFlagged(HashSet<String> statusFlags) {
        return flags != null && flags.equals(statusFlags);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BaseStatus that = (BaseStatus) o;
        return (ruleSetId != null ? ruleSetId.equals(that.ruleSetId) : that.ruleSetId == null)
                && (id != null ? id.equals(that.id) : that.id == null)
                && (name != null ? name.equals(that.name) : that.name == null)
                && (flags != null ? flags.equals(that.flags) : that.flags == null);
    }

    @Override
    public int hashCode() {
        int result = ruleSetId != null ? ruleSetId.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (flags != null ? flags.hashCode() : 0);
        return result;
    }
}
