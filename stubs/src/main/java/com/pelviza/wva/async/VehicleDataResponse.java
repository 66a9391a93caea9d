package com.pelviza.wva.async;

import org.joda.time.DateTime;

/** Stand-in for the WVA library (not served): one value of a vehicle data endpoint and its time. */
public class VehicleDataResponse {

    private final Double value;
    private final DateTime time;

    public VehicleDataResponse(Double value, DateTime time) {
        this.value = value;
        this.time = time;
    }

    public Double getValue() {
        return value;
    }

    public DateTime getTime() {
        return time;
    }
}
