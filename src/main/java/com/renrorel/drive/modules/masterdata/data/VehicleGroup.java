package com.renrorel.drive.modules.masterdata.data;

import com.renrorel.drive.modules.datasync.data.Core360AccountSegmented;
import com.renrorel.drive.modules.datasync.data.Core360ResponseList;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * A vehicle group of the "vehicle-groups" master-data collection; VehicleData.vehicleGroupId and
 * DvirAssignment.vehicleGroupId point at it.
 */
@DatabaseTable
public class VehicleGroup extends Core360AccountSegmented {

    private static final long serialVersionUID = 1L;

    /**
     * Gson type token for a list of vehicle groups.
     */
    public static final Type SimpleList = new TypeToken<ArrayList<VehicleGroup>>(){}.getType();

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String name;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public static class ResponseList extends Core360ResponseList<VehicleGroup> {}
}
