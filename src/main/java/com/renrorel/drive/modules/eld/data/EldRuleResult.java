/*
 * Holds the outcome of one hours-of-service rule evaluation: burndown timers, an overall burndown,
 * the violations and events found, and the ruleset id. getBurndowns reads the keyed map and falls
 * back to the four deprecated single fields when the map is null or empty. assignRuleSetId stamps
 * the id on the result and on every violation already in the list, so violations added after that
 * call keep their own id.
 */
package com.renrorel.drive.modules.eld.data;

import com.renrorel.drive.lib.helper.CollectionHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class EldRuleResult implements Serializable {
	private static final long serialVersionUID = 1L;
	@Deprecated
	public Burndown driving;
	@Deprecated
	private Burndown sinceBreakDuty;
	@Deprecated
	private Burndown shiftElapsed;
	@Deprecated
	private Burndown cycleOnDuty;	
	private Map<String, Burndown> burndowns;
	public Burndown overall;

	private ArrayList<HosViolation> hosViolations;
	private ArrayList<HosEvent> hosEvents;
    private String rulesetId;

	/**
	 * Returns the map's values view, which drops the keys. When the map is null or empty it
	 * returns a new set built from the four deprecated fields instead.
	 */
	public Collection<Burndown> getBurndowns() {
		if(CollectionHelper.nullOrEmpty(burndowns))
            return CollectionHelper.createHashSet(driving, sinceBreakDuty, shiftElapsed, cycleOnDuty);
		else return burndowns.values();
	}
	
	public ArrayList<HosViolation> getHosViolations() { return hosViolations; }

	public ArrayList<HosEvent> getHosEvents() { return hosEvents; }
	
	public static class Burndown implements Serializable {
		private static final long serialVersionUID = 1L;
		public long elapsed;
		public long remaining;
		public boolean burning;
		public boolean gaining;
		public String description;
		public String resourceId;

		public Burndown(long elapsed, long remaining, boolean burning, boolean gaining, String description, String resourceId) {
			this.elapsed = elapsed;
			this.remaining = remaining;
			this.burning = burning;
			this.gaining = gaining;
			this.description = description;
			this.resourceId = resourceId;
		}

		/**
		 * The hash comes from resourceId alone, so resourceId must be non-null or this throws
		 * NullPointerException.
		 */
		@Override
		public int hashCode() {
			return resourceId.hashCode();
		}

		@Override
		public String toString() {
			// Elapsed and remaining are divided by 3,600,000, so milliseconds print as whole
			// hours, truncated; for example 5,400,000 ms (1.5 h) prints as 1.
			return "Burndown{" +
				"resourceId=" + resourceId +
				", elapsed=" + elapsed/(3600*1000) +
				", remaining=" + remaining/(3600*1000) +
				", burning=" + burning +
				", gaining=" + gaining +
				", desc=" + description +
			'}';
		}
	}

	@Override
	public String toString() {
		return "MyResult{" +
				getBurndowns() +
				", overall=" + overall +
				", hosViolations=" + hosViolations +
				", hosEvents=" + hosEvents +
				'}';
	}

    /**
     * A null or empty violation list skips the loop, so only the result's own id is set.
     */
    public void assignRuleSetId(final String ruleSetId) {
        this.rulesetId = ruleSetId;
        if (!CollectionHelper.nullOrEmpty(hosViolations))
            for (HosViolation v : hosViolations)
                v.setRuleSetId(ruleSetId);
    }

    public String getRulesetId() { return this.rulesetId; }
}
