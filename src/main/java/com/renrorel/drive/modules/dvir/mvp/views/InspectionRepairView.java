/*
 * Repair screen contract: a presenter sets the title and the inspection summary fields, shows
 * repair cards, and toggles the submit control.
 */
package com.renrorel.drive.modules.dvir.mvp.views;

import com.renrorel.drive.modules.dvir.models.RepairCard;
import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.Date;
import java.util.List;

public interface InspectionRepairView extends MvpView {

    void displayTitle(String title);

    void showInspectionSummary(boolean show);

    void setVehicle(String vehicle);

    void setReporter(String reporter);

    void setCompleteDate(Date time);

    /**
     * The duration is a long here, while the confirm and location views take an int.
     */
    void setDuration(long duration);

    void setAddress(String address);

    void setDisplayItems(List<RepairCard> displayItems);

    void setOdometer(String odometer);

    void enableSubmit(boolean on);
}
