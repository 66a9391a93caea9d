/*
 * List view of a report's diagnostic messages that also lets a presenter read and replace the
 * new-comment text and hide the keyboard, with loading display from LoadingView.
 */
package com.renrorel.drive.modules.report.view;

import com.renrorel.drive.android.framework.ui.list.ListMvpView;
import com.renrorel.drive.modules.eld.data.EldDeviceReport;
import com.renrorel.drive.modules.shared.mvp.views.LoadingView;

public interface MessagesReportView extends ListMvpView<EldDeviceReport.DiagnosticMessage>, LoadingView {

    String getNewComment();
    void hideKeyBoard();
    void setNewComment(String newComment);
}
