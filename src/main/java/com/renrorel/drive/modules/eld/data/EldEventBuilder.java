/*
 * Collects the fields of one ELD event in public fields and chainable setters, then passes itself
 * to the EldEvent constructor in build(), which reads the values from it. A builder can start
 * empty at the current time, copy an existing event for editing, wrap an event with recordBegin
 * and recordEnd markers one millisecond either side, or be a per-person placeholder status change
 * dated at the epoch. cloneBuilder copies field references, so a clone and its source share the
 * same collections and objects. The builder also rebuilds an Android Location from its position
 * and assembles the string used as checksum input.
 */
package com.renrorel.drive.modules.eld.data;

import android.location.Location;

import com.renrorel.drive.modules.context.data.ADT;
import com.renrorel.drive.modules.eld.EldDateHelper;
import com.norlebex.drive.lib.helpers.ChecksumHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.TimeZone;
import java.util.UUID;

public class EldEventBuilder {

    /**
     * Milliseconds by which recordBegin and recordEnd markers are placed before and after the
     * event they bound.
     */
    public static final long DELTA_TIME_RECORD_BOUNDS = 1L;
    /**
     * Prefix for placeholder first-state ids; the person id is appended to it, so each person
     * always gets the same placeholder id.
     */
    public final static String ID_FIRST_STATE_EVENT = "firstState:";
    /**
     * Each builder gets a fresh random UUID; neither the copying constructors nor cloneBuilder
     * carry the source's id into this field, so every copy has a new id unless setId is called.
     */
    public String id = UUID.randomUUID().toString();
    public String originalId;
    /**
     * Private, unlike most fields; read through whenOccurred() and written by the constructors and
     * setWhenOccurred.
     */
    private Date whenOccurred;
    public Date whenCreated;
    public String dayId;
    public Double driverTimeZoneOffset;
    public Sequence sequence;
    public String eventType;
    public boolean requiredFieldsValid;
    public Date whenReplaced;
    public HashSet<String> currentMalfunctions;
    public HashSet<String> currentDataDiagnostics;
    public String malfunctionId;
    public String dataDiagnosticId;
    public EldPosition position;
    public String eldDeviceId;
    public ArrayList<EldReference> trailers;
    public ArrayList<EldReference> coDrivers;
    public String personId;
    public EldAddress address;
    public ArrayList<EldAnnotation> annotations;
    public HashSet<String> tags;
    public HashSet<String> shipments;
    public CurrentEldStatus status;
    public String eventOrigin;
    public String primaryVehicleId;
    public String primaryVehicleName;
    public Double vehicleTotalEngineTimeSeconds;
    public Double vehicleTotalDistanceMeters;
    public Double vehicleAccumulatedDistanceMeters;
    public Double vehicleElapsedEngineTimeSeconds;
    public ADT adt;
    public String VIN;
    public String recordStatus;
    public String editStatus;
    public String proposalGroupId;
    public String checksum;
    public String dayIdEmailLogsFrom;
    public String dayIdEmailLogsTo;
    public String dayIdCertified;
    public HosViolation hosViolation;
    public EldReference dvirInspectionVehicle;
    /**
     * Each builder owns its own formatter, which formats whenOccurred in the JVM default time zone
     * for the checksum input.
     */
    private final DateFormat checksumDateFormat = new SimpleDateFormat("yyyyy/MM/ddHH:mm:ss");

    /**
     * Starts at the current time; every other field stays null, or false for requiredFieldsValid,
     * until set.
     */
    public EldEventBuilder() {
        this.whenOccurred = new Date();
    }

