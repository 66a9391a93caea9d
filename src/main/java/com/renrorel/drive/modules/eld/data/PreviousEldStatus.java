/*
 * Records a past ELD status on top of BaseStatus, adding when it occurred and the id of the ELD
 * event behind it. One constructor copies the ruleset id, id, name and flags from a
 * CurrentEldStatus.
 */
package com.renrorel.drive.modules.eld.data;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;

public class PreviousEldStatus extends BaseStatus implements Serializable {
	private static final long serialVersionUID = 1L;
	protected Date whenOccurred;
	protected String eldEventId;

	public PreviousEldStatus() {
	}

	public PreviousEldStatus(final String rulesetId, final String statusId, final String statusName, final HashSet<String> statusFlags, final Date whenOccurred, final String eldEventId) {
		super(rulesetId, statusId, statusName, statusFlags);
		this.whenOccurred = whenOccurred;
		this.eldEventId = eldEventId;
	}

	/**
	 * Reads the public fields of currentEldStatus, so passing null throws NullPointerException.
	 */
	public PreviousEldStatus(final CurrentEldStatus currentEldStatus, final Date whenOccurred, final String eldEventId) {
		super(currentEldStatus.ruleSetId, currentEldStatus.id, currentEldStatus.name, currentEldStatus.flags);
		this.whenOccurred = whenOccurred;
		this.eldEventId = eldEventId;
	}

	public Date getWhenOccurred() { return whenOccurred; }
	public String getEldEventId() { return eldEventId; }
	public void setWhenOccurred(Date whenOccurred) { this.whenOccurred = whenOccurred; }

	/**
	 * Prints only whenOccurred and id.
	 */
	@Override
	public String toString() {
		return "PreviousEldStatus{" +
			"whenOccurred=" + whenOccurred +
			", id='" + id + '\'' +
			'}';
	}
}
