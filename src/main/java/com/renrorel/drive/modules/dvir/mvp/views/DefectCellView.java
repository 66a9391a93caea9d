/*
 * Lets a presenter set one defect cell's name and checked state.
 */
package com.renrorel.drive.modules.dvir.mvp.views;

public interface DefectCellView {
    void setDefectName(String defectName);

    void setDefectChecked(boolean selected);
}
