/*
 * Finds the telematic connection of an account's primary vehicle, using app-wide models reached
 * through the application component. The two-argument form first looks up the account's assignment
 * and then delegates.
 */
package com.norlebex.drive.telematicservice;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.vehicle.Vehicle;

final public class TelematicConnectionHelper {

    private TelematicConnectionHelper(){
        //static class
    }

    public static TelematicConnection getPrimaryVehicleTelematicConnection(Context context, Core360Account account){
        Assignment assignment = LegacyApplication.getAppComponent(context).assignmentModel().getAssignment(account);
        return getPrimaryVehicleTelematicConnection(context, account, assignment);
    }

    /**
     * The assignment must be non-null because its primaryVehicleId is read directly. Returns null
     * after writing to the crash-reporting log when no vehicle is found for that id.
     */
    public static TelematicConnection getPrimaryVehicleTelematicConnection(Context context, Core360Account account, Assignment assignment){

        Vehicle primaryVehicle = LegacyApplication.getAppComponent(context).vehicleModel().getVehicleLegacy(assignment.primaryVehicleId);
        if(primaryVehicle == null) {
            Crashlytics.log("Unable to get vehicle "+assignment.primaryVehicleId);
            return null;
        }
        return TelematicConnection.fromVehicle(primaryVehicle);
    }
}
