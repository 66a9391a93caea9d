package com.renrorel.drive.modules.dvir.mvp.views;

import com.renrorel.drive.modules.dvir.models.DvirLocationModel;
import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

/**
 * A MVP View that represents data interaction toward list of Inspection Locations
 */
public interface InspectionLocationListView extends MvpView {
    /**
     * Populate view with list of DvirLocationModels
     * @param inspectionLocationModels {@link List<DvirLocationModel>}
     */
    void setData(List<DvirLocationModel> inspectionLocationModels);

    /**
     * Duration and quick mode have their own setters, so either can change without another setData
     * call.
     */
    void setDuration(int duration);

    void setQuick(boolean isQuick);
}
