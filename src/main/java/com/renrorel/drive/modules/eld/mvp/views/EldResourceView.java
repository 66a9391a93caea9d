/*
 * Loading-capable view contract that receives a list of resource data items from its presenter and
 * renders them.
 */
package com.renrorel.drive.modules.eld.mvp.views;

import com.renrorel.drive.modules.eld.mvp.datas.eldResource.EldResourceData;
import com.renrorel.drive.modules.shared.mvp.views.LoadingView;

import java.util.List;

public interface EldResourceView extends LoadingView {

    void display(List<EldResourceData> info);

}
