/*
 * Builds the fixed set of sync data names, each a two-part name joined by getDataName, and hands
 * them out both as constants and as a fresh set from getSyncableData. The constants are static
 * fields initialised through a static method that reads no other static state, so their
 * declaration order does not matter. It also forms the per-account key for sync status events.
 */
package com.norlebex.drive.modules.datasync;

import java.util.HashSet;
import java.util.Set;

/**
 * Core 360 data source API
 */
public final class Core360DataSource {
    // sync data types
    public final static String DATA_NAME_DEVICE_CONTEXT = getDataName("device-manager", "device-context");
    public static final String DATA_NAME_CORE_360_USER = getDataName("master-data", "persons");
    public static final String DATA_NAME_CORE_360_ACCOUNT = getDataName("master-data", "accounts");
    public static final String DATA_NAME_CORE_360_VEHICLE = getDataName("master-data", "vehicles");
    public static final String DATA_NAME_CORE_360_VEHICLE_GROUP = getDataName("master-data", "vehicle-groups");
    public static final String DATA_NAME_CORE_360_INSPECTION = getDataName("dvir", "inspections");
    public static final String DATA_NAME_CORE_360_DVIR_TEMPLATE = getDataName("dvir", "inspection-templates");
    public static final String DATA_NAME_CORE_360_DVIR_ITEMTYPE = getDataName("dvir", "item-types");
    public static final String DATA_NAME_CORE_360_DVIR_ASSIGNMENT = getDataName("dvir", "assignments");
    public static final String DATA_NAME_CORE_360_ELDEVENT_DAY = getDataName("driver-logs", "eld-event-days");
    public static final String DATA_NAME_CORE_360_ELDEVENT = getDataName("driver-logs", "eld-events");
    public static final String DATA_NAME_CORE_360_DEVICE_ISSUE = getDataName("diagnostics", "device-issue-reports");
    public static final String DATA_NAME_CORE_360_ELD_RULESET = getDataName("driver-logs", "eld-rule-sets");

    /**
     * Private constructor keeps this a holder of static members only.
     */
    private Core360DataSource() {

    }

    /**
     * Appends the id straight after the prefix with no separator, so account "42" gives
     * "KEY_SYNC_STATUS_EVENT42"; a null id yields the suffix "null" through Java string
     * concatenation.
     */
    public static String getKeySyncStatusEvent(String accountId) {
        return "KEY_SYNC_STATUS_EVENT" + accountId;
    }

    /**
     * For example, getDataName("dvir", "inspections") returns "dvir\ninspections".
     */
    public static String getDataName(String mainRestName, String restName) {
        //Newline separates the main rest name from the rest name in the full data name
        return mainRestName + "\n" + restName;
    }

    /**
     * Returns a new mutable set on each call holding all thirteen names declared above, so a
     * caller can change it without affecting other callers.
     */
    public static Set<String> getSyncableData() {
        Set<String> syncableData = new HashSet<>();
        syncableData.add(DATA_NAME_DEVICE_CONTEXT);
        syncableData.add(DATA_NAME_CORE_360_ACCOUNT);
        syncableData.add(DATA_NAME_CORE_360_USER);
        syncableData.add(DATA_NAME_CORE_360_VEHICLE);
        syncableData.add(DATA_NAME_CORE_360_VEHICLE_GROUP);
        syncableData.add(DATA_NAME_CORE_360_ELDEVENT);
        syncableData.add(DATA_NAME_CORE_360_ELDEVENT_DAY);
        syncableData.add(DATA_NAME_CORE_360_INSPECTION);
        syncableData.add(DATA_NAME_CORE_360_DVIR_TEMPLATE);
        syncableData.add(DATA_NAME_CORE_360_DVIR_ITEMTYPE);
        syncableData.add(DATA_NAME_CORE_360_DVIR_ASSIGNMENT);
        syncableData.add(DATA_NAME_CORE_360_DEVICE_ISSUE);
        syncableData.add(DATA_NAME_CORE_360_ELD_RULESET);
        return syncableData;
    }
}
