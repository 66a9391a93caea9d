/*
 * Status view for the active-driver widget. It adds hours display, rule output status, driver
 * details and menu, status and driver lockdown, and the annotation dialog.
 */
package com.renrorel.drive.modules.eld.mvp.views;

import com.norlebex.drive.modules.user.Core360User;

public interface EldActiveDriverWidgetView extends DriverStatusView {

    void displayHours(String label, float leftHours, String direction, boolean outputAvailable);

    void setRuleOutputStatus(SyncedDataLoadStatus readyToCheck);

    void displayDriver(String driverName, String userId, boolean canElectPrimaryDriver, boolean canSignOut);

    void showMenuDetails(Core360User activeDriver, String eldStatus);

    void lockDownStatusChange(String lockReason);

    void lockDownDriver(boolean lockReason);

    void displayAnnotationDialog(boolean show);
}
