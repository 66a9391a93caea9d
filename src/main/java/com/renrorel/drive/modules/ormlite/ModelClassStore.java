package com.renrorel.drive.modules.ormlite;

import com.renrorel.drive.modules.config.ConfigModel;
import com.renrorel.drive.modules.context.data.ContextHistoryData;
import com.renrorel.drive.modules.context.data.DeviceContext;
import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.dvir.data.DvirAssignment;
import com.renrorel.drive.modules.dvir.data.DvirInspection;
import com.renrorel.drive.modules.dvir.data.DvirTemplate;
import com.renrorel.drive.modules.dvir.data.ItemType;
import com.renrorel.drive.modules.eld.data.CityLocation;
import com.renrorel.drive.modules.eld.data.EldDeviceReport;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldEventDay;
import com.renrorel.drive.modules.eld.data.EldRuleSet;
import com.renrorel.drive.modules.eld.data.monitor.EldPositionMonitorData;
import com.renrorel.drive.modules.masterdata.data.Core360AccountData;
import com.renrorel.drive.modules.masterdata.data.Core360UserData;
import com.renrorel.drive.modules.masterdata.data.VehicleData;
import com.renrorel.drive.modules.masterdata.data.VehicleGroup;
import com.renrorel.drive.modules.tracking.data.TrackingLog;
import com.renrorel.drive.modules.tracking.data.TrackingLogSent;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The ORMLite model classes (tables) of each database, by database name.
 */
public final class ModelClassStore {

    private static final List<Class<?>> CITY_CLASSES = Collections.<Class<?>>singletonList(CityLocation.class);

    private static final List<Class<?>> APP_CLASSES = Collections.unmodifiableList(Arrays.<Class<?>>asList(
            EldRuleSet.class,
            EldEventDay.class,
            EldPositionMonitorData.class,
            EldEvent.class,
            EldDeviceReport.class,
            ConfigModel.class,
            DvirAssignment.class,
            DvirInspection.class,
            DvirTemplate.class,
            ItemType.class,
            TrackingLog.class,
            TrackingLogSent.class,
            Core360AccountData.class,
            VehicleData.class,
            VehicleGroup.class,
            Core360UserData.class,
            DeviceContext.class,
            ContextHistoryData.class));

    private ModelClassStore() {
    }

    /**
     * The bundled city database holds the cities only; every other database (the app database,
     * or one named after an account) holds the app's models.
     */
    public static Iterable<Class<?>> getClasses(String dbName) {
        if (DatabaseFactory.CITY_DATABASE.equals(dbName))
            return CITY_CLASSES;
        return APP_CLASSES;
    }
}
