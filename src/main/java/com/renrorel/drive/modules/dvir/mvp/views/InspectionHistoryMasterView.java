/*
 * Master history list contract: a presenter passes the inspections to show and toggles the refresh
 * indicator.
 */
package com.renrorel.drive.modules.dvir.mvp.views;

import com.renrorel.drive.modules.dvir.data.DvirInspection;
import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

public interface InspectionHistoryMasterView extends MvpView {

    void displayInspections(List<DvirInspection> inspections);

    void setRefreshing(boolean refreshing);
}
