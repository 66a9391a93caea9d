/*
 * Declares inspection operations: listing vehicles under inspection in insertion order, starting
 * pre-trip inspections, starting post-trip inspections for given vehicles with a workflow to
 * complete, and saving and syncing them.
 */
package com.norlebex.drive.modules.dvir;

import android.app.PendingIntent;

import com.norlebex.drive.account.security.workflow.Workflow;
import com.norlebex.drive.modules.vehicle.Vehicle;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Inspection model
 *
 */
public interface InspectionModelLegacy {
    LinkedHashSet<Vehicle> getCurrentInspectionVehicles();

    void startPretripInspections();

    void startPostInspections(Collection<String> vehicleIds, PendingIntent notificationIfNeedsSignOut, Workflow workflowToComplete);

    void saveAndSyncPostInspections();


}
