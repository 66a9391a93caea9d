package com.renrorel.drive.modules.eld.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A city of the bundled cities.db, used for the distance and bearing from the nearest city.
 */
@DatabaseTable(tableName = "CITIES")
public class CityLocation implements GeoCoordinateLocation {
    @DatabaseField(columnName = "ID", id = true)
    private long id;
    @DatabaseField(columnName = "NAME")
    private String name;
    @DatabaseField(columnName = "COUNTRY_CODE")
    private String countryCode;
    @DatabaseField(columnName = "LATITUDE")
    private double latitude;
    @DatabaseField(columnName = "LONGITUDE")
    private double longitude;

    public CityLocation() {
    }

    public String getName() { return name; }
    @Override
    public double getLatitude() { return latitude; }
    @Override
    public double getLongitude() { return longitude; }
}
