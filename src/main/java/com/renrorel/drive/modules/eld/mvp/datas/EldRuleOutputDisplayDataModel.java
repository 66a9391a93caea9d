/*
 * Immutable holder of one duty burndown row for display. It carries an id, a progress value,
 * preformatted remaining-duration and description strings, a gaining flag and the driver it
 * belongs to, all fixed at construction.
 */
package com.renrorel.drive.modules.eld.mvp.datas;

import com.norlebex.drive.modules.user.Core360User;

/**
 * A class to contain ELD duty burndown output for Display only.
 */
public class EldRuleOutputDisplayDataModel {

	public final int burndownId;
	public final float progress;
	public final String durationRemaining;
	public final String description;
	public final boolean gaining;
	public final Core360User driver;
	
	public EldRuleOutputDisplayDataModel(int burndownId, float progress, String durationRemaining, String description, boolean gaining, Core360User driver){
		this.burndownId = burndownId;
		this.progress = progress;
		this.durationRemaining = durationRemaining;
		this.description = description;
		this.gaining = gaining;
		this.driver = driver;
	}
}
