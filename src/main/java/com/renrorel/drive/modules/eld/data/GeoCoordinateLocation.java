/*
 * Reads a position as latitude and longitude doubles.
 */
package com.renrorel.drive.modules.eld.data;

public interface GeoCoordinateLocation {
	double getLatitude();
	double getLongitude();
}
