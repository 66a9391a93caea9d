/*
 * Holds an event's GPS coordinates together with the fix's accuracy and how far and how long ago
 * the fix was taken, built from telematics data, an Android Location or explicit values. Any field
 * may be null, and isValid only requires both coordinates.
 */
package com.renrorel.drive.modules.eld.data;

import android.location.Location;

import com.norlebex.drive.telematicservice.TelematicEldEvent;

import java.io.Serializable;
import java.util.Date;

public class EldPosition implements Serializable {
    private static final long serialVersionUID = 1;

    protected Double latitude;
    protected Double longitude;
    protected Integer accuracyMeters; // Number of meters of uncertainty
    protected Integer metersSinceValid; // Number of meters travelled since the GPS fix
    protected Integer secondsSinceValid; // Number of seconds passed since the GPS fix


    public EldPosition() {

    }

    public EldPosition(Double latitude, Double longitude, int accuracyMeters, int secondsSinceValid, int metersSinceValid) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracyMeters = accuracyMeters;
        this.secondsSinceValid = secondsSinceValid;
        this.metersSinceValid = metersSinceValid;
    }

    /**
     * Leaves every field null when the telematics event carries no position. Accuracy is estimated
     * as hdop times five, truncated, e.g. hdop 1.3 gives 6 meters; metersSinceValid stays null.
     */
    public EldPosition(TelematicEldEvent telematicEvent) {
        if (telematicEvent.position == null) {
            return;
        }
        latitude = telematicEvent.position.lat;
        longitude = telematicEvent.position.lon;

        if (telematicEvent.position.hdop != null) {
            accuracyMeters = (int) (telematicEvent.position.hdop * 5);
        }

        if (telematicEvent.position.fixDate != null) {
            // The millisecond difference between event and fix is narrowed to int and then divided
            // with truncation, so 4500 ms gives 4 seconds.
            secondsSinceValid = ((int) (telematicEvent.whenOccurred - telematicEvent.position.fixDate)) / 1000;
        }
    }

    /**
     * Treats the fix as taken where the event happened, so metersSinceValid is 0; without an event
     * time secondsSinceValid stays null. The age is whole seconds, truncated before rounding, e.g.
     * 4900 ms gives 4, and getAndroidLocation in the builder turns it back into a fix time.
     */
    public EldPosition(Location location, Date whenEventOccurred) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        accuracyMeters = (int) location.getAccuracy();
        metersSinceValid = 0;
        if (whenEventOccurred != null) {
            secondsSinceValid = Math.round((whenEventOccurred.getTime() - location.getTime()) / 1000L);
        }
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setAccuracyMeters(int accuracyMeters) {
        this.accuracyMeters = accuracyMeters;
    }

    public void setSecondsSinceValid(int secondsSinceValid) {
        this.secondsSinceValid = secondsSinceValid;
    }

    public void setMetersSinceValid(int metersSinceValid) {
        this.metersSinceValid = metersSinceValid;
    }

    public boolean isValid() {
        return latitude != null && longitude != null;
    }

    public Integer getMetersSinceValid() {
        return metersSinceValid;
    }

    public Integer getAccuracyMeters() {
        return accuracyMeters;
    }

    public Integer getSecondsSinceValid() {
        return secondsSinceValid;
    }
}
