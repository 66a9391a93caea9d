/*
 * Builds short strings for log records: a hex checksum summed from per-character values,
 * null-tolerant text for optional numbers and strings, and numeric codes for event types and duty
 * statuses. computeChecksum relies on getLineChecksum, which relies on getValueFromChar.
 * getEventCodeAsString and getEventCode fall back to getEventCodeForStatusId for ordinary status
 * changes.
 */
package com.norlebex.drive.lib.helpers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ChecksumHelper {
    private static final Logger log = LoggerFactory.getLogger(ChecksumHelper.class);

    private ChecksumHelper() {
    }

    /**
     * Compute line checksum as the sum of the character values.
     *
     * @param line line to checksum
     * @return numeric value of the checksum
     */
    public static int getLineChecksum(final String line) {
        // Each character adds 0 to 74; for example, "A1" sums to 17 + 1 = 18.
        int checksum = 0;

        for (int ii = 0, length = line.length(); ii < length; ii++) {
            checksum += getValueFromChar(line.charAt(ii));
        }

        return checksum;
    }

    public static String getValidStringOf(final Double dData) {
        // Null prints as an empty string; otherwise Double.toString is used, so 2.5 gives "2.5".
        return null == dData ? "" : Double.toString(dData);
    }

    public static String getValidStringOf(final Integer iData) {
        return null == iData ? "" : Integer.toString(iData);
    }

    public static String getValidIntStringOf(final Double dData) {
        // Truncates toward zero before printing; for example, 7.9 gives "7" and -7.9 gives "-7".
        return null == dData ? "" : getValidStringOf(dData.intValue());
    }

    /**
     * Digits 1 to 9 and ASCII letters map to their offset from '0': '1' is 1, 'A' is 17 and 'a' is
     * 49. '0' and every other character, such as spaces and punctuation, count as 0.
     */
    public static byte getValueFromChar(final char c) {
        switch (c) {
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            case 'A':
            case 'B':
            case 'C':
            case 'D':
            case 'E':
            case 'F':
            case 'G':
            case 'H':
            case 'I':
            case 'J':
            case 'K':
            case 'L':
            case 'M':
            case 'N':
            case 'O':
            case 'P':
            case 'Q':
            case 'R':
            case 'S':
            case 'T':
            case 'U':
            case 'V':
            case 'W':
            case 'X':
            case 'Y':
            case 'Z':
            case 'a':
            case 'b':
            case 'c':
            case 'd':
            case 'e':
            case 'f':
            case 'g':
            case 'h':
            case 'i':
            case 'j':
            case 'k':
            case 'l':
            case 'm':
            case 'n':
            case 'o':
            case 'p':
            case 'q':
            case 'r':
            case 's':
            case 't':
            case 'u':
            case 'v':
            case 'w':
            case 'x':
            case 'y':
            case 'z':
                return (byte) (c - '0');
            default:
                return 0;
        }
    }

    public static String getValidStringOf(final String s) {
        return null == s ? "" : s;
    }

    /**
     * Compute valid checksum string.
     *
     * @param line line to checksum
     * @return 2-character hexadecimal checksum string
     */
    public static String computeChecksum(final String line) {
        // Only the low 8 bits of the sum are kept, so a sum of 300 becomes 44. Masking with 0xff
        // turns the signed byte back into 0 to 255, so it prints as two hex digits, here "2C"; a
        // sum of 18 gives "12".
        final byte value = (byte) getLineChecksum(line);

        return String.format("%02X", value & 0xff);
    }


    /**
     * Off-duty and break both map to 1; an unknown status is logged and returns 0.
     */
    public static int getEventCodeForStatusId(final String statusId) {
        if (statusId.equals("statusDriving")) {
            return 3;
        }

        if (statusId.equals("statusOnDutyNotDriving")) {
            return 4;
        }

        if (statusId.equals("statusOffDuty")) {
            return 1;
        }

        if (statusId.equals("statusSleeper")) {
            return 2;
        }

        if (statusId.equals("statusBreak")) {
            return 1;
        }
        // in reality, we should never encounter any other status code, but we'll log an error just in case:
        log.error("Could not find a matching EldConstants 360 eventCode for the statusId: {}",
                statusId);

        return 0;
    }

    public static String getEventCodeAsString(final String eventType, final String statusId, final int recordTypeNumber) {

        // Certified events report the caller's record-type number instead of the fixed code that
        // getEventCode would give.
        if (eventType.equals("certified")) {
            return Integer.toString(recordTypeNumber);
        } else {
            return Integer.toString(getEventCode(eventType, statusId));
        }
    }

    /**
     * Get the event code corresponding to the provided event type and status.
     *
     * @param eventType event type
     * @param statusId  status id
     * @return event code value, or 0 if either argument is null or unknown
     */

    public static int getEventCode(final String eventType, final String statusId) {

        if (eventType == null || statusId == null) {
            return 0;
        }

        // Personal conveyance and yard move are status changes with their own codes. Every other
        // status goes through getEventCodeForStatusId; for example, statusDriving gives 3.
        if (eventType.equals("statusChange")) {
            if (statusId.equals("statusPersonalConveyance")) {
                return 1;
            }

            if (statusId.equals("statusYardMove")) {
                return 2;
            }
            return getEventCodeForStatusId(statusId);
        }

        if (eventType.equals("login")) {
            return 1;
        }

        if (eventType.equals("logout")) {
            return 2;
        }

        if (eventType.equals("intermediateLog")) {
            return 1;
        }

        if (eventType.equals("eldConnected")) {
            return 8;
        }

        if (eventType.equals("eldDisconnected")) {
            return 9;
        }

        if (eventType.equals("coDriverChange")) {
            return 3;
        }

        if (eventType.equals("enginePowerUp")) {
            return 1;
        }

        if (eventType.equals("enginePowerDown")) {
            return 3;
        }

        if (eventType.equals("malfunctionSet")) {
            return 1;
        }

        if (eventType.equals("malfunctionClear")) {
            return 2;
        }

        if (eventType.equals("dataDiagnosticSet")) {
            return 3;
        }

        if (eventType.equals("dataDiagnosticClear")) {
            return 4;
        }

        if (eventType.equals("dataOutputWeb")) {
            return 10;
        }

        if (eventType.equals("dataOutputEmail")) {
            return 5;
        }

        if (eventType.equals("vehicleChange")) {
            return 4;
        }

        if (eventType.equals("shipmentChange")) {
            return 2;
        }

        if (eventType.equals("certified")) {
            return 4;
        }

        if (eventType.equals("moving")) {
            return 12;
        }

        if (eventType.equals("stationary")) {
            return 11;
        }

        // Any unlisted event type gives 0, the same as a null argument.
        return 0;

    }

    /**
     * Compute string dependent on the eventType, as the param type of the String in the GPS Update string is dependent on this.
     *
     * @param eventType event type
     * @return 0, 1, 2, 4, 5, 6 or 100, depending on the eventType.
     */


    public static String getEventTypeAsString(final String eventType) {

        // Each line overrides the previous value only when its event type matches. Since the names
        // differ, at most one matches, and unknown or null types stay at 0. The comparisons put
        // the constant first, so a null eventType does not throw.
        Integer param = "statusChange".equals(eventType) ? 1 : 0;
        param = "intermediateLog".equals(eventType) ? 2 : param;
        param = "certified".equals(eventType) ? 4 : param;
        param = "login".equals(eventType) || "logout".equals(eventType) ? 5 : param;
        param = "enginePowerDown".equals(eventType) || "enginePowerUp".equals(eventType) ? 6 : param;
        param = "eldConnected".equals(eventType) || "eldDisconnected".equals(eventType) ? 100 : param;

        return Integer.toString(param);
    }
}
