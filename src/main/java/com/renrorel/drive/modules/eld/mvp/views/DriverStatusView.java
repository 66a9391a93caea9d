/*
 * View for screens that list ELD status definitions together with the driver's name, the
 * elect-primary and sign-out flags, a selected status, and a single status name.
 */
package com.renrorel.drive.modules.eld.mvp.views;

import com.renrorel.drive.modules.eld.data.EldRuleSet;
import com.renrorel.drive.modules.shared.mvp.views.LoadingView;
import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

public interface DriverStatusView extends MvpView, LoadingView {

    void displayStatuses(final List<EldRuleSet.StatusDefinition> statusDefinitions, String driverName, boolean canElectPrimaryDriver, boolean canSignOut, String selectedStatus);

    void displayStatus(String statusName);

}
