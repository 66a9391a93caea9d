/*
 * Mutable value holder for battery level, plug type and an optional health flag, with value
 * equality over all three fields.
 */
package com.renrorel.drive.modules.system;

/**
 * Holder for battery info.
 */
public class BatteryInfo {

	public enum PlugType {
		NONE,
		// not connected
		DISCONNECTED,
		USB,
		AC,
		PLUGGED
	}

	public float level;
	public PlugType plugged;
	public Boolean okay;


	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final BatteryInfo that = (BatteryInfo) o;

		// `Float.compare` treats NaN as equal to NaN, and it tells -0.0 apart from +0.0.
		if (Float.compare(that.level, level) != 0) {
			return false;
		}
		if (plugged != that.plugged) {
			return false;
		}
		// A null flag equals only another null flag.
		return okay != null ? okay.equals(that.okay) : that.okay == null;

	}

	@Override
	public int hashCode() {
		int result = plugged != null ? plugged.hashCode() : 0;
		// -0.0f compares equal to +0.0f here, so both hash to 0. That is consistent with equals,
		// which only costs a collision.
		result = 31 * result + (level != +0.0f ? Float.floatToIntBits(level) : 0);
		result = 31 * result + (okay != null ? okay.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		String result = "BatteryInfo, level: " + level + ", plugged:" + plugged;
		if (okay != null) {
			result += "battery ok:" + okay;
		}
		return result;
	}
}
