/*
 * Public-field holder for one location-related ELD event: vehicle id, status name, event type,
 * identified flag, occurrence time as a long, and an ADT value.
 */
package com.renrorel.drive.modules.eld.data;

import com.renrorel.drive.modules.context.data.ADT;

import java.io.Serializable;

public class LocationEldEvent implements Serializable {
	private static final long serialVersionUID = 1L;
	public String vehicleId;
	public String statusName;
	public String eventType;
	public boolean isIdentified;
	public long whenOccurred;
	public ADT adt;
};
