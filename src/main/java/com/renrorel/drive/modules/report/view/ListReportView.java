/*
 * List view contract for ELD device reports; it adds nothing to the list and loading behaviour of
 * its two parent interfaces.
 */
package com.renrorel.drive.modules.report.view;

import com.renrorel.drive.android.framework.ui.list.ListMvpView;
import com.renrorel.drive.modules.eld.data.EldDeviceReport;
import com.renrorel.drive.modules.shared.mvp.views.LoadingView;

public interface ListReportView extends LoadingView, ListMvpView<EldDeviceReport> {

}
