package com.norlebex.drive.lib.helpers;

import android.content.Context;

import com.norlebex.drive.R;

/**
 * Helper class for distance conversions
 * 
 *
 */
public final class DistanceHelper {
	
	/** 1 km in metres -- {@value} */
	public static final int KM_TO_METERS = 1000;
	/** 1 metre in kilometres {@value}. */
	public static final double METERS_TO_KM = 1D / KM_TO_METERS;
	/** Conversion constant to translate a distance in kilometres to its equivalent in miles {@value}. */
	public static final double KMS_TO_MILES_CONVERSION = 0.62137; // kms to miles
	
	/**
	 * To discourage instantiation of this class
	 */
	private DistanceHelper() { /* DO NOTHING */
	}
	
	/**
	 * Translates a distance value expressed in kilometres into an equivalent distance in miles.
	 * 
	 * @param kilometres
	 *          the distance to translate, expressed in kilometres
	 * @return a distance equivalent to <code>kilometres</code>, expressed in miles
	 * @see #KMS_TO_MILES_CONVERSION
	 */
	public static Double convertKilometersToMiles(final Double kilometres) {
		// guard against errors
		if (kilometres == null) { return null; }
		// Example: 10 km → 6.2137 miles.
		return Double.valueOf(kilometres.doubleValue() * KMS_TO_MILES_CONVERSION);
	}
	
	/**
	 * Translates a distance value expressed in miles into an equivalent distance in kilometres.
	 * 
	 * @param miles
	 *          a distance expressed in miles
	 * @return the distance in kilometres equivalent to <code>miles</code>
	 */
	public static Double convertMilesToKilometers(final Double miles) {
		// guard against errors
		if (miles == null) { return null; }
		// Dividing by the same constant makes a round trip return the input, up to floating-point
		// rounding.
		return Double.valueOf(miles.doubleValue() / KMS_TO_MILES_CONVERSION);
	}
	
	/**
	 * Function converts distance given from metric to imperial. Rounding to the closest integer.
	 */
	public static String convertDistanceFromMetric(final Context context, final double distanceInKm) {
		final Double toDistance = convertDistance(context, distanceInKm, true);
		// Math.round rounds halves up: 2.5 → "3".
		return String.valueOf(Math.round(toDistance.doubleValue()));
	}
	
	/**
	 * Reads the distance conversion value from resources and returns a convert value from
	 * km to miles or miles to km depending on the convert flag
	 * 
	 * @param context
	 *          The android's app context
	 * @param value
	 *          The value to convert
	 * @return The converted distance
	 */
	public static Double convertDistance(final Context context, double value, boolean convertFromMetric) {
		// The factor comes from R.dimen.distance_conversion, not KMS_TO_MILES_CONVERSION, so it
		// can differ per resource configuration.
		final float distanceConversion = ResourceValueHelper.readFloat(context, R.dimen.distance_conversion);
		if (convertFromMetric) {
			// The true flag multiplies and the false flag divides, so the two directions are
			// inverses for the same factor.
			return distanceConversion * value;
		} else {
			return value / distanceConversion;
		}
	}
	
	/**
	 * Utility to convert distances to a string. Conversion follows app requirements. For example, in imperial countries
	 * this method converts KMs to miles using a specified conversion factor. This method uses plurals so different texts
	 * will depending on the converted value, ie 0.6 miles, 1 Mile, 5 Miles, ...
	 * 
	 * @param ctx
	 *          Android context
	 * @param distance
	 *          Distance to format in metres
	 * @return the formatted distance
	 */
	public static String distanceToString(final Context ctx, final double distance) {
		// Metres become kilometres first: 1500 → 1.5 before conversion.
		return distanceKmToString(ctx, distance * METERS_TO_KM, false);
	}
	
	public static String distanceKmToString(final Context ctx, final double distance, boolean roundToInt) {
		if (!roundToInt) {
			final double local = convertDistance(ctx, distance, true);
			// The plural form is chosen from the truncated value while the shown number keeps its
			// fraction: 0.6 → quantity 0 with 0.6 displayed.
			return ctx.getResources().getQuantityString(R.plurals.distance_unit, (int) local, local);
		}
		
		// Rounding first makes the plural form and the displayed number agree.
		final int rounded = (int) Math.round(convertDistance(ctx, distance, true));
		return ctx.getResources().getQuantityString(R.plurals.distance_unit_int, rounded, rounded);
	}
}
