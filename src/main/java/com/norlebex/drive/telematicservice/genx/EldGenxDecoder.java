/*
 * Turns comma-separated "+DOTELD:" event lines from the GenX ELD device into EldGenx value
 * objects, and then into TelematicEldEvent instances. decodeEldEvent checks the fields and falls
 * back to the diagnostic copies of odometer and engine hours. It returns null for the end marker
 * and for malformed lines. EldGenx.exportEvent then maps the device's type codes and malfunction
 * or diagnostic characters onto event names. A static counter shared by every instance adds a
 * rolling millisecond offset to timestamps.
 */
package com.norlebex.drive.telematicservice.genx;

import com.auth0.jwt.internal.org.apache.commons.lang3.math.NumberUtils;
import com.norlebex.drive.telematicservice.TelematicEldEvent;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EldGenxDecoder
 * converts the plain text event from the Genx ELD device to an instance of a EldGenx
 */
public class EldGenxDecoder {

    private static final Logger log = LoggerFactory.getLogger(EldGenxDecoder.class);
    /**
     * Static, so all decoders and EldGenx objects share it. Each call to parseWhenOccurred moves
     * it to the next value in 1..1000, and from 1000 it wraps to 0, so it always stays within
     * 0..1000.
     */
    private static int genxOrderMillis = 0;

    /**
     * A non-static inner class, so each instance holds a reference to the EldGenxDecoder that
     * created it.
     */
    public class EldGenx implements Serializable {
        private String genxSequenceNumber;
        private String typeCode;
        private String unixEpoch;
        private String malfunctionCharacter;
        private String gpsBad;
        private String driverLoggedIn;
        /**
         * Holds the parsed odometer as given; values of zero or below are hidden by getOdometer.
         */
        private double odometer;
        private double enginehours;
        private double latitude;
        private double longitude;

        public EldGenx(String genxSequenceNumber, String typeCode, String unixEpoch, String malfunctionCharacter, String gpsBad, String driverLoggedIn, double odometer, double enginehours,
                       double latitude, double longitude) {
            this.genxSequenceNumber = genxSequenceNumber;
            this.typeCode = typeCode;
            this.unixEpoch = unixEpoch;
            this.malfunctionCharacter = malfunctionCharacter;
            this.gpsBad = gpsBad;
            this.driverLoggedIn = driverLoggedIn;
            this.odometer = odometer;
            this.enginehours = enginehours;
            this.latitude = latitude;
            this.longitude = longitude;
            // Every successfully parsed event is logged at info level, in the format built by
            // toString.
            log.info(this.toString());
        }

        @Override
        public String toString() {
            return "Decoded DOTELD genxSequenceNumber:" + getGenxSequenceNumber() + " typeCode:" + getTypeCode() + " timeEpoch:" + getUnixEpoch()
                    + " driverLoggedIn:" + driverLoggedIn + " odometer:" + odometer + " engineHours:" + enginehours
                    + " gpsBad" + gpsBad + " latitude:" + latitude + " longitude:" + longitude;
        }

        public String getGenxSequenceNumber() {
            return genxSequenceNumber;
        }

        public String getTypeCode() {
            return typeCode;
        }

        public String getUnixEpoch() {
            return unixEpoch;
        }

        public String getMalfunctionCharacter() {
            return malfunctionCharacter;
        }

        public String getGpsBad() {
            return gpsBad;
        }

        public String getDriverLoggedIn() {
            return driverLoggedIn;
        }

        public Double getOdometer() {
            // Non-positive readings become null, so the exported event carries no distance instead
            // of zero or a negative value.
            return odometer <= 0 ? null : odometer;
        }

        public Double getEnginehours() {
            // Same rule as getOdometer: engine hours of zero or less are reported as null.
            return enginehours <= 0 ? null : enginehours;
        }

