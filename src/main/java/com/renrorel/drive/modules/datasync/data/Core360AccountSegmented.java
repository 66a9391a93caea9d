/*
 * Abstract base for records scoped to an account and division. Its constructors all lead into the
 * five-argument form, which hands anchor and resolve ID to Core360AdtData and then sets account,
 * division and id.
 */
package com.renrorel.drive.modules.datasync.data;

import java.io.Serializable;

public abstract class Core360AccountSegmented extends Core360AdtData implements Serializable {

    private static final long serialVersionUID = 1L;

    public Core360AccountSegmented() {
    }

    /**
     * Holds the same column name as Core360AdtData.DIVISION_ID.
     */
    public static final String DIVISION = "divisionId";

    /**
     * @param id
     * @param accountId
     * @param divisionId
     */
    public Core360AccountSegmented(String id, String anchor, double resolveId, String accountId, String divisionId) {
        super(anchor, resolveId);
        this.accountId = accountId;
        this.divisionId = divisionId;
        this.setId(id);
    }

    /**
     * @param id
     * @param accountId
     */
    public Core360AccountSegmented(String id, String accountId) {
        // Unlike the two-argument constructors of the vehicle and user base classes, this one goes
        // through the anchor constructor, passing a null anchor and resolve ID 0.
        this(id, null, 0, accountId);
    }

    /**
     * @param id
     * @param accountId
     */
    public Core360AccountSegmented(String id, String anchor, double resolveId, String accountId) {
        this(id, anchor, resolveId, accountId, null);
    }
}
