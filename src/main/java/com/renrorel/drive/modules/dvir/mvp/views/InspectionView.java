package com.renrorel.drive.modules.dvir.mvp.views;

/**
 * A MVP View that represents main data that related to the
 * specification of an Inspection execution.
 */
public interface InspectionView extends InspectionActionView {

    /**
     * Takes the same int duration as InspectionLocationListView.setDuration.
     */
    void updateLocation(int duration);

    void completeInspection();

}
