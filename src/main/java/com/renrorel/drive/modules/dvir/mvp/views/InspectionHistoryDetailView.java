/*
 * History detail contract: one call delivers all header fields at once, and the location list and
 * odometer toggle then follow as separate calls.
 */
package com.renrorel.drive.modules.dvir.mvp.views;

import com.renrorel.drive.modules.dvir.models.DvirLocationModel;
import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.Date;
import java.util.List;

public interface InspectionHistoryDetailView extends MvpView {

    /**
     * Both a text durationLabel and a numeric durationInt arrive, and isDriver comes alongside the
     * reporter label.
     */
    void displayInspectionDetail(String inspectionTitle, boolean isDriver, String reporterLabel,
                                 String dateLabel, String durationLabel, int durationInt, Date completeDate,
                                 String address);

    void displayLocations(List<DvirLocationModel> locationModels);

    void enableOdometerField(boolean isEnable);
}
