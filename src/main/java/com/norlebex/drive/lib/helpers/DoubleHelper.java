/*
 * Parses text to Double, falling back to a default, or to NaN in the one-argument form.
 */
package com.norlebex.drive.lib.helpers;

public class DoubleHelper {

    private DoubleHelper () { /* DO NOTHING */ }

    public static Double parseDouble(final String value) {
        return parseDouble(value, Double.NaN);
    }

    public static Double parseDouble(final String value, final Double defValue) {
        try {
            // Only plain signed decimals pass: "-2.5" parses, but "1e3", "+1" and ".5" return the
            // default.
            if (value != null && value.matches("-?\\d+(\\.\\d+)?")) {
                return Double.parseDouble(value);
            }
        } catch (final NumberFormatException e) { /* DO NOTHING */ }
        return defValue;
    }

}
