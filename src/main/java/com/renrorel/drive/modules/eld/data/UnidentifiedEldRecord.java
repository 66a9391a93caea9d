/*
 * Groups the ELD events recorded for one vehicle into a single record with a start event and an
 * optional end event. The record also holds a count of counted events, the set of their ids, the
 * day, the addresses, the distance, the duration and some flags. setStartEvent and setEndEvent
 * both pass their event to incrementCountRecord. setStartEvent also fills in a missing vehicleId
 * and sets the local flag from the start event's sync state. Equality and hashing use only
 * vehicleId, the two events and dayId.
 */
package com.renrorel.drive.modules.eld.data;

import com.renrorel.drive.modules.datasync.data.Core360Data;
import com.renrorel.drive.modules.eld.EldDateHelper;
import com.drew.lang.annotations.NotNull;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * Record of eld recording
 */
public class UnidentifiedEldRecord implements Serializable {

    private static final long serialVersionUID = 1L;
    @NotNull
    private String vehicleId;
    /**
     * Ids of events counted by incrementCountRecord; being a HashSet it keeps a repeated id once,
     * so passing the same event twice gives countRecordData 2 but one id here.
     */
    private Set<String> eventIds = new HashSet<>();

    @NotNull
    private EldEvent startEvent;
    private EldEvent endEvent;

    /**
     * Number of non-null events passed to incrementCountRecord, duplicates included.
     */
    private int countRecordData;
    private boolean checked;

    /** The day it ocurred **/
    private String dayId;
    private String addressFrom;
    private String addressTo;

    /** The distance that the vehicle moved **/
    private double distance;

    /** The duration of the recording **/
    private double durationMin;

    /**
     * Set by setStartEvent from the start event's sync state; setLocal can override it afterwards.
     */
    private boolean local;
    private boolean incompleteRecord;

    public UnidentifiedEldRecord() {
    }

    /**
     * Assigns the events directly without counting them, so countRecordData stays 0 and eventIds
     * stays empty until the setters or incrementCountRecord are called.
     */
    public UnidentifiedEldRecord(String vehicleId, EldEvent startEvent, EldEvent endEvent) {
        this.vehicleId = vehicleId;
        this.startEvent = startEvent;
        this.endEvent = endEvent;
    }

    /**
     * Both events start null, so getDate and getEndEventSafe return null until setStartEvent is
     * called.
     */
    public UnidentifiedEldRecord(String vehicleId) {
        this(vehicleId, null, null);
    }

    /**
     * The start event is dereferenced unconditionally on the local-flag line, so a null argument
     * ends in a NullPointerException after the count step has skipped it.
     */
    public void setStartEvent(EldEvent startEvent) {
        this.startEvent = startEvent;
        incrementCountRecord(startEvent);
        // A vehicleId given to a constructor takes precedence; the event's primary vehicle is used
        // only when none was given.
        if (this.vehicleId == null) {
            this.vehicleId = startEvent.getPrimaryVehicleId();
        }
        // Overwritten on every call, so the most recently set start event decides whether the
        // record counts as local.
        setLocal(startEvent.getDataSyncState() == Core360Data.LOCAL_DATA_ONLY.intValue());
    }

    /**
     * Each call counts its event again, so replacing the end event twice raises the count by two.
     */
    public void setEndEvent(EldEvent endEvent) {
        this.endEvent = endEvent;
        incrementCountRecord(endEvent);
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public Set<String> getEventIds() {
        return eventIds;
    }

    public EldEvent getStartEvent() {
        return startEvent;
    }

    public Date getDate() {
        return getStartEvent() != null ? getStartEvent().getWhenOccurred() : null;
    }

    /**
     * Falls back to the start event so a record with only one event still yields an end point;
     * returns null when neither event is set.
     */
    public EldEvent getEndEventSafe() {
        if (endEvent == null) {
            return startEvent;
        }
        return endEvent;
    }

    public EldEvent getEndEvent() {
        return endEvent;
    }

    /**
     * Null events are ignored without changing the count or the id set.
     */
    public void incrementCountRecord(EldEvent event) {
        if (event == null) {
            return;
        }
        countRecordData++;
        eventIds.add(event.getId());
    }

    /**
     * dayId is derived by EldDateHelper from the date in the given zone; the result takes part in
     * equals and hashCode.
     */
    public void setDayId(Date date, TimeZone timeZone) {
        this.dayId = EldDateHelper.convertDateToDayId(date, timeZone);
    }

    public String getDayId() {
        return dayId;
    }

    public String getAddressFrom() {
        return addressFrom;
    }

    public void setAddressFrom(String addressFrom) {
        this.addressFrom = addressFrom;
    }

    public String getAddressTo() {
        return addressTo;
    }

    public void setAddressTo(String addressTo) {
        this.addressTo = addressTo;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getDurationMin() {
        return durationMin;
    }

    public void setDurationMin(double durationMin) {
        this.durationMin = durationMin;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public String toString() {
        return "UnidentifiedEldRecord{" +
                "vehicleId=" + vehicleId +
                ", startEvent=" + startEvent +
                ", endEvent=" + endEvent +
                ", countRecordData=" + countRecordData +
                '}';
    }

    /**
     * Count, event ids, addresses, distance, duration, checked, local and incomplete flags are
     * deliberately left out, so two records covering the same events on the same day compare
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UnidentifiedEldRecord that = (UnidentifiedEldRecord) o;

        if (vehicleId != null ? !vehicleId.equals(that.vehicleId) : that.vehicleId != null) return false;
        if (startEvent != null ? !startEvent.equals(that.startEvent) : that.startEvent != null) return false;
        if (endEvent != null ? !endEvent.equals(that.endEvent) : that.endEvent != null) return false;
        return dayId != null ? dayId.equals(that.dayId) : that.dayId == null;
    }

    /**
     * Built from the same four fields as equals so equal records hash alike; change both together.
     */
    @Override
    public int hashCode() {
        int result = vehicleId != null ? vehicleId.hashCode() : 0;
        result = 31 * result + (startEvent != null ? startEvent.hashCode() : 0);
        result = 31 * result + (endEvent != null ? endEvent.hashCode() : 0);
        result = 31 * result + (dayId != null ? dayId.hashCode() : 0);
        return result;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    /**
     * Setter name differs from its getter isIncompleteRecord.
     */
    public void setIncomplete(boolean incompleteRecord) {
        this.incompleteRecord = incompleteRecord;
    }

    public boolean isIncompleteRecord() {
        return incompleteRecord;
    }
}
