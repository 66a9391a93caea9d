/*
 * Collects the string and UUID constants used to talk to the GenX ELD device. The UUIDs name the
 * Bluetooth LE services and descriptors. The type codes are matched in EldGenx.exportEvent, and
 * the malfunction and diagnostic characters are matched in decodeGenxMalfunctionCharacter. The
 * DOTELD markers bound the event lines, and the command strings and line terminators frame what is
 * written to the device.
 */
package com.norlebex.drive.telematicservice.genx;

import java.util.UUID;

/**
 * GenxConstants
 * These are the various constants that that need to be used by the various classes that deal with the
 * GenX ELD device.
 */
public final class GenxConstants {
    /**
     * A private constructor, because the class only holds static constants.
     */
    private GenxConstants(){}

    // UUIDs For Genx
    public static final UUID HOS_SERVICE_UUID = UUID.fromString("569a1104-b87f-490c-92cb-11ba5ea5167c");
    public static final UUID CLIENT_CONFIGURATION_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID VSP_CLIENT_CONFIGURATION_CONFIG_UUID = UUID.fromString("00002901-0000-1000-8000-00805f9b34fb");
    public static final UUID VSP_SERVICE_UUID = UUID.fromString("569a1103-b87f-490c-92cb-11ba5ea5167c");
    public static final UUID TX_WRITE_SERVICE_UUID = UUID.fromString("569a3000-b87f-490c-92cb-11ba5ea5167c");
    public static final UUID RX_READ_SERVICE_UUID = UUID.fromString("569a3001-b87f-490c-92cb-11ba5ea5167c");

    // Static event codes
    public static final String GENX_LOGIN = "51";
    public static final String GENX_LOGOUT = "52";
    public static final String GENX_ENGINE_SHUTDOWN_REDUCED_LOCATION = "64";
    public static final String GENX_ENGINE_POWER_UP_REDUCED_LOCATION = "62";
    public static final String GENX_ENGINE_POWER_UP_CONVENTIONAL_LOCATION = "61";
    public static final String GENX_ENGINE_SHUTDOWN_CONVENTIONAL_LOCATION = "63";
    public static final String GENX_ELD_MALFUNCTION_LOGGED = "71";
    public static final String GENX_ELD_MALFUNCTION_CLEARED = "72";
    public static final String GENX_DATA_DIAGNOSTIC_LOGGED = "73";
    public static final String GENX_DATA_DIAGNOSTIC_CLEARED = "74";
    public static final String GENX_INTERMEDIATE_LOG_REDUCED_LOCATION = "22";
    public static final String GENX_INTERMEDIATE_LOG_CONVENTIONAL_LOCATION = "21";
    public static final String GENX_DRIVING = "13";
    public static final String GENX_ON_DUTY_NOT_DRIVING = "14";

    // Malfunction error codes
    public static final String GENX_MALFUNCTION_DATA_RECORDING_CODE = "R";
    public static final String GENX_MALFUNCTION_DATA_TRANSFER_CODE = "S";
    public static final String GENX_MALFUNCTION_ENGINE_SYNC_CODE = "E";
    public static final String GENX_MALFUNCTION_POSITIONING_CODE = "L";
    public static final String GENX_MALFUNCTION_POWER_CODE = "P";
    public static final String GENX_MALFUNCTION_OTHER_CODE = "O";
    public static final String GENX_MALFUNCTION_TIMING_CODE = "T";
    /**
     * Has the same value as MALFUNCTION_NULL_CHARACTER; decodeGenxMalfunctionCharacter has no case
     * for it, so it passes through as a raw statusName.
     */
    public static final String GENX_MALFUNCTION_NONE_CODE = "-";

    // Diagnostic error codes
    public static final String GENX_DIAGNOSTIC_DATA_TRANSFER_CODE = "4";
    public static final String GENX_DIAGNOSTIC_ENGINE_SYNC_CODE = "2";
    public static final String GENX_DIAGNOSTIC_MISSING_DATA_ELEMENTS_CODE = "3";
    public static final String GENX_DIAGNOSTIC_OTHER_CODE = "6";
    public static final String GENX_DIAGNOSTIC_POWER_CODE = "1";
    public static final String GENX_DIAGNOSTIC_UNIDENTIFIED_DRIVING_CODE = "5";

    // Code to indicate an authenticated login
    public static final String GENX_AUTHENTICATED_CODE = "A";
    // Code to indicate a non-authenticated login
    public static final String GENX_NOT_AUTHENTICATED_CODE = "N";

    public static final String MALFUNCTION_NULL_CHARACTER = "-";
    /**
     * decodeEldEvent removes this prefix by its length. DOTELD_END starts with the same text,
     * which is why the end check runs before the cut.
     */
    public static final String DOTELD_PREFIX = "+DOTELD:";
    public static final String DOTELD_END = "+DOTELD:END";
    public static final String DOTELD_NOUD = "NoUD";
    public static final String NO_UNACKNOWLEDGED_EVENT = "<DOTELD NoUA>";

    public static final String ELD_ACKNOWLEDGE_COMMAND_1 = "AT!GXAPP DOT";
    public static final String ELD_ACKNOWLEDGE_COMMAND_2 = "ELD ACKID ";
    /**
     * Each command ends with the same code as GENX_LOGIN or GENX_LOGOUT.
     */
    public static final String LOGIN_COMMAND = "AA DOTELD TE 51";
    public static final String LOGOUT_COMMAND = "AA DOTELD TE 52";

    public static final String ELD_EVENT_END_CHAR = "\r\n";
    public static final String ELD_EVENT_LINEFEED_CHAR = "\n";
    public static final String ELD_EVENT_RETURN_CHAR = "\r";

    /**
     * Unlike the other command strings, these two already end with the "\r\n" terminator.
     */
    public static final String READ_ALL_UA_COMMAND = "AA DOTELD READUANA\r\n";
    public static final String READ_ALL_UD_COMMAND = "AA DOTELD READUDNA\r\n";

    public static final String NO_VIN = "NOVIN";

    public static final int DOT_ELD_DELIMINATION = 11;
}