    /**
     * Copy for editing: the source event's id goes into originalId while id keeps its new UUID,
     * which links the new event to the one it came from. requiredFieldsValid is not taken from the
     * event and stays false until set.
     */
    public EldEventBuilder(EldEvent event) {
        originalId = event.getId();
        whenOccurred = event.getWhenOccurred();
        whenCreated = event.getWhenCreated();
        dayId = event.getDayId();
        driverTimeZoneOffset = event.getDriverTimeZoneOffset();
        sequence = event.getSequence();
        eventType = event.getEventType();
        whenReplaced = event.getWhenReplaced();
        currentMalfunctions = event.getCurrentMalfunctions();
        currentDataDiagnostics = event.getCurrentDataDiagnostics();
        malfunctionId = event.getMalfunctionId();
        dataDiagnosticId = event.getDataDiagnosticId();
        position = event.getPosition();
        eldDeviceId = event.getEldDeviceId();
        trailers = event.getTrailers();
        coDrivers = event.getCoDrivers();
        personId = event.getPersonId();
        address = event.getAddress();
        annotations = event.getAnnotations();
        tags = event.getTags();
        shipments = event.getShipments();
        status = event.getStatus();
        eventOrigin = event.getEventOrigin();
        primaryVehicleId = event.getPrimaryVehicleId();
        primaryVehicleName = event.getPrimaryVehicleName();
        vehicleTotalDistanceMeters = event.getVehicleTotalDistanceMeters();
        vehicleTotalEngineTimeSeconds = event.getVehicleTotalEngineTimeSeconds();
        vehicleAccumulatedDistanceMeters = event.getVehicleAccumulatedDistanceMeters();
        vehicleElapsedEngineTimeSeconds = event.getVehicleElapsedEngineTimeSeconds();
        adt = event.getADT();
        VIN = event.getVIN();
        recordStatus = event.getRecordStatus();
        editStatus = event.getEditStatus();
        proposalGroupId = event.getProposalGroupId();
        checksum = event.getChecksum();
        dayIdEmailLogsFrom = event.getDayIdEmailLogsFrom();
        dayIdEmailLogsTo = event.getDayIdEmailLogsTo();
        dayIdCertified = event.getDayIdCertified();
        hosViolation = event.getHosViolation();
        dvirInspectionVehicle = event.getDvirInspectionVehicle();
    }

    /**
     * Builds a boundary marker for event: with recordStart true it is a recordBegin one
     * millisecond earlier, otherwise a recordEnd one millisecond later, so an event at 10000 ms
     * gives markers at 9999 and 10001. Unlike the editing copy it takes requiredFieldsValid from
     * the event, but leaves originalId, status, shipments, recordStatus, editStatus,
     * proposalGroupId, whenReplaced and the malfunction and diagnostic fields unset.
     */
    public EldEventBuilder(EldEvent event, boolean recordStart) {
        if (recordStart) {
            whenOccurred = new Date(event.getWhenOccurred().getTime() - DELTA_TIME_RECORD_BOUNDS);
            eventType = "recordBegin";
        } else {
            whenOccurred = new Date(event.getWhenOccurred().getTime() + DELTA_TIME_RECORD_BOUNDS);
            eventType = "recordEnd";
        }

        whenCreated = event.getWhenCreated();
        dayId = event.getDayId();
        driverTimeZoneOffset = event.getDriverTimeZoneOffset();
        sequence = event.getSequence();
        requiredFieldsValid = event.getRequiredFieldsValid();
        position = event.getPosition();
        eldDeviceId = event.getEldDeviceId();
        trailers = event.getTrailers();
        coDrivers = event.getCoDrivers();
        personId = event.getPersonId();
        address = event.getAddress();
        annotations = event.getAnnotations();
        tags = event.getTags();
        eventOrigin = event.getEventOrigin();
        primaryVehicleId = event.getPrimaryVehicleId();
        primaryVehicleName = event.getPrimaryVehicleName();
        vehicleTotalDistanceMeters = event.getVehicleTotalDistanceMeters();
        vehicleTotalEngineTimeSeconds = event.getVehicleTotalEngineTimeSeconds();
        vehicleAccumulatedDistanceMeters = event.getVehicleAccumulatedDistanceMeters();
        vehicleElapsedEngineTimeSeconds = event.getVehicleElapsedEngineTimeSeconds();
        adt = event.getADT();
        VIN = event.getVIN();
        checksum = event.getChecksum();
        dayIdEmailLogsFrom = event.getDayIdEmailLogsFrom();
        dayIdEmailLogsTo = event.getDayIdEmailLogsTo();
        dayIdCertified = event.getDayIdCertified();
        hosViolation = event.getHosViolation();
        dvirInspectionVehicle = event.getDvirInspectionVehicle();
    }

