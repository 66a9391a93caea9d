package com.norlebex.drive.telematicservice.genx;

/**
 * DecoderHelper
 * Helper class that contains multiplier and threshold values, plus some some methods that perform
 * basic analysis.
 */
final class DecoderHelper {
    private DecoderHelper(){}

    // integer factors
    final static int FACTOR_ALTITUDE = 25;                      // factor to adjust altitude from Genx
    final static int FACTOR_KILOMETER = 1000;                   // factor to convert meter to km
    final static int FACTOR_HEADING = 2;                        // factor to convert degree to compass
    final static int FACTOR_ODOMETER = 10;                      // factor to convert Genx odometer to the one expected by the Core api

    // integer values
    final static int IS_MOVING_THRESHOLD_UP = 8;                // the minimum value speed reported by Genx must be so to set vehicle moving up state
    /**
     * Both speed thresholds are 8, so hysteresislyCheck(speed, 8, 8, prev) reduces to speed >= 8
     * whatever prev is.
     */
    final static int IS_MOVING_THRESHOLD_LOW = 8;               // minimum speed value to check for stable moving (Hysteresis case)

    // Check if the ignition is on based on the RPM value
    final static double ENGINE_RUNNING_UP = 100;                // RPM value to consider engine up and running
    /**
     * With the engine previously on, RPM 50 keeps it on. With it off, RPM must reach 100 to turn
     * it on. Below 1 it is always off.
     */
    final static double ENGINE_RUNNING_LOW = 1;                 // RPM value to consider engine off (Hysteresis case)

    // Long values
    final static long FACTOR_TIME_TO_FIX = 1000;                // factor to adjust from genx timetofix

    // Float values
    final static float FACTOR_LAT_LONG = 3600f * 1e3f;          // factor to adjust latitude and longitude to convert from degree to 1/1000 first seconds

    /**
     * Helper method for simple value check. Allows to check against a threshold value and, in order to report true,
     * one additional condition must be satisfied.
     * @param value                     value to check against threshold
     * @param threshold                 a threshold value
     * @param additionalConstraint      an additional condition that must be true
     * @return                          true if the to-be-checked value is greater than or equal to the threshold value AND the additional condition,
     *                                  false otherwise.
     */
    static boolean basicCheck(double value, double threshold, boolean additionalConstraint){
        // The threshold is inclusive. For example, value 8 with threshold 8 and a true constraint
        // gives true.
        return value >= threshold && additionalConstraint;
    }

    /**
     * Helper method for hysteresis value check. Allows to check against a lower and upper threshold values.
     * @param value                 value to check against both threshold
     * @param lowerThreshold        a lower threshold value
     * @param upperThreshold        a upper threshold value
     * @param valueAbove            a boolean value that the method uses in order to assess the reporting; this variable, ideally,
     *                              is the previously reported value.
     * @return                      true if the to-be-checked value is at least the upper threshold OR (at least the lower and
     *                              the value is true), false otherwise.
     */
    static boolean hysteresislyCheck(double value, double lowerThreshold, double upperThreshold, boolean valueAbove){
        // A value below lowerThreshold is always false. Between the two thresholds the previous
        // state is kept, and at or above upperThreshold the result is true. For example, with 1
        // and 100, value 50 gives true only if valueAbove was true.
        return value >= lowerThreshold && (value >= upperThreshold || valueAbove);
    }
}
