/*
 * Location cell contract: a title plus separate counts of checked and problematic defect items.
 */
package com.renrorel.drive.modules.dvir.mvp.views;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface InspectionLocationCellView extends MvpView {
    void updateTitle(String title);

    void updateCheckDefectItemsNumber(int checked);

    void updateProblematicDefectItemsNumber(int problematic);

}