    /**
     * Uses the given time as is; a null leaves whenOccurred null, which toString then prints as
     * -1.
     */
    public EldEventBuilder(Date tempWhenOccurred) {
        whenOccurred = tempWhenOccurred;
    }

    /**
     * Placeholder first state carrying the status that came before event: it keeps the epoch time
     * and fixed id from the one-argument overload and adds the event's ADT, time zone offset and
     * person, with status built from previousStatus. personId has to be set here because the
     * one-argument overload only puts it into the id.
     */
    public static EldEventBuilder createFirstStatusChange(EldEvent event, PreviousEldStatus previousStatus) {
        final EldEventBuilder builder = createFirstStatusChange(event.getPersonId());

        builder.adt = event.getADT();
        builder.driverTimeZoneOffset = event.getDriverTimeZoneOffset();
        builder.personId = event.getPersonId();
        builder.status = new CurrentEldStatus(previousStatus);
        builder.requiredFieldsValid = true;

        return builder;
    }

    // Placeholder status change dated at the epoch, used as the initial state for a person
    public static EldEventBuilder createFirstStatusChange(String personId) {
        // The id is derived from the person, so repeated calls for the same person give equal ids.
        // The person id itself is not stored in personId here.
        final EldEventBuilder builder = new EldEventBuilder();

        builder.id = ID_FIRST_STATE_EVENT + personId;
        builder.eventType = "statusChange";
        builder.recordStatus = "active";
        // The epoch timestamp puts this placeholder before any real event time; dayId is then
        // computed from that instant in the device default time zone.
        builder.whenOccurred = new Date(0L);
        builder.whenCreated = new Date();
        builder.requiredFieldsValid = true;
        builder.setDayId(EldDateHelper.convertDateToDayId(builder.whenOccurred, TimeZone.getDefault()));
        // The annotation carries the current time, not the epoch time of the event.
        builder.addAnnotation(new EldAnnotation("Temporary first data", new Date(), "Android App"));

        return builder;
    }

    public EldEventBuilder setId(String id) {
        this.id = id;

        return this;
    }

    public EldEventBuilder setOriginalId(String originalId) {
        this.originalId = originalId;

        return this;
    }

    public EldEventBuilder setWhenOccurred(Date whenOccurred) {
        this.whenOccurred = whenOccurred;

        return this;
    }

    public EldEventBuilder setSequence(Sequence sequence) {
        this.sequence = sequence;

        return this;
    }

    /**
     * Computes dayId from an instant and a zone through EldDateHelper; setDayId(String) stores an
     * already computed value instead.
     */
    public EldEventBuilder setDayId(Date when, TimeZone timeZone) {
        this.dayId = EldDateHelper.convertDateToDayId(when, timeZone);

        return this;
    }

    public EldEventBuilder setDriverTimeZoneOffset(Double driverTimeZoneOffset) {
        this.driverTimeZoneOffset = driverTimeZoneOffset;

        return this;
    }

    public EldEventBuilder setAddress(EldAddress address) {
        this.address = address;

        return this;
    }

    public EldEventBuilder setAnnotations(ArrayList<EldAnnotation> annotations) {
        this.annotations = annotations;

        return this;
    }

    public EldEventBuilder setTags(HashSet<String> tags) {
        this.tags = tags;

        return this;
    }

