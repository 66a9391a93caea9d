/*
 * View contract that displays one ELD device report, with loading display inherited from
 * LoadingView.
 */
package com.renrorel.drive.modules.report.view;

import com.renrorel.drive.modules.eld.data.EldDeviceReport;
import com.renrorel.drive.modules.shared.mvp.views.LoadingView;

public interface DetailsReportView extends LoadingView {
    void displayReport(EldDeviceReport report);
}