        public Double getLatitude() {
            // Latitude and longitude default to 0.0 when the line omits them, so these getters
            // never return null.
            return latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        /**
         * Turns seconds into milliseconds and adds the shared counter. For example, unixEpoch "5"
         * with the counter moving from 2 to 3 gives 5 * 1000 + 3 = 5003.
         */
        private long parseWhenOccurred() {
            // Add a rolling millisecond offset so events within the same second keep their order
            genxOrderMillis++;
            genxOrderMillis = genxOrderMillis > 1000 ?  0 : genxOrderMillis;
            // unixEpoch was checked as digits only in decodeEldEvent; a digit string too long for
            // a long still throws NumberFormatException here.
            long whenOccurred = Long.parseLong(unixEpoch) * 1000L;
            return whenOccurred + genxOrderMillis;
        }

        /**
         * @return new TelematicEldEvent, or null for an unknown type code
         */
        public TelematicEldEvent exportEvent() {
            // The event is filled in before the type is known. For an unknown type code it is
            // discarded, but the shared counter has already moved.
            TelematicEldEvent event = new TelematicEldEvent();
            event.whenOccurred = parseWhenOccurred();
            // Only the exact authenticated code "A" marks the driver as identified; "N" or any
            // other value gives false.
            event.isIdentified = GenxConstants.GENX_AUTHENTICATED_CODE.equals(driverLoggedIn);
            event.engineHours = getEnginehours();
            event.ecmDistance = getOdometer();
            // Latitude and Longitude
            event.setPosition(getLatitude(), getLongitude());
            switch (getTypeCode()) {
                case GenxConstants.GENX_LOGIN:
                    event.eventType = "login";
                    break;
                case GenxConstants.GENX_LOGOUT:
                    event.eventType = "logout";
                    break;
                // The reduced-location and conventional-location variants of power-up and shutdown
                // map to the same event and status names.
                case GenxConstants.GENX_ENGINE_SHUTDOWN_REDUCED_LOCATION:
                    event.eventType = "enginePowerDown";
                    event.statusName = "enginePowerDown";
                    break;
                case GenxConstants.GENX_ENGINE_POWER_UP_REDUCED_LOCATION:
                    event.eventType = "enginePowerUp";
                    event.statusName = "enginePowerUp";
                    break;
                case GenxConstants.GENX_ENGINE_POWER_UP_CONVENTIONAL_LOCATION:
                    event.eventType = "enginePowerUp";
                    event.statusName = "enginePowerUp";
                    break;
                case GenxConstants.GENX_ENGINE_SHUTDOWN_CONVENTIONAL_LOCATION:
                    event.eventType = "enginePowerDown";
                    event.statusName = "enginePowerDown";
                    break;
                // The four malfunction and diagnostic types set only eventType here; statusName
                // and the id come from the malfunction character.
                case GenxConstants.GENX_ELD_MALFUNCTION_LOGGED:
                    event.eventType = "malfunctionSet";
                    decodeGenxMalfunctionCharacter(event);
                    break;
                case GenxConstants.GENX_ELD_MALFUNCTION_CLEARED:
                    event.eventType = "malfunctionClear";
                    decodeGenxMalfunctionCharacter(event);
                    break;
                case GenxConstants.GENX_DATA_DIAGNOSTIC_LOGGED:
                    event.eventType = "dataDiagnosticSet";
                    decodeGenxMalfunctionCharacter(event);
                    break;
                case GenxConstants.GENX_DATA_DIAGNOSTIC_CLEARED:
                    event.eventType = "dataDiagnosticClear";
                    decodeGenxMalfunctionCharacter(event);
                    break;
                // Both intermediate-log variants share one case and set no statusName.
                case GenxConstants.GENX_INTERMEDIATE_LOG_REDUCED_LOCATION:
                case GenxConstants.GENX_INTERMEDIATE_LOG_CONVENTIONAL_LOCATION:
                    event.eventType = "intermediateLog";
                    break;
                case GenxConstants.GENX_ON_DUTY_NOT_DRIVING:
                    event.statusName = "statusOnDutyNotDriving";
                    event.eventType = "stationary";
                    break;
                case GenxConstants.GENX_DRIVING:
                    event.statusName = "statusDriving";
                    event.eventType = "moving";
                    break;
                default:
                    return null;
            }
            return event;
        }

        // converts malfunction characters (R, S, E, L, P, O, T) and diagnostic codes (1-6) to readable malfunction and/or diagnostic codes
        private void decodeGenxMalfunctionCharacter(TelematicEldEvent event) {
            // Letters set malfunctionId and digits set diagnosticId, never both, and statusName is
            // always set. Any other character, such as the "-" none code, is copied as-is into
            // statusName and sets no id.
            switch (getMalfunctionCharacter()) {
                case GenxConstants.GENX_MALFUNCTION_DATA_RECORDING_CODE:
                    event.statusName = "malfunctionDataRecording";
                    event.malfunctionId = "malfunctionDataRecording";
                    break;
                case GenxConstants.GENX_MALFUNCTION_DATA_TRANSFER_CODE:
                    event.statusName = "malfunctionDataTransfer";
                    event.malfunctionId = "malfunctionDataTransfer";
                    break;
                case GenxConstants.GENX_MALFUNCTION_ENGINE_SYNC_CODE:
                    event.statusName = "malfunctionEngineSync";
                    event.malfunctionId = "malfunctionEngineSync";
                    break;
                case GenxConstants.GENX_MALFUNCTION_POSITIONING_CODE:
                    event.statusName = "malfunctionPositioning";
                    event.malfunctionId = "malfunctionPositioning";
                    break;
                case GenxConstants.GENX_MALFUNCTION_POWER_CODE:
                    event.statusName="malfunctionPower";
                    event.malfunctionId = "malfunctionPower";
                    break;
                case GenxConstants.GENX_MALFUNCTION_OTHER_CODE:
                    event.statusName="malfunctionOther";
                    event.malfunctionId = "malfunctionOther";
                    break;
                case GenxConstants.GENX_MALFUNCTION_TIMING_CODE:
                    event.statusName="malfunctionTiming";
                    event.malfunctionId = "malfunctionTiming";
                    break;
                case GenxConstants.GENX_DIAGNOSTIC_DATA_TRANSFER_CODE:
                    event.statusName = "diagnosticDataTransfer";
                    event.diagnosticId = "diagnosticDataTransfer";
                    break;
                case GenxConstants.GENX_DIAGNOSTIC_ENGINE_SYNC_CODE:
                    event.statusName = "diagnosticEngineSync";
                    event.diagnosticId = "diagnosticEngineSync";
                    break;
                case GenxConstants.GENX_DIAGNOSTIC_MISSING_DATA_ELEMENTS_CODE:
                    event.statusName = "diagnosticMissingDataElements";
                    event.diagnosticId = "diagnosticMissingDataElements";
                    break;
                case GenxConstants.GENX_DIAGNOSTIC_POWER_CODE:
                    event.statusName="diagnosticPower";
                    event.diagnosticId = "diagnosticPower";
                    break;
                case GenxConstants.GENX_DIAGNOSTIC_OTHER_CODE:
                    event.statusName="diagnosticOther";
                    event.diagnosticId = "diagnosticOther";
                    break;
                case GenxConstants.GENX_DIAGNOSTIC_UNIDENTIFIED_DRIVING_CODE:
                    event.statusName="diagnosticUnidentifiedDriving";
                    event.diagnosticId = "diagnosticUnidentifiedDriving";
                    break;
                default:
                    event.statusName = getMalfunctionCharacter();
                    break;
            }
        }
    }

