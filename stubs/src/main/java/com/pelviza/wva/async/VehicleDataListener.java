package com.pelviza.wva.async;

/** Stand-in for the WVA library (not served): receives the vehicle data events of the event channel. */
public interface VehicleDataListener {
    void onEvent(VehicleDataEvent event);
}
