/*
 * Exposes the account id and vehicle of an inspection to legacy callers.
 */
package com.norlebex.drive.modules.dvir;

import com.norlebex.drive.modules.vehicle.Vehicle;

/**
 * Inspection legacy interface
 */
public interface DvirInspectionLegacy {
    public String getAccountId();

    public Vehicle getVehicle();
}
