/*
 * Pairs a vehicle id with its VIN, and identity is decided by the vehicle id alone.
 */
package com.norlebex.drive.lib.models;

import java.io.Serializable;

public class VINData implements Serializable {
    String vehicleId;
    String VIN;

    public VINData(String vehicleId, String VIN){
        this.vehicleId = vehicleId;
        this.VIN = VIN;
    }
    public String getVIN() { return this.VIN;}
    public String getVehicleId() {
        return this.vehicleId;
    }

    /**
     * Two instances with the same vehicleId are equal even if their VINs differ, and hashCode
     * follows the same rule.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VINData vindata = (VINData) o;
        if (vehicleId != null ? !vehicleId.equals(vindata.vehicleId) : vindata.vehicleId != null) return false;
        return true;
    }
    public int hashCode() {
        int result = vehicleId != null ? vehicleId.hashCode() : 0;
        return result;
    }
}
