/*
 * Defines a database-persisted, serializable event record whose fields map one-to-one to ORMLite
 * columns, several stored as serialized blobs. New events are built from a builder and immediately
 * marked for upsert, while ORMLite rebuilds stored rows through the empty constructor. Most fields
 * are final, so changes go through a few guarded mutators: identifyEvent, setRecordStatus,
 * setEldDeviceId and the annotation and tag setters. Query helpers test status ids and flag sets,
 * and a static comparator orders events by occurrence time and then by sequence number.
 */
package com.renrorel.drive.modules.eld.data;

import android.support.annotation.WorkerThread;

import com.renrorel.drive.modules.datasync.data.Core360Data;
import com.renrorel.drive.modules.datasync.data.Core360ResponseList;
import com.renrorel.drive.modules.datasync.data.Core360UserSegmentedModel;
import com.renrorel.drive.modules.eld.models.UnidentifiedType;
import com.google.gson.reflect.TypeToken;
import com.norlebex.drive.modules.eld.EldEventLegacy;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Account, division, terminal, person and creation-time fields come from the superclass, so
 * ORMLite persists them alongside the columns declared here.
 */
public class EldEvent extends Core360UserSegmentedModel implements Serializable, EldEventLegacy {

    /**
     * Being a named, non-generic subclass, it keeps EldEvent as a type argument of its generic
     * superclass, which reflection-based deserializers can read at runtime.
     */
    public static class DataList extends Core360ResponseList<EldEvent> { }

    private static final long serialVersionUID = 1L;

    /**
     * The anonymous TypeToken subclass captures the full generic type ArrayList<EldEvent>, which a
     * plain class literal cannot express, for use where Gson needs a Type.
     */
    public static final Type SimpleList = new TypeToken<ArrayList<EldEvent>>(){}.getType();

    /**
     * Each constant equals the name of a persisted field, and ORMLite names columns after fields
     * by default, so renaming a field silently breaks any query built with these strings.
     * COLUMN_PERSON_ID names a field inherited from the superclass.
     */
    public static final String COLUMN_WHEN_OCCURRED = "whenOccurred";
    public static final String COLUMN_CURRENT_STATUS = "status";
    public static final String COLUMN_EVENT_TYPE = "eventType";
    public static final String COLUMN_LOCAL_ORIGIN = "eventOrigin";
    public static final String COLUMN_DAY_ID = "dayId";
    public static final String COLUMN_DEVICE_ID = "eldDeviceId";
    public static final String COLUMN_WHEN_REPLACED = "whenReplaced";
    public static final String COLUMN_PERSON_ID = "personId";
    public static final String COLUMN_SEQUENCE_NUMBER = "sequence";
    public static final String COLUMN_DATA_DIAGNOSTIC = "dataDiagnosticId";
    public static final String COLUMN_MALFUNCTION = "malfunctionId";
    public static final String COLUMN_REQUIRED_FIELD_VALID = "requiredFieldsValid";
    public static final String COLUMN_PRIMARY_VEHICLE_ID = "primaryVehicleId";
    public static final String COLUMN_VEHICLE_DISTANCE_METERS = "vehicleTotalDistanceMeters";
    public static final String COLUMN_VEHICLE_ENGINE_TIME_SECONDS = "vehicleTotalEngineTimeSeconds";
    public static final String COLUMN_RECORD_STATUS = "recordStatus";
    public static final String COLUMN_PROPOSAL_ID = "proposalGroupId";

    public static final Integer UPSERT_STRATEGY_RECORDSTATUS = 10;

    /**
     * Primary key; setId ignores every call, so the value given at construction is the one stored.
     */
    @DatabaseField(id = true)
    private final String id;

    @DatabaseField
    private final String originalId;

    /**
     * Stored as epoch milliseconds and indexed for time-range queries; toString, isFake,
     * isOccurredAfter and the comparator all dereference it, so a null value makes them throw.
     */
    @DatabaseField(dataType = DataType.DATE_LONG, index = true)
    private final Date whenOccurred;

    @DatabaseField(index = true)
    private String dayId;

    @DatabaseField
    private final Double driverTimeZoneOffset;

