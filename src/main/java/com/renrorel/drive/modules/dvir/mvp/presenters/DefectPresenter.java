/*
 * Binds one reported defect to a list cell. On attach it shows the defect's name and checked
 * state. Toggling the checkbox writes back through setDefectChecked.
 */
package com.renrorel.drive.modules.dvir.mvp.presenters;

import com.renrorel.drive.android.framework.ui.list.RecyclerCellPresenter;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.modules.dvir.data.DvirReportedDefect;
import com.renrorel.drive.modules.dvir.mvp.views.DefectCellView;

public class DefectPresenter<V extends RecyclerCellView<DvirReportedDefect> & DefectCellView>
        extends RecyclerCellPresenter<DvirReportedDefect, V>
{
    @Override
    protected void attachView(V view, DvirReportedDefect defect, int position)
    {
        super.attachView(view, defect, position);

        getView().setDefectName(defect.getName());
        getView().setDefectChecked(defect.isChecked());
    }

    @Override
    public void detachView(boolean retainInstance)
    {
        super.detachView(retainInstance);
    }

    public void setDefectChecked(boolean checked)
    {
        // Writes straight to the bound defect, and the view is not refreshed here. Other
        // subscribers, such as the card's hasAnyDefectChecked stream, may react to the change.
        data.setChecked(checked);
    }
}
