/*
 * View contract for a screen that shows an ELD device report ready to send and signals that it is
 * being saved, with loading display inherited from LoadingView.
 */
package com.renrorel.drive.modules.report.view;

import com.renrorel.drive.modules.eld.data.EldDeviceReport;
import com.renrorel.drive.modules.shared.mvp.views.LoadingView;
import com.hannesdorfmann.mosby.mvp.MvpView;

public interface CreateReportView extends MvpView, LoadingView {
    void displayReportToSend(EldDeviceReport report);
    void displayReportSaving();
}
