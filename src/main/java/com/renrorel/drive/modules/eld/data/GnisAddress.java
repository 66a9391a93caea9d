package com.renrorel.drive.modules.eld.data;

/**
 * A point given as its distance and bearing from the nearest city, e.g. "12 km NE of Ottawa".
 */
public class GnisAddress implements GeoCoordinateLocation {
    /** The 16 compass points, each 22.5 degrees wide. */
    public enum Direction {
        N, NNE, NE, ENE, E, ESE, SE, SSE, S, SSW, SW, WSW, W, WNW, NW, NNW;

        public static Direction fromBearing(float bearing) {
            double degrees = ((bearing % 360) + 360) % 360;
            return values()[(int) Math.round(degrees / 22.5) % 16];
        }
    }

    private float distance;
    private float bearing;
    private String cityName;
    private double latitude;
    private double longitude;
    private String countryCode;
    private String address = "";

    public GnisAddress() {
    }

    /**
     * @param distance km from the city
     * @param bearing degrees from the city to the point
     */
    public GnisAddress(float distance, float bearing, String cityName, double latitude, double longitude) {
        this.distance = distance;
        this.bearing = bearing;
        this.cityName = cityName;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public float getDistance() { return distance; }
    public Direction getDirection() { return Direction.fromBearing(bearing); }
    public String getCityName() { return cityName; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    @Override
    public double getLatitude() { return latitude; }
    @Override
    public double getLongitude() { return longitude; }
}