    /**
     * Kept as a serialized blob, so its number cannot be filtered in SQL; the comparator reads it
     * to break ties between events with equal timestamps.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private final Sequence sequence;

    @DatabaseField(index = true)
    private final String eventType;

    @DatabaseField
    private final boolean requiredFieldsValid;

    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date whenReplaced;

    /**
     * Serialized-blob columns like this one are written and read as Java-serialized bytes, so
     * their contents are opaque to database queries and must be filtered in memory.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private final HashSet<String> currentMalfunctions;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private final HashSet<String> currentDataDiagnostics;

    @DatabaseField
    private final String malfunctionId;

    @DatabaseField
    private final String dataDiagnosticId;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private final EldPosition position;

    @DatabaseField
    private String eldDeviceId;

    /**
     * Indexed and protected so subclasses can read it directly; allVehicleIds returns an empty
     * list whenever it is null.
     */
    @DatabaseField(index = true)
    protected final String primaryVehicleId;

    @DatabaseField
    private final String primaryVehicleName;

    @DatabaseField
    protected final Double vehicleTotalDistanceMeters;

    @DatabaseField
    protected final Double vehicleTotalEngineTimeSeconds;

    @DatabaseField
    protected final Double vehicleAccumulatedDistanceMeters;

    @DatabaseField
    protected final Double vehicleElapsedEngineTimeSeconds;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<EldReference> trailers;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private final ArrayList<EldReference> coDrivers;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private EldAddress address;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private HashSet<String> shipments;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<EldAnnotation> annotations;

    /**
     * Serialized; every status helper below returns false or null when it is absent rather than
     * throwing.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    protected final CurrentEldStatus status;

    @DatabaseField()
    private final String eventOrigin;

    @DatabaseField()
    private final String VIN;

    @DatabaseField()
    private String recordStatus;

    @DatabaseField()
    private final String editStatus;

    @DatabaseField()
    private final String proposalGroupId;

    @DatabaseField()
    private final String checksum;

    @DatabaseField()
    private final String dayIdEmailLogsFrom;

    @DatabaseField()
    private final String dayIdEmailLogsTo;

    @DatabaseField()
    private final String dayIdCertified;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private final HosViolation hosViolation;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private final EldReference dvirInspectionVehicle;


    // Local Tag Data
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private HashSet<String> tags;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @Deprecated
    private HashMap<String, Serializable> dataContainer;

    /**
     * ORMLite creates instances through this no-argument constructor and then fills the fields by
     * reflection. Each final field must still be assigned here for the class to compile, and tags,
     * whenCreated and the superclass ids are left at their defaults.
     */
    protected EldEvent() {  // Empty constructor for ORMLite
        id = null;
        originalId = null;
        whenOccurred = null;
        dayId = null;
        driverTimeZoneOffset = null;
        sequence = null;
        eventType = null;
        requiredFieldsValid = false;
        whenReplaced = null;
        currentMalfunctions = null;
        currentDataDiagnostics = null;
        malfunctionId = null;
        dataDiagnosticId = null;
        position = null;
        eldDeviceId = null;
        primaryVehicleId = null;
        primaryVehicleName = null;
        vehicleTotalDistanceMeters = null;
        vehicleTotalEngineTimeSeconds = null;
        vehicleAccumulatedDistanceMeters = null;
        vehicleElapsedEngineTimeSeconds = null;
        trailers = null;
        coDrivers = null;
        address = null;
        shipments = null;
        annotations = null;
        status = null;
        eventOrigin = null;
        recordStatus = null;
        editStatus = null;
        proposalGroupId = null;
        checksum = null;
        dayIdEmailLogsFrom = null;
        dayIdEmailLogsTo = null;
        dayIdCertified = null;
        VIN = null;
        hosViolation = null;
        dvirInspectionVehicle = null;
    }

