/*
 * Shared inspection screen contract: presenters toggle the later menu, set the title, enable
 * completion, pass the current location's inspection, or exit the inspection.
 */
package com.renrorel.drive.modules.dvir.mvp.views;

import com.renrorel.drive.modules.dvir.data.DvirInspection;
import com.hannesdorfmann.mosby.mvp.MvpView;

public interface InspectionActionView extends MvpView {

    void showLaterMenu(boolean display);

    void exitInspection();

    void displayTitle(String title);

    void onCurrentLocation(DvirInspection inspection);

    void enableCompleteInspection(boolean enabled);

}
