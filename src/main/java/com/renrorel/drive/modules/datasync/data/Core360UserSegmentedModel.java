/*
 * Abstract base for records owned by a person; it adds an indexed personId column to the account,
 * division and terminal columns of Core360AdtData.
 */
package com.renrorel.drive.modules.datasync.data;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public abstract class Core360UserSegmentedModel extends Core360AdtData implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String COLUMN_PERSON = "personId";

    /**
     * The person that owns the data
     */
    @DatabaseField(index = true)
    protected String personId;

    /**
     * No constructor here sets personId, so getUserId returns null until that field is set. The
     * two-argument form skips the anchor constructor and uses Core360AdtData's no-arg one.
     */
    public Core360UserSegmentedModel(String id, String anchor, double resolveId, String accountId) {
        super(anchor, resolveId);
        this.accountId = accountId;
        setId(id);
    }

    /**
     * @param id
     * @param accountId
     */
    public Core360UserSegmentedModel(String id, String accountId) {
        this.accountId = accountId;
        setId(id);
    }

    public Core360UserSegmentedModel() {
    }

    public String getUserId() {
        return personId;
    }
}