    /**
     * Copies every builder value, including the inherited whenCreated and personId. whenOccurred
     * comes from a builder method rather than a field, so the builder may derive it.
     */
    public EldEvent(EldEventBuilder builder) {
        id = builder.id;
        originalId = builder.originalId;
        whenOccurred = builder.whenOccurred();
        whenCreated = builder.whenCreated;
        dayId = builder.dayId;
        driverTimeZoneOffset = builder.driverTimeZoneOffset;
        sequence = builder.sequence;
        eventType = builder.eventType;
        requiredFieldsValid = builder.requiredFieldsValid;
        whenReplaced = builder.whenReplaced;
        currentMalfunctions = builder.currentMalfunctions;
        currentDataDiagnostics = builder.currentDataDiagnostics;
        malfunctionId = builder.malfunctionId;
        dataDiagnosticId = builder.dataDiagnosticId;
        position = builder.position;
        eldDeviceId = builder.eldDeviceId;
        trailers = builder.trailers;
        coDrivers = builder.coDrivers;
        personId = builder.personId;
        address = builder.address;
        annotations = builder.annotations;
        tags = builder.tags;
        shipments = builder.shipments;
        status = builder.status;
        eventOrigin = builder.eventOrigin;
        primaryVehicleId = builder.primaryVehicleId;
        primaryVehicleName = builder.primaryVehicleName;
        vehicleTotalDistanceMeters = builder.vehicleTotalDistanceMeters;
        vehicleTotalEngineTimeSeconds = builder.vehicleTotalEngineTimeSeconds;
        vehicleAccumulatedDistanceMeters = builder.vehicleAccumulatedDistanceMeters;
        vehicleElapsedEngineTimeSeconds = builder.vehicleElapsedEngineTimeSeconds;
        // Every freshly built event starts in the to-upsert sync state, so it is picked up by the
        // next sync.
        setDataSyncState(Core360Data.LOCAL_DATA_TO_UPSERT);
        setADT(builder.adt);
        VIN = builder.VIN;
        recordStatus = builder.recordStatus;
        editStatus = builder.editStatus;
        proposalGroupId = builder.proposalGroupId;
        checksum = builder.checksum;
        dayIdEmailLogsFrom = builder.dayIdEmailLogsFrom;
        dayIdEmailLogsTo = builder.dayIdEmailLogsTo;
        dayIdCertified = builder.dayIdCertified;
        hosViolation = builder.hosViolation;
        dvirInspectionVehicle = builder.dvirInspectionVehicle;
    }

