package com.pelviza.wva.async;

/** Stand-in for the WVA library (not served): a vehicle data value pushed on the event channel. */
public class VehicleDataEvent {

    private final EventFactory.Type type;
    private final String endpoint;
    private final VehicleDataResponse response;

    public VehicleDataEvent(EventFactory.Type type, String endpoint, VehicleDataResponse response) {
        this.type = type;
        this.endpoint = endpoint;
        this.response = response;
    }

    public EventFactory.Type getType() {
        return type;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public VehicleDataResponse getResponse() {
        return response;
    }
}
