/*
 * Translates between sync data classes and the data-name strings defined in Core360DataSource.
 * getDataName maps a class to its name, and getClass maps a name back to a class. Both walk a
 * fixed chain of comparisons and return null when nothing matches. The two mappings are not the
 * same size. getClass also resolves the DVIR assignment, item type, template and vehicle group
 * names, but getDataName has no branch for those classes, so a round trip starting from one of
 * them ends in null.
 */
package com.renrorel.drive.modules.datasync;

import static com.norlebex.drive.modules.datasync.Core360DataSource.*;

import android.support.annotation.NonNull;

import com.renrorel.drive.modules.context.data.DeviceContext;
import com.renrorel.drive.modules.datasync.data.Core360Data;
import com.renrorel.drive.modules.dvir.data.DvirAssignment;
import com.renrorel.drive.modules.dvir.data.DvirInspection;
import com.renrorel.drive.modules.dvir.data.DvirTemplate;
import com.renrorel.drive.modules.dvir.data.ItemType;
import com.renrorel.drive.modules.eld.data.EldDeviceReport;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldEventDay;
import com.renrorel.drive.modules.masterdata.data.Core360AccountData;
import com.renrorel.drive.modules.masterdata.data.Core360UserData;
import com.renrorel.drive.modules.masterdata.data.VehicleData;
import com.renrorel.drive.modules.masterdata.data.VehicleGroup;

public final class Core360SyncHelper {

    public static final String KEY_PUSH_EVENT = "KEY_PUSH_EVENT";

    private Core360SyncHelper() {
    }

    /**
     * Compares with ==, so only the exact class matches and a subclass falls through to null.
     * Example: EldEventDay.class returns DATA_NAME_CORE_360_ELDEVENT_DAY.
     */
    public static String getDataName(@NonNull Class<? extends Core360Data> klass) {

        if (Core360UserData.class == klass) {
            return DATA_NAME_CORE_360_USER;
        }

        if (Core360AccountData.class == klass) {
            return DATA_NAME_CORE_360_ACCOUNT;
        }

        if (DvirInspection.class == klass) {
            return DATA_NAME_CORE_360_INSPECTION;
        }

        if (VehicleData.class == klass) {
            return DATA_NAME_CORE_360_VEHICLE;
        }

        if (DeviceContext.class == klass) {
            return DATA_NAME_DEVICE_CONTEXT;
        }

        if (EldEvent.class == klass) {
            return DATA_NAME_CORE_360_ELDEVENT;
        }

        if (EldEventDay.class == klass) {
            return DATA_NAME_CORE_360_ELDEVENT_DAY;
        }

        if (EldDeviceReport.class == klass) {
            return DATA_NAME_CORE_360_DEVICE_ISSUE;
        }

        // Any class outside the eight listed gets null, so callers must handle a missing name.
        return null;
    }

    public static Class getClass(@NonNull String dataType) {

        if (dataType.equals(DATA_NAME_CORE_360_ACCOUNT)) {
            return Core360AccountData.class;
        }

        if (dataType.equals(DATA_NAME_CORE_360_DVIR_ASSIGNMENT)) {
            return DvirAssignment.class;
        }

        if (dataType.equals(DATA_NAME_CORE_360_DVIR_ITEMTYPE)) {
            return ItemType.class;
        }

        if (dataType.equals(DATA_NAME_CORE_360_DVIR_TEMPLATE)) {
            return DvirTemplate.class;
        }

        if (dataType.equals(DATA_NAME_CORE_360_ELDEVENT)) {
            return EldEvent.class;
        }

        if (dataType.equals(DATA_NAME_CORE_360_ELDEVENT_DAY)) {
            return EldEventDay.class;
        }

        if (dataType.equals(DATA_NAME_CORE_360_INSPECTION)) {
            return DvirInspection.class;
        }

        if (dataType.equals(DATA_NAME_CORE_360_USER)) {
            return Core360UserData.class;
        }

        if (dataType.equals(DATA_NAME_CORE_360_VEHICLE)) {
            return VehicleData.class;
        }

        if (dataType.equals(DATA_NAME_CORE_360_VEHICLE_GROUP)) {
            return VehicleGroup.class;
        }

        if (dataType.equals(DATA_NAME_DEVICE_CONTEXT)) {
            return DeviceContext.class;
        }

        if (dataType.equals(DATA_NAME_CORE_360_DEVICE_ISSUE)) {
            return EldDeviceReport.class;
        }

        // Unknown names return null rather than throwing.
        return null;
    }
}
