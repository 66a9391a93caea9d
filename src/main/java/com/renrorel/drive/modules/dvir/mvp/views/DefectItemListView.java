/*
 * View contract through which a presenter hands over a list of outstanding cards and sets a quick
 * flag.
 */
package com.renrorel.drive.modules.dvir.mvp.views;

import com.renrorel.drive.modules.dvir.models.OutstandingCard;
import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

public interface DefectItemListView extends MvpView {
    void setData(List<OutstandingCard> models);

    void setQuick(boolean isQuick);
}
