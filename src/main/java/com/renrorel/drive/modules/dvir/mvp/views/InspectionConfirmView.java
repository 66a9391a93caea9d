/*
 * Confirmation screen contract: a presenter pushes each summary detail as text, toggles the
 * odometer and explanation fields, and shows either the no-defect label or a pluralized defect
 * count.
 */
package com.renrorel.drive.modules.dvir.mvp.views;

import android.support.annotation.PluralsRes;
import android.support.annotation.StringRes;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

public interface InspectionConfirmView extends MvpView {

    void setMainTitle(String title);

    void setDetailVehicle(String label);

    void setDetailReporter(String label);

    void setDetailDate(String label);

    /**
     * Takes the duration as an int, unlike the other details, which arrive as ready text.
     */
    void setDetailDuration(int intLabel);

    void setDetailLocation(String location);

    void enableOdometerField(boolean isEnable);

    void displayDetailOdometer(String label);

    void displayCheckedItem(List<Object> adapterItems);

    void displayNoDefectiveItems(@StringRes int labelRes);

    /**
     * The count selects the plural form from the pluralRes resource.
     */
    void displayDefectiveCount(int count, @PluralsRes int pluralRes);

    void displayEmpty(String oldText, String newText);

    void displayExplainEditText(boolean visible);


}
