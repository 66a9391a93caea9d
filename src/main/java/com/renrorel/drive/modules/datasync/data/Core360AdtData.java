/*
 * Abstract base that adds indexed account, division and terminal columns to Core360Data. It also
 * provides the column-name constants for queries and converts these three IDs to and from an ADT.
 */
package com.renrorel.drive.modules.datasync.data;

import com.renrorel.drive.modules.context.data.ADT;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public abstract class Core360AdtData extends Core360Data implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TERMINAL_ID = "terminalId";

    public static final String DIVISION_ID = "divisionId";

    public static final String ACCOUNT = "accountId";

    /**
     * ORMLite creates an index on each of these three columns.
     */
    @DatabaseField(index = true)
    protected String accountId;

    @DatabaseField(index = true)
    protected String divisionId;

    @DatabaseField(index = true)
    protected String terminalId;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getDivisionId() {
        return divisionId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    /**
     * Default no-arg constructor.
     */
    public Core360AdtData() {
        super();
    }

    public Core360AdtData(String anchor, double resolveId) {
        super(anchor, resolveId);
    }

    /**
     * Builds a fresh ADT from the current fields on each call, so later changes to this object do
     * not show up in an ADT already returned.
     */
    public ADT getADT() {
        return new ADT(getAccountId(), getDivisionId(), getTerminalId());
    }

    /**
     * A null ADT leaves all three fields unchanged; otherwise all three are overwritten, null
     * values included. In this class this is the only setter for divisionId and terminalId.
     */
    public void setADT(ADT adt) {
        if (adt == null)
            return;
        accountId = adt.getAccountId();
        divisionId = adt.getDivisionId();
        terminalId = adt.getTerminalId();
    }
}
