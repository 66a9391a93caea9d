/*
 * Serializable filter holding a date and a whenSubmitted date. Either may be null, and toString
 * prints both.
 */
package com.renrorel.drive.modules.datasync.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Date based filter for sync queries
 */
public class DateFilterQuery implements Serializable {
	private static final long serialVersionUID = 1L;

	public Date date;

	public Date whenSubmitted;

	/**
	 * whenSubmitted stays null with this constructor.
	 */
	public DateFilterQuery(Date date) {
		this.date = date;
	}

	public DateFilterQuery() {
	}

	@Override
	public String toString() {
		return "DateFilterQuery{" +
				"date=" + date +
				", whenSubmitted=" + whenSubmitted +
				'}';
	}
}