    public EldEventBuilder setShipments(HashSet<String> shipments) {
        this.shipments = shipments;

        return this;
    }

    public HashSet<String> getShipments() {
        return shipments;
    }

    public EldEventBuilder setEventType(String eventType) {
        this.eventType = eventType;

        return this;
    }

    public EldEventBuilder setRequiredFieldsValid(boolean requiredFieldsValid) {
        this.requiredFieldsValid = requiredFieldsValid;

        return this;
    }

    public EldEventBuilder setWhenReplaced(Date whenReplaced) {
        this.whenReplaced = whenReplaced;

        return this;
    }

    public EldEventBuilder setCurrentMalfunctions(HashSet<String> currentMalfunctions) {
        this.currentMalfunctions = currentMalfunctions;

        return this;
    }

    public EldEventBuilder setCurrentDataDiagnostics(HashSet<String> currentDataDiagnostics) {
        this.currentDataDiagnostics = currentDataDiagnostics;

        return this;
    }

    /**
     * Sets the same field as setDataDiagnosticId, but returns the builder so it can be chained.
     */
    public EldEventBuilder setDiagnostic(String dataDiagnosticId) {
        this.dataDiagnosticId = dataDiagnosticId;

        return this;
    }

    public EldEventBuilder setEldDeviceId(String eldDeviceId) {
        this.eldDeviceId = eldDeviceId;

        return this;
    }

    public EldEventBuilder setPosition(EldPosition position) {
        this.position = position;

        return this;
    }

    public EldEventBuilder setWhenCreated(Date whenCreated) {
        this.whenCreated = whenCreated;

        return this;
    }

    public EldEventBuilder setAdt(ADT adt) {
        this.adt = adt;

        return this;
    }

    /**
     * Returns void, unlike most setters here, so it cannot be chained.
     */
    public void setEventOrigin(String eventOrigin) {
        this.eventOrigin = eventOrigin;
    }

    public String getPrimaryVehicleName() {
        return primaryVehicleName;
    }

    public EldEventBuilder setPrimaryVehicleName(String primaryVehicleName) {
        this.primaryVehicleName = primaryVehicleName;

        return this;
    }

    /**
     * Creates the list on first use; otherwise appends to whatever list coDrivers already
     * references, which after cloneBuilder is the same list as in the clone's source. A null
     * collection makes addAll throw.
     */
    public void addCoDrivers(Collection<EldReference> eldReferences) {
        if (coDrivers == null) {
            coDrivers = new ArrayList<>();
        }

        coDrivers.addAll(eldReferences);
    }

    public void addCoDrivers(EldReference eldReference) {
        if (coDrivers == null) {
            coDrivers = new ArrayList<>();
        }

        coDrivers.add(eldReference);
    }

