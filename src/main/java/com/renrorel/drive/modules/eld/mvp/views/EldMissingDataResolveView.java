/*
 * Loading view that shows event data for editing while resolving missing data.
 */
package com.renrorel.drive.modules.eld.mvp.views;

import com.renrorel.drive.modules.eld.mvp.datas.EldEventEditViewData;
import com.renrorel.drive.modules.shared.mvp.views.LoadingView;

public interface EldMissingDataResolveView extends LoadingView {

    void displayForEditing(EldEventEditViewData eventModelData);

}
