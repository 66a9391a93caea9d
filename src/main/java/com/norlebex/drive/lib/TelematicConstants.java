/*
 * Holds string keys shared by telematic code. They cover channel names, connection and ELD notice
 * keys, telematic unit types, odometer sources, a location field separator and a preference key.
 * The class only holds values and has no behaviour.
 */
package com.norlebex.drive.lib;

public final class TelematicConstants {
    /**
     * The private constructor keeps the class from being instantiated, so it is used only through
     * its static fields.
     */
    private TelematicConstants() {
    }

    // Default Telematic Channel Names
    public static final String CHANNEL_SITES = "SiteIds";
    /**
     * Channel names are plain case-sensitive strings of the kind RxTelematicDataObservable passes
     * as its String array of channels. Editing a value changes which channel a caller using it
     * asks for.
     */
    public static final String CHANNEL_LOCATION = "Location";
    public static final String CHANNEL_ENGINE_HOURS = "EngineHours";
    public static final String CHANNEL_ODOMETER = "Odometer";
    public static final String CHANNEL_ODOMETER_DERIVED = "OdometerDerived";
    public static final String CHANNEL_FUEL_LEVEL = "FuelLevel";
    public static final String CHANNEL_IS_MOVING = "IsMoving";
    public static final String CHANNEL_IS_TELEMATICS_CONNECTED = "IsTelematicsConnected";
    public static final String CHANNEL_IS_TELEMATICS_CONFIGURED = "IsTelematicsConfigured";
    public static final String CHANNEL_IS_ENGINE_RUNNING = "IsEngineRunning";
    public static final String CHANNEL_IS_IGNITION_ON = "IsIgnitionOn";
    public static final String CHANNEL_DALLAS_ID = "DallasId";
    public static final String CHANNEL_TMU_NOTIFICATION = "TmuNotification";
    public static final String CHANNEL_ENGINE_SPEED = "EngineSpeed";
    public static final String CHANNEL_IS_ECM_ON = "IsEcmOn";
    public static final String CHANNEL_VEHICLE_SPEED = "VehicleSpeed";
    public static final String CHANNEL_EDR_VALUE = "EDRValue";
    public static final String CHANNEL_PTO_STATUS = "PTOStatus";

    // connection change notices
    public static final String CONNECTION_STATUS_KEY = "CONNECTION_STATUS_KEY";
    /**
     * Both keys are strings equal to their own constant names, so they read the same in logs as in
     * code.
     */
    public static final String CONNECTION_DIAGNOSTIC_KEY = "CONNECTION_DIAGNOSTIC_KEY";

    // ELD Specific Channel Names (for ELD interactions)
    public static final String AUTHENTICATE_ELD_EVENTS = "AUTHENTICATE_ELD_EVENTS";
    public static final String UNAUTHENTICATE_ELD_EVENTS = "UNAUTHENTICATE_ELD_EVENTS";
    public static final String TELEMATIC_ELD_EVENT = "TELEMATIC_ELD_EVENT";
    public static final String TELEMATIC_VIN = "TELEMATIC_VIN";
    public static final String EVENT_TYPE_UNIDENTIFIED_EMPTY = "EVENT_TYPE_UNIDENTIFIED_EMPTY";

    /**
     * Unit type values differ in case style, so any comparison against them must keep the exact
     * text shown.
     */
    public static final String TELEMATIC_UNIT_TYPE_IBRIGHT = "ibright";
    public static final String TELEMATIC_UNIT_TYPE_DIGIWVA = "digiWva";
    public static final String TELEMATIC_UNIT_TYPE_GENX = "genx";

    /**
     * A single tab character is used as the location separator, so splitting on it yields one
     * field per tab-delimited part.
     */
    public static final String CHANNEL_LOCATION_SEPARATOR = "\t";


    /**
     * Each odometer source is a distinct string, so a stored or compared source identifies exactly
     * one of bus, derived or GPS.
     */
    public static final String TELEMATIC_ODOMETER_SOURCE_BUS = "busOdometer";
    public static final String TELEMATIC_ODOMETER_SOURCE_DERIVED = "derivedOdometer";
    public static final String TELEMATIC_ODOMETER_SOURCE_GPS = "gpsOdometer";

    public static final String PREFERENCE_PLAY_CONNECT_DISCONNECT_AUDIO = "preference_connect_disconnect_audio";
}
