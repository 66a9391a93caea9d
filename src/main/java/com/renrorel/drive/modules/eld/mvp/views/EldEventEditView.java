/*
 * Loading view that shows event edit data in add or edit mode and is told when a submit finishes.
 */
package com.renrorel.drive.modules.eld.mvp.views;

import com.renrorel.drive.modules.eld.mvp.datas.EldEventEditViewData;
import com.renrorel.drive.modules.shared.mvp.views.LoadingView;

public interface EldEventEditView extends LoadingView {

    void displayForAdding(EldEventEditViewData modelData);

    void displayForEditing(EldEventEditViewData eventModelData);

    void onSubmitFinished();
}
