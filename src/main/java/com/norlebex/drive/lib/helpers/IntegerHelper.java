/*
 * Parses signed digit strings to Integer, returning the default for null, decimals, or values
 * beyond int range such as "99999999999".
 */
package com.norlebex.drive.lib.helpers;

public class IntegerHelper {
	
	private IntegerHelper () { /* DO NOTHING */ }
	
	public static Integer parseInt(final String value, final Integer defValue) {
		try {
			if (value != null && value.matches("-?\\d+")) return Integer.parseInt(value);
		} catch (final NumberFormatException ignore) { /* PASS */ }
		return defValue;
	}
	
}
