package com.pelviza.wva.async;

/** Stand-in for the WVA library (not served): when the gateway raises an alarm on a vehicle data endpoint. */
public enum AlarmType {
    ABOVE, BELOW, CHANGE, DELTA;

    public String wireName() {
        return name().toLowerCase();
    }
}
