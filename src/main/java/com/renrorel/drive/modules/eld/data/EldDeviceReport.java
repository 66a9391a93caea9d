/*
 * Persists a driver-reported data or device issue through ORMLite, with id as the table's primary
 * key and every collection or nested object written as a Java-serialized blob. Comments accumulate
 * as DiagnosticMessage entries created by addComment, and each entry carries a timestamp and is
 * marked as from the driver. DeviceInfo records the handset. The SimpleList type lets Gson parse a
 * JSON array of reports, and DataList fixes the element type of a response list.
 */
package com.renrorel.drive.modules.eld.data;

import com.renrorel.drive.modules.datasync.data.Core360ResponseList;
import com.renrorel.drive.modules.datasync.data.Core360UserSegmentedModel;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Represents a data and/or device issue reported by the driver.
 */
public class EldDeviceReport extends Core360UserSegmentedModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * An anonymous TypeToken subclass captures the full generic type ArrayList<EldDeviceReport>,
     * so Gson can build typed reports despite type erasure.
     */
    public static final Type SimpleList = new TypeToken<ArrayList<EldDeviceReport>>(){}.getType();

    /**
     * Values for issueStatus, which this class exposes only through a getter.
     */
    public static final String STATUS_TODO = "todo";
    public static final String STATUS_OPEN = "open";
    public static final String STATUS_BLOCK = "block";

    /**
     * Author tags for DiagnosticMessage; the one-argument DiagnosticMessage constructor always
     * stamps AUTHOR_DRIVER.
     */
    public static final String AUTHOR_DRIVER = "driver";
    public static final String AUTHOR_REVIEWER = "reviewer";

    @DatabaseField
    private String accountName;

    /**
     * Primary key of the ORMLite table; the getId and setId overrides below read and write this
     * field.
     */
    @DatabaseField(id=true)
    private String id;

    @DatabaseField
    private Date whenUpdated;

    /**
     * Stored as a serialized blob, so DiagnosticMessage must stay Serializable and keep its
     * serialVersionUID for existing rows to load.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<DiagnosticMessage> comments;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private HashSet<String> currentMalfunctions;

    @DatabaseField
    private String issueStatus;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private HashSet<String> currentDataDiagnostics;

    /**
     * Each element must be Serializable at run time, or writing this column fails.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<Object> dataUnsynced;

    /**
     * Starts as an empty map, while the other collections stay null until they are set.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private HashMap<String,Boolean> syncStatusMap = new HashMap<>();

    @DatabaseField
    private String driverName;

    @DatabaseField
    private String description;

    @DatabaseField
    private String azureLogContainerName;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<String> vehicles;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private DeviceInfo deviceInfo;

    public EldDeviceReport() {
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public ArrayList<String> getVehicles() {
        return vehicles;
    }

    public void setVehicles(ArrayList<String> vehicles) {
        this.vehicles = vehicles;
    }

    /**
     * Writes the personId field inherited from the parent model.
     */
    public void setPersonId(String personId) {
        this.personId = personId;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<Object> getDataUnsynced() {
        return dataUnsynced;
    }

    public void setDataUnsynced(ArrayList<Object> dataUnsynced) {
        this.dataUnsynced = dataUnsynced;
    }

    /**
     * Reads the inherited whenCreated field; setWhenCreated below writes the same field.
     */
    @Override
    public Date getWhenCreated() {
        return whenCreated;
    }

    public void setWhenCreated(Date whenCreated) {
        this.whenCreated = whenCreated;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Creates the list on first use, so a report whose comments column loaded as null can still
     * take comments; each new message is stamped with the current time and the driver author.
     */
    public void addComment(String text) {
        if (comments == null) {
            comments = new ArrayList<>();
        }
        comments.add(new DiagnosticMessage(text));
    }

    public String getAzureLogContainerName() {
        return azureLogContainerName;
    }

    public void setAzureLogContainerName(String azureLogContainerName) {
        this.azureLogContainerName = azureLogContainerName;
    }

    public HashSet<String> getCurrentMalfunctions() {
        return currentMalfunctions;
    }

    public void setCurrentMalfunctions(HashSet<String> currentMalfunctions) {
        this.currentMalfunctions = currentMalfunctions;
    }

    public HashSet<String> getCurrentDataDiagnostics() {
        return currentDataDiagnostics;
    }

    public void setCurrentDataDiagnostics(HashSet<String> currentDataDiagnostics) {
        this.currentDataDiagnostics = currentDataDiagnostics;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public HashMap<String, Boolean> getSyncStatusMap() {
        return syncStatusMap;
    }

    public void setSyncStatusMap(HashMap<String, Boolean> syncStatusMap) {
        this.syncStatusMap = syncStatusMap;
    }

    /**
     * Returns the live list, or null if no comment has been added and none was loaded.
     */
    public List<DiagnosticMessage> getComments() {
        return comments;
    }

    public String getIssueStatus() {
        return issueStatus;
    }

    /**
     * Serialized whole into the deviceInfo column, so it must remain Serializable and keep its
     * serialVersionUID.
     */
    public static class DeviceInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        private String make;
        private String model;
        private String orientation;
        private String os;

        public DeviceInfo() {

        }

        public DeviceInfo(String make, String model, String orientation, String os) {
            this.make = make;
            this.model = model;
            this.orientation = orientation;
            this.os = os;
        }


        public String getMake() {
            return make;
        }

        public void setMake(String make) {
            this.make = make;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getOrientation() {
            return orientation;
        }

        public void setOrientation(String orientation) {
            this.orientation = orientation;
        }

        public String getOs() {
            return os;
        }

        public void setOs(String os) {
            this.os = os;
        }
    }
    /**
     * One entry in the comment thread, holding its text, timestamp and author.
     */
    public static class DiagnosticMessage implements Serializable{

        private static final long serialVersionUID = 1L;

        private String comment;
        private Date whenReplied;
        private String author;

        /**
         * Leaves all fields null; only the one-argument constructor fills in the timestamp and
         * author.
         */
        public DiagnosticMessage() {
        }

        public DiagnosticMessage(String comment) {
            this.comment = comment;
            this.whenReplied = new Date();
            this.author = AUTHOR_DRIVER;
        }

        public Date getWhenReplied() {
            return whenReplied;
        }

        public String getAuthor() {
            return author;
        }

        public String getComment() {
            return comment;
        }
    }

    /**
     * Concrete subclass that fixes Core360ResponseList's element type to EldDeviceReport.
     */
    public static class DataList extends Core360ResponseList<EldDeviceReport> {

    }
}