    /**
     * Shallow copy: every field except id is assigned by reference, so the clone gets a new UUID
     * while collections such as tags, annotations and coDrivers are the same objects, and adding
     * to an existing one through either builder shows in both.
     */
    public EldEventBuilder cloneBuilder() {
        final EldEventBuilder newBuilder = new EldEventBuilder();

        newBuilder.originalId = originalId;
        newBuilder.whenOccurred = whenOccurred;
        newBuilder.dayId = dayId;
        newBuilder.driverTimeZoneOffset = driverTimeZoneOffset;
        newBuilder.sequence = sequence;
        newBuilder.eventType = eventType;
        newBuilder.requiredFieldsValid = requiredFieldsValid;
        newBuilder.whenReplaced = whenReplaced;
        newBuilder.currentMalfunctions = currentMalfunctions;
        newBuilder.currentDataDiagnostics = currentDataDiagnostics;
        newBuilder.malfunctionId = malfunctionId;
        newBuilder.dataDiagnosticId = dataDiagnosticId;
        newBuilder.position = position;
        newBuilder.eldDeviceId = eldDeviceId;
        newBuilder.trailers = trailers;
        newBuilder.coDrivers = coDrivers;
        newBuilder.address = address;
        newBuilder.shipments = shipments;
        newBuilder.annotations = annotations;
        newBuilder.tags = tags;
        newBuilder.status = status;
        newBuilder.personId = personId;
        newBuilder.whenCreated = whenCreated;
        newBuilder.adt = adt;
        newBuilder.eventOrigin = eventOrigin;
        newBuilder.primaryVehicleId = primaryVehicleId;
        newBuilder.vehicleTotalEngineTimeSeconds = vehicleTotalEngineTimeSeconds;
        newBuilder.vehicleTotalDistanceMeters = vehicleTotalDistanceMeters;
        newBuilder.vehicleAccumulatedDistanceMeters = vehicleAccumulatedDistanceMeters;
        newBuilder.vehicleElapsedEngineTimeSeconds = vehicleElapsedEngineTimeSeconds;
        newBuilder.VIN = VIN;
        newBuilder.recordStatus = recordStatus;
        newBuilder.editStatus = editStatus;
        newBuilder.proposalGroupId = proposalGroupId;
        newBuilder.primaryVehicleName = primaryVehicleName;
        newBuilder.checksum = checksum;
        newBuilder.dayIdEmailLogsFrom = dayIdEmailLogsFrom;
        newBuilder.dayIdEmailLogsTo = dayIdEmailLogsTo;
        newBuilder.dayIdCertified = dayIdCertified;
        newBuilder.hosViolation = hosViolation;
        newBuilder.dvirInspectionVehicle = dvirInspectionVehicle;

        return newBuilder;
    }

    public Date whenOccurred() {
        return whenOccurred;
    }

    /**
     * Rebuilds an Android Location from position, or returns null unless both coordinates are
     * present. Accuracy and time are set only when recorded; the time undoes the age kept in
     * secondsSinceValid, e.g. an event at 100000 ms with secondsSinceValid 4 gives a fix time of
     * 96000 ms, so whenOccurred must be set whenever that age is present.
     */
    public Location getAndroidLocation() {
        if (!hasLocation()) {
            return null;
        }
        final Location location = new Location("ibd");
        location.setLatitude(position.latitude);
        location.setLongitude(position.longitude);

        if (position.accuracyMeters != null) {
            location.setAccuracy(position.accuracyMeters);
        }

        if (position.secondsSinceValid != null) {
            final long correctTime = whenOccurred.getTime() - position.secondsSinceValid * 1000;

            location.setTime(correctTime);
        }

        return location;
    }

    public ArrayList<EldReference> getTrailers() {
        return trailers;
    }

    public EldEventBuilder setTrailers(ArrayList<EldReference> trailers) {
        this.trailers = trailers;

        return this;
    }

    public String getPrimaryVehicleId() {
        return primaryVehicleId;
    }

    public EldEventBuilder setPrimaryVehicleId(String primaryVehicleId) {
        this.primaryVehicleId = primaryVehicleId;

        return this;
    }

    public String getPersonId() {
        return personId;
    }

    public EldEventBuilder setPersonId(String personId) {
        this.personId = personId;

        return this;
    }

    public EldAddress getAddress() {
        return address;
    }

    /**
     * Wraps plain text in a new EldAddress, replacing any existing address together with its other
     * fields.
     */
    public EldEventBuilder setAddress(String addressText) {
        EldAddress eldAddress = new EldAddress();
        eldAddress.text = addressText;
        this.address = eldAddress;

        return this;
    }

    public String getMalfunctionId() {
        return malfunctionId;
    }

    public EldEventBuilder setMalfunctionId(String malfunctionId) {
        this.malfunctionId = malfunctionId;

        return this;
    }

    public EldEvent build() {
        return new EldEvent(this);
    }

    public Double getVehicleTotalEngineTimeSeconds() {
        return vehicleTotalEngineTimeSeconds;
    }

