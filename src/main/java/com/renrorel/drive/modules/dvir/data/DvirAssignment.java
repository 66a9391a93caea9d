/*
 * ORMLite-stored rule that links pre-trip and post-trip inspection templates to vehicles by
 * vehicle type, vehicle group, and the division and terminal fields inherited from the parent
 * class. getTemplateId picks the template id for one trip phase. getMatchScore rates how closely
 * the rule fits a given vehicle, so candidate assignments can be compared by score. Several of the
 * string constants equal field names of this class.
 */
package com.renrorel.drive.modules.dvir.data;

import com.renrorel.drive.modules.datasync.data.Core360AccountSegmented;
import com.renrorel.drive.modules.datasync.data.Core360ResponseList;
import com.google.gson.reflect.TypeToken;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

@DatabaseTable
public class DvirAssignment extends Core360AccountSegmented {
	private static final long serialVersionUID = 1L;
	/**
	 * Gson TypeToken capturing ArrayList<DvirAssignment>, so a JSON array can be parsed with its
	 * element type kept at runtime.
	 */
	public static final Type SimpleList = new TypeToken<ArrayList<DvirAssignment>>(){}.getType();
	public static final String VEHICLE_ID = "vehicleId";
	public static final String FLEET_ID = "fleetId";
	public static final String MAKE = "make";
	public static final String MODEL = "model";
	public static final String VEHICLE_TYPE = "vehicleType";
	public static final String PRETRIP = "pretrip";
	public static final String POSTTRIP = "posttrip";
	public static final int VERSION = 1;

	public static class ResponseList extends Core360ResponseList<DvirAssignment> {
	}

	public static class TemplateAssignment implements Serializable {
		private static final long serialVersionUID = 1L;
		private String templateId;

		public String getTemplateId() {
			return this.templateId;
		}
	}

	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String fleetId;
	@DatabaseField
	private String vehicleId;
	@DatabaseField
	private String vehicleGroupId;
	@DatabaseField
	private String vehicleType;
	/**
	 * Stored serialized; a TemplateAssignment carries only a template id, which has no setter.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private TemplateAssignment pretrip;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private TemplateAssignment posttrip;

	/**
	 * true selects pre-trip and false selects post-trip. The result is null when that phase has no
	 * TemplateAssignment or its templateId is unset.
	 */
	public String getTemplateId(boolean pretrip) {
		String template = null;
		if (pretrip) {
			if (this.getPretrip() != null) {
				template = this.getPretrip().getTemplateId();
			}
		} else {
			if (this.getPosttrip() != null) {
				template = this.getPosttrip().getTemplateId();
			}
		}

		return template;
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVehicleId() {
		return this.vehicleId;
	}

	public String getFleetId() {
		return this.fleetId;
	}

	public String getVehicleType() {
		return this.vehicleType;
	}

	public TemplateAssignment getPretrip() {
		return this.pretrip;
	}

	public TemplateAssignment getPosttrip() {
		return this.posttrip;
	}

	public String getVehicleGroupId() {
		return this.vehicleGroupId;
	}

	/**
	 * Each level counts only if every outer level matched, with weights 2, 4, 8 and 16, so a match
	 * yields 2, 6, 14 or 30. Example: same type and division but a different terminal gives 2+4=6.
	 * At the division, terminal and group levels, null on both sides counts as equal. vehicleType
	 * must be non-null and equal, and the vehicle must be non-null.
	 */
	public int getMatchScore(Vehicle vehicle) {
		// Give points for nested matches of vehicleType, divisionId, terminalId, vehicleGroupId
		int score = 0;

		if (this.vehicleType != null && this.vehicleType.equals(vehicle.getType())) {
			score += 2;
			if ((this.divisionId == null && vehicle.getDivisionId() == null) || (this.divisionId != null && this.divisionId.equals(vehicle.getDivisionId()))) {
				score += 4;
				if ((this.terminalId == null && vehicle.getTerminalId() == null) || (this.terminalId != null && this.terminalId.equals(vehicle.getTerminalId()))) {
					score += 8;
					if ((this.vehicleGroupId == null && vehicle.getVehicleGroupId() == null) || (this.vehicleGroupId != null && this.vehicleGroupId.equals(vehicle.getVehicleGroupId()))) {
						score += 16;
					}
				}
			}
		}

		// A rule with every criterion null scores 1. That ranks it above a rule that does not
		// match (0) but below any type match (2 or more), so it acts as a catch-all.
		if (score == 0 && vehicleType == null && divisionId == null && terminalId == null && vehicleGroupId == null) {
			++score;
		}

		return score;
	}
}
