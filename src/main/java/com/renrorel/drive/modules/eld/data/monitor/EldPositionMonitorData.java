/*
 * Holds position monitoring state for a vehicle, persisted through ORMLite. It stores the time and
 * odometer of the last location and the start and end of an elapsed-time window. The dates are
 * stored as long millisecond columns, and column name constants let queries refer to the window
 * fields. The no-argument constructor serves ORMLite. The id is assigned separately through setId.
 */
package com.renrorel.drive.modules.eld.data.monitor;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

/**
 * Stores position monitor data
 */
public class EldPositionMonitorData implements Serializable {

    /**
     * Match the field names, which ORMLite uses as column names by default, so renaming a field
     * means updating these.
     */
    public static final String COLUMN_NAME_ELAPSED_TIME_START = "elapsedTimeStart";
    public static final String COLUMN_NAME_ELAPSED_TIME_END = "elapsedTimeEnd";
    private static final long serialVersionUID = 1L;

    /**
     * Primary key; no constructor sets it, so setId has to provide it before the row is stored.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private long timeLastLocation;
    @DatabaseField
    private Double odometerLastLocation;

    @DatabaseField
    private String vehicleId;

    /**
     * DATE_LONG stores the Date as its epoch milliseconds in a long column.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date elapsedTimeStart;

    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date elapsedTimeEnd;

    /**
     * ORMLite needs a no-argument constructor to build instances from rows it reads.
     */
    public EldPositionMonitorData() {
        //ORMLite
    }

    /**
     * Leaves id unset.
     */
    public EldPositionMonitorData(long timeLastLocation, Double odometerLastLocation, String vehicleId, Date elapsedTimeStart, Date elapsedTimeEnd) {
        this.timeLastLocation = timeLastLocation;
        this.odometerLastLocation = odometerLastLocation;
        this.vehicleId = vehicleId;
        this.elapsedTimeStart = elapsedTimeStart;
        this.elapsedTimeEnd = elapsedTimeEnd;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Double getOdometerLastLocation() {
        return odometerLastLocation;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public Date getElapsedTimeStart() {
        return elapsedTimeStart;
    }

    public void setElapsedTimeStart(Date elapsedTimeStart) {
        this.elapsedTimeStart = elapsedTimeStart;
    }

    public Date getElapsedTimeEnd() {
        return elapsedTimeEnd;
    }

    public void setElapsedTimeEnd(Date elapsedTimeEnd) {
        this.elapsedTimeEnd = elapsedTimeEnd;
    }

    @Override
    public String toString() {
        return "EldPositionMonitorData{" +
                "timeLastLocation=" + timeLastLocation +
                ", odometerLastLocation=" + odometerLastLocation +
                ", vehicleId='" + vehicleId + '\'' +
                ", elapsedTimeStart=" + elapsedTimeStart +
                ", elapsedTimeEnd=" + elapsedTimeEnd +
                '}';
    }


}
