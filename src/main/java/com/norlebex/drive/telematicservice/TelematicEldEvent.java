/*
 * Serializable record of one event from the telematic service: when it happened, its status and
 * type, engine distance and hours, an ADT payload, a position, and identifying fields. The copy
 * constructor copies every field but shares the same position and adt objects. setPosition and
 * getAndroidLocation convert between raw coordinates and an Android Location.
 */
package com.norlebex.drive.telematicservice;

import android.location.Location;

import com.renrorel.drive.modules.context.data.ADT;

import java.io.Serializable;

/**
 * Event object sent from the Telematic Service
 */
public class TelematicEldEvent implements Serializable {

    /**
     * Nested and Serializable so that a serialized event can carry its position.
     */
    public static class TelematicPosition implements java.io.Serializable
    {
        public Double lat;
        public Double lon;
        public Long fixDate;
        public Double hdop;

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();

            builder.append("{")
                    .append("lat="+ lat).append(", ")
                    .append("lon="+ lon).append(", ")
                    .append("fixDate="+ fixDate).append(", ")
                    .append("hdop="+ hdop).append("}");

            return builder.toString();
        }
    }

    public long whenOccurred;
    public String statusName;
    public String eventType;

   /**
     * Engine Control Module Distance
     */
    public Double ecmDistance;

    /**
     * Engine Hours.
     */
    public Double engineHours;

    /**
     * ADT data
     */
    public ADT adt;

    /**
     * Defaults to 1 when the event is created with the no-argument constructor.
     */
    public Integer precision = 1;
    public TelematicPosition position;


    public String eventOrigin;

    public String vehicleId;

    public boolean isIdentified;

    public String malfunctionId;
    public String diagnosticId;

    /**
     * Driver telematic device origin.
     */
    public String telematicDeviceOrigin;

    @Override
    public String toString() {
        // Leaves out adt, precision and telematicDeviceOrigin. The position part is omitted
        // entirely when there is no position.
        StringBuilder sb = new StringBuilder();

        String positionStr = "";
        if(position != null)
            positionStr = ", pos="+position.toString();

        sb.append("{")
                .append("whenOccurred="+whenOccurred).append(", ")
                .append("statusName="+statusName).append(", ")
                .append("eventType="+eventType).append(", ")
                .append("ecmDistance="+ecmDistance).append(", ")
                .append("engineHours="+engineHours).append(", ")
                .append("isIdentified="+isIdentified).append(", ")
                .append("eventOrigin="+eventOrigin).append(", ")
                .append("vehicleId="+vehicleId).append(", ")
                .append("malfunctionId="+malfunctionId).append(", ")
                .append("diagnosticId="+diagnosticId)
                .append(positionStr)
                .append("}");

        return sb.toString();
    }


    public TelematicEldEvent(){}

    public TelematicEldEvent(TelematicEldEvent fromValue)
    {
        this.whenOccurred = fromValue.whenOccurred;
        this.statusName = fromValue.statusName;
        this.eventType = fromValue.eventType;
        this.ecmDistance = fromValue.ecmDistance;
        this.engineHours = fromValue.engineHours;
        this.precision = fromValue.precision;
        // The reference is copied, so changing position fields on the copy also changes the source
        // event.
        this.position = fromValue.position;
        this.eventOrigin = fromValue.eventOrigin;

        this.adt = fromValue.adt;
        this.vehicleId = fromValue.vehicleId;
        this.isIdentified = fromValue.isIdentified;

        this.malfunctionId = fromValue.malfunctionId;
        this.diagnosticId = fromValue.diagnosticId;
        this.telematicDeviceOrigin = fromValue.telematicDeviceOrigin;
    }

    /**
     * Does nothing unless both coordinates are given. Otherwise it replaces any existing position
     * with a new one that has no fixDate or hdop.
     */
    public void setPosition(Double lat, Double lon){
        if(lat == null || lon == null)
            return;

        position = new TelematicPosition();
        position.lat = lat;
        position.lon = lon;
    }

    /**
     * Returns null unless both coordinates are present. The fix time is set only when fixDate is
     * known; otherwise the Location keeps its default time.
     */
    public Location getAndroidLocation()
    {
        if(position == null || position.lat == null || position.lon == null)
            return null;

        Location location = new Location("ibd");
        location.setLatitude(position.lat);
        location.setLongitude(position.lon);
        if(position.fixDate != null)
            location.setTime(position.fixDate);

        return location;
    }
}