    /**
     * Returns the person id inherited from the superclass; it stays null until identifyEvent
     * assigns it or the builder supplies one.
     */
    public String getPersonId() {
        return personId;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getEventOrigin() {
        return eventOrigin;
    }

    public String getOriginalId() {
        return originalId;
    }

    public Date getWhenOccurred() {
        return whenOccurred;
    }

    @Override
    public Date getWhenCreated() {
        return whenCreated;
    }

    public boolean getRequiredFieldsValid() {
        return requiredFieldsValid;
    }

    public Date getWhenReplaced() {
        return whenReplaced;
    }

    public void setWhenReplaced(Date whenReplaced) {
        this.whenReplaced = whenReplaced;
    }

    public String getDayId() {
        return dayId;
    }

    public Double getDriverTimeZoneOffset() { return driverTimeZoneOffset; }

    public Sequence getSequence() {
        return sequence;
    }

    public String getEventType() {
        return eventType;
    }

    public EldReference getDvirInspectionVehicle() {
        return dvirInspectionVehicle;
    }

    public HashSet<String> getCurrentMalfunctions() {
        return currentMalfunctions;
    }

    public String getMalfunctionId() {
        return malfunctionId;
    }

    public HashSet<String> getCurrentDataDiagnostics() {
        return currentDataDiagnostics;
    }

    public String getDataDiagnosticId() {
        return dataDiagnosticId;
    }

    public EldPosition getPosition() {
        return position;
    }

    public String getEldDeviceId() {
        return eldDeviceId;
    }

    /**
     * This getter and the division and terminal getters expose inherited fields that this class
     * never assigns itself.
     */
    @Override
    public String getAccountId() {
        return accountId;
    }

    @Override
    public String getDivisionId() {
        return divisionId;
    }

    public String getProposalGroupId() {
        return proposalGroupId;
    }

    public String getVIN() {
        return VIN;
    }

    public Double getVehicleAccumulatedDistanceMeters() {
        return vehicleAccumulatedDistanceMeters;
    }

    public Double getVehicleElapsedEngineTimeSeconds() {
        return vehicleElapsedEngineTimeSeconds;
    }

    @Override
    public String getTerminalId() {
        return terminalId;
    }

    /**
     * Returns null when a person is attached. Otherwise an event still in the local-only state is
     * LOCAL, and every other sync state, including to-upsert and synced, yields SYNCED.
     */
    public UnidentifiedType getUnidentifiedType() {
        if (personId != null) return null;
        if (getDataSyncState() == LOCAL_DATA_ONLY) {
            return UnidentifiedType.LOCAL;
        }
        return UnidentifiedType.SYNCED;
    }

    public String getPrimaryVehicleId() {
        return primaryVehicleId;
    }

    public String getPrimaryVehicleName() {
        return primaryVehicleName;
    }

    public ArrayList<EldReference> getTrailers() {
        return trailers;
    }

    /**
     * Builds a new list on each call. With no primary vehicle the result is empty even if trailers
     * exist, and trailers whose id is null are skipped. For example, primary "V1" with trailers
     * "T1" and one lacking an id gives ["V1", "T1"].
     */
    public List<String> allVehicleIds() {
        if (primaryVehicleId == null) {
            return new ArrayList<>();
        }
        List<String> vehicleIds = new ArrayList<>();
        vehicleIds.add(primaryVehicleId);//Primary vehicle have ALWAYS to be the first in the list
        if (trailers != null) {
            for (EldReference trailer : trailers) {
                if (trailer.id == null) continue;
                vehicleIds.add(trailer.id);
            }
        }
        return vehicleIds;
    }

    public ArrayList<EldReference> getCoDrivers() {
        return coDrivers;
    }

    public Double getVehicleTotalDistanceMeters() {
        return vehicleTotalDistanceMeters;
    }

    public Double getVehicleTotalEngineTimeSeconds() {
        return vehicleTotalEngineTimeSeconds;
    }

    public EldAddress getAddress() {
        return address;
    }

    public HashSet<String> getShipments() {
        return shipments;
    }

    public ArrayList<EldAnnotation> getAnnotations() {
        return annotations;
    }

    public HashSet<String> getTags() {
        return tags;
    }

    public CurrentEldStatus getStatus() {
        return status;
    }

    public boolean hasPosition() {
        return position != null;
    }

    public String getStatusId() {
        return status == null ? null : status.getId();
    }

    /**
     * Compares against the status id; a null argument throws a NullPointerException when a status
     * is present.
     */
    public boolean isStatus(String statusId) {
        if (status == null) return false;
        return statusId.equals(status.getId());
    }

    /**
     * Returns true at the first argument equal to the status id; an empty argument list returns
     * false.
     */
    public boolean isStatusIn(String... statusId) {
        if (status == null) return false;
        for(String sid : statusId) {
            if (sid.equals(status.getId())) {
                return true;
            }
        }
        return false;
    }

// --- Setters ---
    public void setTrailers(ArrayList<EldReference> trailers) {
        this.trailers = trailers;
        throw new IllegalStateException("Use clone system and remove this");
    }

    public void setAddress(EldAddress address) {
        this.address = address;
        throw new IllegalStateException("Use clone system and remove this");
    }

    @Override
    public void setId(String id) {
        // Do not allow to change id after create
        // Use clone system instead
    }

    public void setShipments(HashSet<String> shipments) {
        this.shipments = shipments;
        throw new IllegalStateException("Use clone system and remove this");
    }

    /**
     * Unlike setRecordStatus, this setter and setTags leave the sync state unchanged, so the new
     * value is not queued for upsert on its own.
     */
    public void setAnnotations(ArrayList<EldAnnotation> annotations) {
        this.annotations = annotations;
    }

    public void setTags(HashSet<String> tags) {
        this.tags = tags;
    }

    /**
     * Throws when whenOccurred is null, and for the inspection-complete event type also when
     * dvirInspectionVehicle is null, because both are dereferenced directly.
     */
    @Override
    public String toString() {
        return "EldEvent{" +
                "id=" + id +
                ", personId=" + personId +
                ", whenOccurred=" + whenOccurred.getTime() +
                ", dayId=" + dayId +
                ", eventType=" + eventType +
                ", eventOrigin=" + eventOrigin +
                ", recordStatus=" + recordStatus +
                ", status='" + status + '\'' +
                ", vehicleDistanceMeters='" + vehicleTotalDistanceMeters + '\'' +
                ", engineTimeSeconds='" + vehicleTotalEngineTimeSeconds + '\'' +
                ", currentMalfunctions=" + currentMalfunctions +
                ", currentDataDiagnostics=" + currentDataDiagnostics +
                ", primaryVehicleId=" + primaryVehicleId +
                ", trailerIds=" + trailers +
                ", shipments=" + shipments +
                ", requiredFieldsValid=" + requiredFieldsValid +
                ("dvirInspectionComplete".equals(eventType) ? (", dvirInspectionVehicle=" + dvirInspectionVehicle.id) : "") +
                '}';
    }

    /**
     * Strictly later by millisecond timestamp; equal times return false and sequence numbers are
     * ignored.
     */
    public boolean isOccurredAfter(EldEvent otherEvent) {
        return getWhenOccurred().getTime() > otherEvent.getWhenOccurred().getTime();
    }

    public HosViolation getHosViolation() {
        return hosViolation;
    }

    public String getDayIdEmailLogsFrom() {
        return dayIdEmailLogsFrom;
    }

    public String getDayIdEmailLogsTo() {
        return dayIdEmailLogsTo;
    }

    public String getDayIdCertified() {
        return dayIdCertified;
    }

    public String getRecordStatus() {
        return recordStatus;
    }

    public String getEditStatus() {
        return editStatus;
    }

    /**
     * Two events are equal only if they share the same runtime class, pass the superclass check
     * and have equal ids, where two null ids count as equal. hashCode mixes the same id into the
     * superclass hash so that equal objects hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        EldEvent eldEvent = (EldEvent) o;

        return id != null ? id.equals(eldEvent.id) : eldEvent.id == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (id != null ? id.hashCode() : 0);
        return result;
    }

    /**
     * Sorts the given list in place and returns that same list. Descending order reverses the
     * ascending result, so ties are also reversed: equal times with sequences 1, 2 become 2, 1.
     */
    @WorkerThread
    public static List<EldEvent> sortList(List<EldEvent> list, boolean asc) {
        Collections.sort(list, EldEvent::compareEldEventAsc);

        if (!asc) {
            Collections.reverse(list);
        }

        return list;
    }

    /**
     * The long difference of the timestamps is collapsed to -1 or 1 instead of being cast to int,
     * which would lose the sign for gaps beyond about 24 days. For example, times 1000 and 2000
     * give -1. Equal times fall back to the sequence difference, so sequences 5 and 3 give 2 and
     * lhs sorts after rhs.
     */
    public static int compareEldEventAsc(EldEvent lhs, EldEvent rhs) {
        long compareRes = lhs.getWhenOccurred().getTime() - rhs.getWhenOccurred().getTime();
        if (compareRes == 0) {
            return lhs.getSequence().getNumber() - rhs.getSequence().getNumber();
        } else {
            return compareRes < 0 ? -1 : 1;
        }
    }

    /**
     * Marks the event for upsert so that the status change is sent on the next sync.
     */
    public void setRecordStatus(String recordStatus) {
        this.recordStatus = recordStatus;
        setDataSyncState(LOCAL_DATA_TO_UPSERT);
    }

    /**
     * When this event lacks a day id or a person id, it matches any other event that also lacks
     * either one. For example, this (null, "P1") against other ("D1", null) gives true. Otherwise
     * both ids must be equal.
     */
    public boolean isSameDayId(EldEvent other) {
        if (other == null) return false;
        if (getDayId() == null || getPersonId() == null) {
            return other.getDayId() == null || other.getPersonId() == null;
        }
        return getDayId().equals(other.getDayId()) && getPersonId().equals(other.getPersonId());

    }

    public String getChecksum() {
        return checksum;
    }

    /**
     * Allowed only on events with no person and not yet synced; anything else throws. The sync
     * state is left untouched, and afterwards getUnidentifiedType returns null.
     */
    public void identifyEvent(String dayId, String driverId) {
        if (this.personId != null || getDataSyncState() == LOCAL_DATA_SYNCED) {
            throw new IllegalStateException("Use clone system for Identified and/or synced events");
        }
        this.personId = driverId;
        this.dayId = dayId;
    }

    /**
     * Requires exact equality of the flag sets: with status flags {a, b}, the argument {a} gives
     * false here but true in hasStatusFlag, which only needs a subset.
     */
    public boolean isStatusFlag(HashSet<String> flag) {
        if (status == null) return false;
        return status.getFlags().equals(flag);
    }

    /**
     * Returns true as soon as any group exactly equals the status flags; no groups gives false.
     */
    public boolean isStatusFlag(HashSet<String>... flagsGroup) {
        if (status == null) return false;
        for (HashSet<String> flag : flagsGroup) {
            if (isStatusFlag(flag)) return true;
        }
        return false;
    }

    public boolean hasStatusFlag(HashSet<String> flag) {
        if (status == null) return false;
        return status.getFlags().containsAll(flag);
    }

    /**
     * Calls equals on the stored type, so an event with a null eventType throws instead of
     * returning false.
     */
    public boolean isEventType(String type){
        return eventType.equals(type);
    }

    /**
     * True for the two device-side origin values only; any other origin, including null, gives
     * false.
     */
    public boolean isDeviceOrigin() {
        return "auto".equals(eventOrigin) || "unidentified".equals(eventOrigin);
    }

    // Events occurring before this instant are treated as fake
    private static Date dateFakeEvent = new Date(1000);
    /**
     * The threshold is one second after the epoch, so an event at time 0 counts as fake; a null
     * whenOccurred throws.
     */
    public boolean isFake() {
        return whenOccurred.before(dateFakeEvent);
    }

    /**
     * Only a non-null id is accepted; the change does not alter the sync state.
     */
    public void setEldDeviceId(String eldDeviceId) {
        if (eldDeviceId == null) {
            throw new IllegalArgumentException("Cannot set a provided eldDeviceId");
        }
        this.eldDeviceId = eldDeviceId;
    }
}