    public EldEventBuilder setVehicleTotalEngineTimeSeconds(Double vehicleTotalEngineTimeSeconds) {
        this.vehicleTotalEngineTimeSeconds = vehicleTotalEngineTimeSeconds;

        return this;
    }

    public Double getVehicleTotalDistanceMeters() {
        return vehicleTotalDistanceMeters;
    }

    public EldEventBuilder setVehicleTotalDistanceMeters(Double vehicleTotalDistanceMeters) {
        this.vehicleTotalDistanceMeters = vehicleTotalDistanceMeters;

        return this;
    }

    public void setDataDiagnosticId(String dataDiagnosticId) {
        this.dataDiagnosticId = dataDiagnosticId;
    }

    public String getDayId() {
        return dayId;
    }

    public EldEventBuilder setDayId(String dayId) {
        this.dayId = dayId;
        return this;
    }

    /**
     * Prints only key fields, with whenOccurred as epoch milliseconds, or -1 when unset.
     */
    @Override
    public String toString() {
        return "EldEventBuilder{" +
                "personId='" + personId + '\'' +
                ", sequence=" + sequence +
                ", whenOccurred=" + (whenOccurred != null ? whenOccurred.getTime() : -1) +
                ", dayId='" + dayId + '\'' +
                ", eventType='" + eventType + '\'' +
                ", primaryVehicleId='" + primaryVehicleId + '\'' +
                ", recordStatus='" + recordStatus + '\'' +
                '}';
    }

    /**
     * Creates a one-slot list on first use; appending to an existing list also affects any clone
     * sharing it.
     */
    public void addAnnotation(EldAnnotation annotation) {
        if (annotations == null) {
            annotations = new ArrayList<>(1);
        }
        annotations.add(annotation);
    }

    /**
     * Drops the reference instead of emptying the set, so a set shared with a clone is left
     * untouched and the next addTag starts a new set.
     */
    public void clearTags() {
        tags = null;
    }

    public void addTag(String tag) {
        if (tags == null) {
            tags = new HashSet<>(1);
        }
        tags.add(tag);
    }

    public HashSet<String> getTags() {
        return tags;
    }

    public ArrayList<EldAnnotation> getAnnotations() {
        return annotations;
    }

    /**
     * Both coordinates are required; accuracy and fix age are optional.
     */
    public boolean hasLocation() {
        return position != null && position.latitude != null && position.longitude != null;
    }

    public CurrentEldStatus getStatus() {
        return status;
    }

    public EldEventBuilder setStatus(CurrentEldStatus status) {
        this.status = status;

        return this;
    }

    /**
     * Concatenates, in fixed order, the event type, an event code built from the type, status id
     * (empty without a status) and the day's certified count (0 without a day), the formatted
     * whenOccurred, distance and engine time as integer strings, latitude, longitude, vehicle name
     * and comment. Changing the order or any part changes the checksum input; whenOccurred must be
     * set before calling.
     */
    public String getDataInputForChecksum(String comment, EldEventDay eldEventDay) {
        return ChecksumHelper.getEventTypeAsString(ChecksumHelper.getValidStringOf(eventType))
                + ChecksumHelper.getEventCodeAsString(
                ChecksumHelper.getValidStringOf(eventType),
                status == null ? "" : status.getId(),
                eldEventDay == null ? 0 : eldEventDay.getCertifiedCount())
                + ChecksumHelper.getValidStringOf(checksumDateFormat.format(whenOccurred))
                + ChecksumHelper.getValidIntStringOf(vehicleTotalDistanceMeters)
                + ChecksumHelper.getValidIntStringOf(vehicleTotalEngineTimeSeconds)
                + (position == null ? "" : ChecksumHelper.getValidStringOf(position.getLatitude()))
                + (position == null ? "" : ChecksumHelper.getValidStringOf(position.getLongitude()))
                + ChecksumHelper.getValidStringOf(primaryVehicleName)
                + ChecksumHelper.getValidStringOf(comment);
    }
}