    /**
     * Parses a comma separated "+DOTELD:" event line.
     *
     * @param strDoteld
     * @return EldGenx instance, or null if the event is the end marker or malformed
     */
    public EldGenx decodeEldEvent(String strDoteld) {
        // An empty line yields null without logging.
        if (strDoteld.isEmpty()) {
            return null;
        }
        // Uses contains, not equals, so any line holding the end marker anywhere is treated as the
        // end of the stream.
        if (strDoteld.contains(GenxConstants.DOTELD_END)) {
            return null;
        }

        // Removing DOTELD text
        String doteldMinusPrefix = strDoteld.substring(GenxConstants.DOTELD_PREFIX.length());

        // Spliting the event string by comma
        String[] dotElds = doteldMinusPrefix.split(",");

        try {
            // Fields 0 to 5 are required. A line with fewer than six pieces throws
            // ArrayIndexOutOfBoundsException, which is caught below and turns into null.
            String genxSequenceNumber = dotElds[0];
            String typeCode = dotElds[1];
            String unixEpoch = dotElds[2];
            // isDigits rejects signs, decimal points and empty text, which keeps parseLong in
            // parseWhenOccurred away from most malformed input.
            if (!NumberUtils.isDigits(unixEpoch)) {
                log.error("malformed event, unixEpoch not numeric value");
                return null;
            }
            String malfunctionCharacter = dotElds[3];
            String gpsBad = dotElds[4];
            String driverLoggedIn = dotElds[5];
            String odometer = null;
            if (dotElds.length > 6) {
                odometer = dotElds[6];
            }
            String odometerDiagnostic = null;
            if (dotElds.length > 7) {
                odometerDiagnostic = dotElds[7];
            }
            String enginehours = null;
            if (dotElds.length > 8) {
                enginehours = dotElds[8];
            }
            String enginehoursDiagnostic = null;
            if (dotElds.length > 9) {
                enginehoursDiagnostic = dotElds[9];
            }
            String latitude = null;
            if (dotElds.length > 10) {
                latitude = dotElds[10];
            }
            String longitude = null;
            if (dotElds.length > 11) {
                longitude = dotElds[11];
            }
            // -1.0 marks "no value". Example: field 6 "0" with field 7 "123.4" gives 123.4; field
            // 6 "0" with no field 7 gives -1.0, and the event is rejected below.
            double parsedOdometer = -1.0d;
            if (odometer != null) {
                parsedOdometer = Double.parseDouble(odometer);
            }
            if (parsedOdometer <= 0) {
                parsedOdometer = odometerDiagnostic != null ? Double.parseDouble(odometerDiagnostic) : -1.0d;
            }
            // Engine hours follow the same fallback: field 8 first, then the diagnostic field 9
            // when field 8 is absent or not positive.
            double parsedEnginehours = -1.0d;
            if (enginehours != null) {
                parsedEnginehours = Double.parseDouble(enginehours);
            }
            if (parsedEnginehours <= 0) {
                parsedEnginehours = enginehoursDiagnostic != null ? Double.parseDouble(enginehoursDiagnostic) : -1.0d;
            }
            // Position defaults to 0.0 when absent, unlike odometer and engine hours, which become
            // -1.0.
            double parsedLatitude = 0.0d;
            if (latitude != null) {
                parsedLatitude = Double.parseDouble(latitude);
            }
            double parsedLongitude = 0.0d;
            if (longitude != null) {
                parsedLongitude = Double.parseDouble(longitude);
            }

            // odometer is required, if not factory data not running
            if (parsedOdometer == -1.0d) {
                log.error("malformed odometer value");
                return null;
            }
            // enginehours is required, if not factory data not running
            if (parsedEnginehours == -1.0d) {
                log.error("malformed enginehours value");
                return null;
            }

            EldGenx eldGenx =
                    new EldGenx(genxSequenceNumber, typeCode, unixEpoch, malfunctionCharacter, gpsBad, driverLoggedIn, parsedOdometer, parsedEnginehours, parsedLatitude, parsedLongitude);
            return eldGenx;
        } catch (NumberFormatException e) {
            log.error("malformed event NumberFormatException error", e);
            return null;
        } catch (IndexOutOfBoundsException e) {
            log.error("malformed event IndexOutOfBoundsException error", e);
            return null;
        }
    }

}
