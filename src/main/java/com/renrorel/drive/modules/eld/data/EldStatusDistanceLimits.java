/*
 * Daily distance limits for one status: a limit and a warning threshold, both in meters, plus the
 * id of the status to fall over to. The values are boxed Doubles, so either may be null, as the
 * no-arg constructor leaves them.
 */
package com.renrorel.drive.modules.eld.data;

import java.io.Serializable;

public class EldStatusDistanceLimits implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Double dailyDistanceLimitMeters;
	private final Double dailyDistanceWarningMeters;
	private final String fallOverStatusId;

	public EldStatusDistanceLimits() {
		this.dailyDistanceLimitMeters = null;
		this.dailyDistanceWarningMeters = null;
		this.fallOverStatusId = null;
	}

	/**
	 * Argument order is limit, then warning, then fall-over status id.
	 */
	public EldStatusDistanceLimits(final Double limit, final Double warning, final String fallOverStatus) {
		this.dailyDistanceLimitMeters = limit;
		this.dailyDistanceWarningMeters = warning;
		this.fallOverStatusId = fallOverStatus;
	}

	public Double getDailyDistanceLimitMeters() { return this.dailyDistanceLimitMeters; }
	public Double getDailyDistanceWarningMeters() { return this.dailyDistanceWarningMeters; }
	public String getFallOverStatusId() { return this.fallOverStatusId; }
}
