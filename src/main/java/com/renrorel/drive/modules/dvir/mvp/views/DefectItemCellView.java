package com.renrorel.drive.modules.dvir.mvp.views;

import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * Marker interface please use a DefectItemCellView subclass
 * instead of reference to this marker interface.
 */
public interface DefectItemCellView extends MvpView {
}
