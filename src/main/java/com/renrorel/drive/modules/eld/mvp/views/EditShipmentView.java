/*
 * View for editing shipments: a loading list of strings that can exit and set the shipment text.
 */
package com.renrorel.drive.modules.eld.mvp.views;

import com.renrorel.drive.android.framework.ui.list.ListMvpView;
import com.renrorel.drive.modules.shared.mvp.views.LoadingView;
import com.hannesdorfmann.mosby.mvp.MvpView;

public interface EditShipmentView extends MvpView, LoadingView, ListMvpView<String> {

    void exit();

    void setTextShipment(String text);
}
