/*
 * Stores one person's certification state for one day, persisted through ORMLite and read from
 * JSON through Gson. The record's key joins the day id and the user id, setting a certification
 * also stamps when it last changed, and static helpers sort day records or bare day id strings by
 * numeric value.
 */
package com.renrorel.drive.modules.eld.data;

import android.support.annotation.WorkerThread;

import com.renrorel.drive.modules.datasync.data.Core360AdtData;
import com.renrorel.drive.modules.datasync.data.Core360ResponseList;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;
import com.norlebex.drive.lib.GsonHelper;
import com.norlebex.drive.modules.user.Core360User;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class EldEventDay extends Core360AdtData implements Serializable {

    public static final String COLUMN_PERSON_ID = "personId";
    public static final String COLUMN_DAY_ID = "dayId";
    public static final String COLUMN_WHEN_CERTIFIED = "whenCertified";

    /**
     * Gson type token for reading a JSON array into an ArrayList of days.
     */
    public static final Type SimpleList = new TypeToken<ArrayList<EldEventDay>>() {
    }.getType();
    private static final long serialVersionUID = 1;
    @DatabaseField(id = true)
    private String id;
    @DatabaseField()
    private String dayId;
    @DatabaseField
    private String personId;
    /**
     * With nullSafe false, Gson hands null values to the adapter itself instead of writing or
     * reading them as plain null.
     */
    @JsonAdapter(value = GsonHelper.NullableDateTypeAdapter.class, nullSafe = false)
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date whenCertified;
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date whenCertificationUpdated;
    @DatabaseField
    private int certifiedCount;

    public EldEventDay() {
    }

    /**
     * The primary key is the day id and user id joined by an underscore, e.g. day 123 and user u7
     * give 123_u7, so there is one row per person and day; the ADT is taken from the user.
     */
    public EldEventDay(String dayId, Core360User user, Date whenCertified) {
        this.id = dayId + "_" + user.getUserId();
        this.dayId = dayId;
        this.personId = user.getUserId();
        this.whenCertified = whenCertified;

        setADT(user.getAdt());
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getDayId() {
        return dayId;
    }

    public void setDayId(String dayId) {
        this.dayId = dayId;
    }

    public String getPersonId() {
        return personId;
    }

    public Date getWhenCertified() {
        return whenCertified;
    }

    public int getCertifiedCount() {
        return certifiedCount;
    }

    public Date getWhenCertificationUpdated() {
        return whenCertificationUpdated;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Clearing the certification with null stamps the update time with now; otherwise the update
     * time equals the certification time.
     */
    public void setWhenCertified(Date whenCertified) {
        this.whenCertified = whenCertified;

        this.whenCertificationUpdated = whenCertified == null ? new Date() : whenCertified;
    }

    public void setCertifiedCount(int certifiedCount) {
        this.certifiedCount = certifiedCount;
    }

    /**
     * Sorts in place by the integer value of each day id and returns the same list; every day id
     * must parse as an int, or NumberFormatException is thrown.
     */
    @WorkerThread
    public static List<EldEventDay> sortAscending(List<EldEventDay> eldEventDays) {
        Collections.sort(eldEventDays,
                (o1, o2) -> Integer.parseInt(o1.getDayId()) - Integer.parseInt(o2.getDayId()));

        return eldEventDays;
    }

    @Override
    public String toString() {
        return "EldEventDay{" +
                "dayId='" + dayId + '\'' +
                ", personId='" + personId + '\'' +
                ", whenCertified=" + whenCertified +
                ", certifiedCount=" + certifiedCount +
                '}';
    }

    /**
     * The same numeric in-place ordering for bare day id strings, so 9 sorts before 10 where
     * string order would put 10 first.
     */
    @WorkerThread
    public static List<String> sortDayIdAscending(List<String> dayIDs) {
        Collections.sort(dayIDs,
                (o1, o2) -> Integer.parseInt(o1) - Integer.parseInt(o2));

        return dayIDs;
    }

    /**
     * Both arguments must be non-null; a record whose own dayId or personId is null simply
     * compares false.
     */
    public boolean equalsValues(String personId, String dayId) {
        return dayId.equals(this.dayId) && personId.equals(this.personId);
    }

    public static class DataList extends Core360ResponseList<EldEventDay> {
    }
}
