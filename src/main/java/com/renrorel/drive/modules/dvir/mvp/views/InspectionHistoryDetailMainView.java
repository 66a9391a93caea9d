/*
 * Hands a history detail screen the list of inspections plus the previously shown position.
 */
package com.renrorel.drive.modules.dvir.mvp.views;

import com.renrorel.drive.modules.dvir.data.DvirInspection;
import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

public interface InspectionHistoryDetailMainView extends MvpView {

    void display(List<DvirInspection> inspections, int previousPosition);
}
