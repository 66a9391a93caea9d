/*
 * Parses plain decimal text such as "-2.5" to Float; null, exponent or other nonmatching text
 * yields the default, or NaN when none is passed.
 */
package com.norlebex.drive.lib.helpers;

public class FloatHelper {
	
	private FloatHelper () { /* NOTHING */ }
	
	public static Float parseFloat(final String value, final Float defValue) {
		try {
			if (value != null && value.matches("-?\\d+(\\.\\d+)?")) {
				return Float.parseFloat(value);
			}
    } catch (final NumberFormatException e) { /* DO NOTHING */ }
		return defValue;
	}
	
	public static Float parseFloat(final String value) {
		return parseFloat(value, Float.NaN);
	}
	
}
