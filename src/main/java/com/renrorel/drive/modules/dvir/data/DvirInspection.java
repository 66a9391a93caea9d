/*
 * Holds one vehicle inspection record, persisted through ORMLite, with odometer readings, a
 * serialized template snapshot, the reported defects, the reporters and a GPS location. At runtime
 * it builds a list of DvirLocationModel entries in one of three ways: from the template snapshot,
 * from the stored defects, or from both in that order. The counting, observable and repair-listing
 * methods all read that list, so one of the build methods has to run before them.
 * buildReportedDefect works the other way, copying checked defects from the location list into the
 * persisted defects list. The transient fields are only held in memory and have no database
 * column.
 */
package com.renrorel.drive.modules.dvir.data;

import android.location.Location;
import android.support.annotation.Nullable;

import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.datasync.data.Core360Data;
import com.renrorel.drive.modules.datasync.data.Core360ResponseList;
import com.renrorel.drive.modules.datasync.data.Core360VehicleSegmented;
import com.renrorel.drive.modules.dvir.data.snapshot.DvirTemplateSnapshot;
import com.renrorel.drive.modules.dvir.data.snapshot.LocationSnapshot;
import com.renrorel.drive.modules.dvir.models.DvirLocationModel;
import com.renrorel.drive.modules.dvir.models.OutstandingCard;
import com.renrorel.drive.modules.dvir.models.RepairedInfoCard;
import com.renrorel.drive.modules.masterdata.data.Core360UserData;
import com.google.gson.reflect.TypeToken;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.modules.dvir.DvirInspectionLegacy;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import io.reactivex.Observable;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@DatabaseTable
public class DvirInspection
    extends Core360VehicleSegmented
    implements DvirInspectionLegacy {

    public static final int VERSION = 1;

    /**
     * inspectionType holds one of these two values; isPretrip compares against TYPE_PRETRIP only,
     * so null or any other string counts as not pretrip.
     */
    public static final String TYPE_PRETRIP = "pretrip";
    public static final String TYPE_POSTTRIP = "posttrip";

    /**
     * These strings equal the names of the assignmentId field and the inherited whenCreated field.
     */
    public static final String ASSIGNMENT_ID = "assignmentId";
    public static final String WHEN_CREATED = "whenCreated";
    private static final long serialVersionUID = 1L;

    /**
     * A Gson TypeToken keeps the generic element type, which a plain class literal would lose when
     * deserializing a JSON array of inspections.
     */
    public static final Type SimpleList = new TypeToken<ArrayList<DvirInspection>>() {
    }.getType();
    public static final Logger log = LoggerFactory.getLogger(DvirInspection.class);
    /**
     * Id of the assignment the DVIR was created from.
     */
    @DatabaseField
    protected String assignmentId;
    /**
     * Primary key of the table; the assignment constructor fills it with a random UUID.
     */
    @DatabaseField(id = true)
    private String id;
    /**
     * Type of the inspected vehicle.
     */
    @DatabaseField
    protected String vehicleType;

    /**
     * Device id on which DVIR was filled
     */
    @DatabaseField
    protected String deviceId;

    /**
     * Time for submission of this DVIR.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    protected Date dateSubmission;

    /**
     * Optional note to this DVIR.
     */
    @DatabaseField
    protected String note;
    /**
     * Value of odometer. When it is 0, {@link #odometerManual} is used instead.
     */
    @DatabaseField
    protected double odometer;
    /**
     * odometerManual is value set by users. If odometer was not set this value will be used for odometer value.
     */
    @DatabaseField
    protected double odometerManual;
    /**
     * Snapshot of DVIR template locations. Template snapshot must exist in order to find locations/check items.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private DvirTemplateSnapshot templateSnapshot;
    /**
     * Serialized list of {@link DvirReportedDefect}
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<DvirReportedDefect> defects;
    @DatabaseField
    private boolean isQuick;
    /**
     * DVIR type: TYPE_PRETRIP or TYPE_POSTTRIP.
     */
    @DatabaseField
    private String inspectionType;
    /**
     * Date when inspection was submitted.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date whenSubmitted;

    /**
     * Time spent on DVIR
     */
    @DatabaseField
    private int duration;

    /**
     * GPS Location address data
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private GPSLocation location;

    /**
     * Date of last update
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    protected Date whenUpdated;

    /**
     * vehicle is filled by setVehicle, locationList by the build methods, and
     * numLocationNotChecked caches the observable built on first request.
     */
    private transient Vehicle vehicle;
    private transient Observable<Integer> numLocationNotChecked;
    private transient List<DvirLocationModel> locationList;
    /**
     * Stored as a serialized blob; it stays null until addReporter or setReporters is called.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<Core360UserData> reporters;


    @DatabaseField
    protected boolean satisfactory;

    private transient Location reportLocation;

    /**
     * ORMLite needs a no-argument constructor to create rows it reads back; the fields are then
     * filled from the columns.
     */
    public DvirInspection() {

    }

    /**
     * Starts a new local inspection from an assignment: it copies the assignment id, vehicle type,
     * account id and vehicle id, starts with an empty defect list and zero duration, and leaves
     * whenCreated null. The defects list is only initialized here, so instances built with the
     * no-argument constructor depend on the stored column for it.
     */
    public DvirInspection(DvirAssignment assignment) {
        duration = 0;
        defects = new ArrayList<DvirReportedDefect>();
        assignmentId = assignment.getId();
        whenCreated = null;
        vehicleType = assignment.getVehicleType();
        accountId = assignment.getAccountId();
        vehicleId = assignment.getVehicleId();
        // Flags the record with the LOCAL_DATA_TO_UPSERT sync state, then gives it a fresh random
        // UUID as its id.
        setDataSyncState(Core360Data.LOCAL_DATA_TO_UPSERT);
        setId(UUID.randomUUID().toString());
    }

    public boolean isSatisfactory() {
        return this.satisfactory;
    }

    public void setSatisfactory(boolean satisfactory) {
        this.satisfactory = satisfactory;
    }

    public double getOdometerManual() {
        return odometerManual;
    }

    public void setOdometerManual(double odometerManual) {
        this.odometerManual = odometerManual;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return this.id;
    }

    public void setTemplateSnapshot(DvirTemplateSnapshot templateSnapshot) {
        this.templateSnapshot = templateSnapshot;
    }

    public Date getWhenUpdated() {
        return this.whenUpdated;
    }

    public void setWhenUpdated(Date whenUpdated) {
        this.whenUpdated = whenUpdated;
    }

    public String getInspectionType() {
        return inspectionType;
    }

    public boolean isPretrip() {
        return TYPE_PRETRIP.equals(inspectionType);
    }

    public void setInspectionType(String value) {
        this.inspectionType = value;
    }

    /**
     * true maps to TYPE_PRETRIP and false maps to TYPE_POSTTRIP.
     */
    public void setInspectionType(boolean pretrip) {
        setInspectionType(pretrip ? TYPE_PRETRIP : TYPE_POSTTRIP);
    }

    /**
     * Only an exact 0 triggers the fallback: odometer 0 with manual 12500 returns 12500, while
     * odometer 12480 with manual 12500 returns 12480.
     */
    public double getOdometer() {
        //return odometer is set. If odometer = 0 then odometerManual will have value.
        return odometer == 0 ? odometerManual : odometer;
    }

    /**
     * Only one of the two fields is written, and setting the manual value doesn't clear the
     * automatic reading, so a nonzero automatic reading still wins in getOdometer.
     */
    public void setOdometer(double odometer, boolean isManual) {
        if (isManual)
            odometerManual = odometer;
        else
            this.odometer = odometer;
    }

    public Date getWhenSubmitted() {
        return whenSubmitted;
    }


    public void setWhenSubmitted(Date whenSubmitted) {
        this.whenSubmitted = whenSubmitted;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isQuick() {
        return this.isQuick;
    }

    public void setQuick(boolean isQuick) {
        this.isQuick = isQuick;
    }

    @Override
    @Nullable
    public Vehicle getVehicle() {
        return vehicle;
    }

    /**
     * The vehicle must not be null, because its id and type are copied into the persisted
     * vehicleId and vehicleType fields.
     */
    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
        this.vehicleId = vehicle.getId();
        this.vehicleType = vehicle.getType();
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * @return checked list
     */
    public List<DvirLocationModel> getLocationList() {
        return locationList;
    }

    /**
     * Returns a cached Observable of the number of locations that still have unchecked items
     */
    public Observable<Integer> getNumLocationNotChecked() {
        // If the observable is already cached it is returned without locking; the check is
        // repeated inside the lock so only one thread builds it.
        if (numLocationNotChecked != null) {
            return numLocationNotChecked;
        }
        synchronized (this) {
            if (numLocationNotChecked != null) {
                return numLocationNotChecked;
            }
            // Collects one unchecked-item count stream per location, in list order.
            final List<Observable<Integer>> observable = new ArrayList<>();

            // locationList must have been built first, or this loop fails on null.
            for (DvirLocationModel item : locationList) {
                observable.add(item.getNotCheckedItemsCount());
            }

            // combineLatest emits only after every location's stream has emitted at least once.
            // Each emission counts the locations whose latest count is non-zero, so counts [0, 2,
            // 1] yield 2. An empty location list produces a stream that completes without
            // emitting.
            return numLocationNotChecked = Observable.combineLatest(observable, (Object[] values) -> {
                int locationsWithUnchecked = 0;
                for (Object value : values) {
                    if (value instanceof Integer && !value.equals(0)) {
                        locationsWithUnchecked++;
                    }
                }
                return locationsWithUnchecked;
            }).doOnError((e) -> {
                numLocationNotChecked = null;
            }).replay(1).autoConnect();
        }
    }

    /**
     * Unlike countReportedDefectItems, this method has no null or empty check of its own, so an
     * unbuilt list is passed straight to CollectionHelper.
     */
    public int countDefectiveItems() {
        return CollectionHelper.addCountPredicate(locationList, DvirLocationModel::countDefectiveItems);
    }

    /**
     * @return Number of all reported and defective items
     */
    public int countReportedDefectItems() {

        // Returns 0 when the location list has not been built or has no entries.
        if (CollectionHelper.nullOrEmpty(locationList)) {
            return 0;
        }

        return CollectionHelper.addCountPredicate(locationList, DvirLocationModel::countReportedDefectItems);
    }

    /**
     * Method returns date submission
     */
    public Date getDateSubmission() {
        return dateSubmission;
    }

    /**
     * Method returns vehicle type id
     */
    public String getVehicleType() {
        return vehicleType;
    }

    /**
     * Method returns note
     */
    public String getNote() {
        return note;
    }

    public GPSLocation getLocation() {
        return location;
    }

    public void setLocation(GPSLocation location) {
        this.location = location;
    }

    public ArrayList<Core360UserData> getReporters() {
        return reporters;
    }

    /**
     * Does DVIR contain any defect that has been checked or has repair info
     */
    public boolean hasBeenDefective() {
        // Scans the persisted defects list rather than locationList and skips null entries; the
        // list itself must be non-null.
        for (DvirReportedDefect detail : getDefects()) {
            if (detail != null && detail.hasBeenDefective()) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<DvirReportedDefect> getDefects() {
        return defects;
    }

    @Override
    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setReporters(ArrayList<Core360UserData> reporters) {
        this.reporters = reporters;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String toString() {
        return "DvirInspection: " + assignmentId + " " + whenCreated;
    }

    /**
     * Adds all checked defects of the location list to the reported defects with a pending repair
     */
    public void buildReportedDefect() {
        // Each checked defect is stamped with its location and item names and given a new
        // "pending" Repair, whose constructor sets whenRepaired to the current time, before it is
        // appended. Any earlier repair is replaced, and nothing prevents duplicates, so a second
        // call appends the same checked defects again.
        for (final DvirLocationModel location : locationList) {
            for (final OutstandingCard item : location.getCheckItems()) {
                for (final DvirReportedDefect defect : item.getDefects()) {
                    if (defect.isChecked()) {
                        defect.setLocation(location.getName());
                        defect.setItem(item.getName());
                        defect.setRepair(new DvirReportedDefect.Repair("pending"));
                        defects.add(defect);
                    }
                }
            }
        }
    }

    /**
     * Build list of {@link DvirLocationModel} from Template snapshot
     */
    public void buildTempLocationList() {
        // Without a snapshot the method logs and returns, leaving any existing locationList
        // unchanged.
        if (templateSnapshot == null) {
            log.error("Cannot build buildTempLocationList because templateSnapshot is null");
            return;
        }
        // The list is replaced entirely, so models built earlier and their check states are
        // discarded.
        locationList = new ArrayList<>();
        for (LocationSnapshot snap : templateSnapshot.getLocationsSnapshot()) {
            DvirLocationModel location = new DvirLocationModel();
            location.adaptLocation(snap);
            locationList.add(location);
        }
    }

    public void addReporter(Core360UserData user) {
        if (reporters == null) {
            reporters = new ArrayList<Core360UserData>();
        }
        reporters.add(user);
    }

    public String getReporterName() {
        if (CollectionHelper.nullOrEmpty(reporters)) {
            return null;
        }

        return StringHelper.join(", ", reporters, Core360UserData::getName);
    }

    /**
     * Create segments from reported defects and {@link #locationList} data
     */
    public void buildLocationsFromDefects() {

        // Defects are merged into the location list by exact name matches on location, then item,
        // then defect, and missing levels are created on the way down.
        if (locationList == null) {
            locationList = new ArrayList<>();
        }

        if (defects.size() > 0) {
            for (final DvirReportedDefect defect : defects) {
                DvirLocationModel location = CollectionHelper.findItemByPredicate(locationList,
                    dvirLocationModel -> dvirLocationModel.getName().equals(defect.getLocation()));
                if (location == null) {
                    location = new DvirLocationModel();
                    // A new location for an unmatched defect location starts from a snapshot with
                    // no item types; its items come only from the defects.
                    LocationSnapshot locationSnapshot = new LocationSnapshot(defect.getLocation(), new ArrayList<ItemType>());
                    location.adaptLocation(locationSnapshot);
                    locationList.add(location);
                }
                //Finds item from location
                OutstandingCard item = CollectionHelper.findItemByPredicate(location.getCheckItems(),
                    outstandingCard -> outstandingCard.getName()
                        .equals(defect.getItem()));
                if (item == null) {
                    item = new OutstandingCard();
                    // A placeholder item type carrying only the defect's item name, with an empty
                    // list of possible defects.
                    ItemType type = new ItemType(defect.getItem());
                    item.adaptItemType(type);
                    location.getCheckItems()
                        .add(item);
                }
                //Finds defect from item
                DvirReportedDefect defectExist = CollectionHelper.findItemByPredicate(item.getDefects(),
                    dvirReportedDefect -> dvirReportedDefect.getName()
                        .equals(defect.getName()));
                // A defect with a new name is appended. A same-named defect is swapped in at the
                // old position, so for [A, B, C] an incoming B' gives [A, B', C].
                if (defectExist == null) {
                    item.getDefects()
                        .add(defect);
                } else {
                    int index = item.getDefects()
                        .indexOf(defectExist);
                    item.getDefects()
                        .remove(defectExist);
                    item.getDefects()
                        .add(index, defect);
                }
            }
        }
    }

    /**
     * 1. Build location info from template snapshot.
     * 2. Update location info from defects.
     */
    public void buildLocationsFromTemplateSnapshotAndDefects() {
        // Without a snapshot only the defects are merged into whatever list already exists; with
        // one, the list is first rebuilt from the template and the defects are then laid over it.
        if (templateSnapshot == null) {
            buildLocationsFromDefects();
            return;
        }
        buildTempLocationList();
        buildLocationsFromDefects();
    }

    /**
     * Returns Observable of number of defects that have no repair info yet
     */
    public Observable<Integer> getDefectNotRepairedNum() {
        // Each defect's repair-set subject replays its current value, so this stream first emits
        // once per defect, then again whenever setRepair runs on a defect whose subject exists.
        // Every emission ignores the boolean and recounts the defects whose repair is null; for
        // three defects with one repaired, the first three emissions are each 2. Defects given a
        // "pending" repair by buildReportedDefect count as repaired here. An empty defect list
        // completes without emitting.
        return Observable.fromIterable(defects)
            .flatMap(DvirReportedDefect::isRepairSet)
            .map(aBoolean -> {
                int num = 0;
                for (DvirReportedDefect defect : defects) {
                    if (defect.getRepair() == null) {
                        num++;
                    }
                }
                return num;
            });
    }

    public static void mergeInspection(DvirInspection candidateInspection, DvirInspection existingInspection) {
        // Both inspections must have built location lists. Each candidate location with a non-null
        // name is paired with every existing location of the same name, and their check items go
        // to OutstandingCard.mergeDefectItems; unmatched or unnamed candidate locations are
        // skipped.
        for (DvirLocationModel location : candidateInspection.getLocationList()) {
            for (DvirLocationModel existingLocation : existingInspection.getLocationList()) {
                if (location.getName() != null) {
                    if (location.getName().equals(existingLocation.getName())) {
                        OutstandingCard.mergeDefectItems(location.getCheckItems(), existingLocation.getCheckItems());
                    }
                }
            }
        }
    }

    @Nullable
    public List<OutstandingCard> getAllDefectItems() {
        // Returns null instead of an empty list when there are no locations. Otherwise it flattens
        // every check item of every location, whether or not the item has defects.
        if (CollectionHelper.nullOrEmpty(locationList)) {
            return null;
        }
        List<OutstandingCard> defectItems = new ArrayList<>();
        for (DvirLocationModel model : locationList) {
            defectItems.addAll(model.getCheckItems());
        }
        return defectItems;
    }

    @Nullable
    public List<RepairedInfoCard> getRepairedItems() {
        // This guard also ensures that getAllDefectItems returns a non-null list for the loop
        // below.
        if (CollectionHelper.nullOrEmpty(locationList)) {
            return null;
        }
        List<RepairedInfoCard> repairedItems = new ArrayList<>();
        for (OutstandingCard item : getAllDefectItems()) {
            repairedItems.addAll(item.getRepairs());
        }
        return repairedItems;
    }

    /**
     * Serializable value stored as a blob in the location column, holding coordinates together
     * with an address string.
     */
    public static class GPSLocation implements Serializable {

        private static final long serialVersionUID = 1L;

        private double latitude;
        private double longitude;
        private String address;

        public GPSLocation(double latitude, double longitude, String address) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.address = address;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

    }

    /**
     * Fixes the element type of Core360ResponseList to DvirInspection.
     */
    public static class ResponseList extends Core360ResponseList<DvirInspection> {
    }
}
