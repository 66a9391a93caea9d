/*
 * Vehicle malfunction model that also looks up a stored malfunction by its id.
 */
package com.renrorel.drive.modules.eld.models.monitor.malfunctions.shared;

public interface EldMalfunctionModelVehicle extends EldMalfuncModel {

    String getExistingMalfunction(String malId);

}
