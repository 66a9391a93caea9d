/*
 * Read-only card showing the creation date, status and description of one report. The presenter is
 * created with the report id taken from the hosting activity's intent under
 * EldReportDetailsActivity.EXTRA_REPORT_ID, which EldReportDetailsActivity.newInstance puts there.
 * displayReport formats the date with DateHelper.uiDayHour and turns the issue status into a label
 * through ReportHelper, while loading state is ignored.
 */
package com.renrorel.drive.android.modules.report;

import android.content.Context;
import android.util.AttributeSet;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.card.LabelValueView;
import com.renrorel.drive.android.framework.ui.card.MvpRenrorelCardView;
import com.renrorel.drive.modules.eld.data.EldDeviceReport;
import com.renrorel.drive.modules.report.presenter.DetailsReportPresenter;
import com.renrorel.drive.modules.report.view.DetailsReportView;
import com.norlebex.drive.lib.helpers.DateHelper;

public class DetailsReportLayout extends MvpRenrorelCardView<DetailsReportView, DetailsReportPresenter> implements DetailsReportView {

    private LabelValueView dateLabel;
    private LabelValueView statusLabel;
    private LabelValueView descriptionLabel;

    public DetailsReportLayout(Context context) {
        super(context);
    }

    public DetailsReportLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailsReportLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public DetailsReportPresenter createPresenter() {
        // getStringExtra returns null when the intent carries no report id, and that null is
        // passed on to the presenter as is.
        final String reportId = getActivity().getIntent().getStringExtra(EldReportDetailsActivity.EXTRA_REPORT_ID);
        return new DetailsReportPresenter(DriveApplication.getAppComponent(getContext()), reportId);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        super.initView(context, attrs);

        setHeaderTitle(R.string.label_eld_report_details_title);
        // The three rows are added once here, then refilled with text by displayReport.
        dateLabel = addLabelValueContent(R.string.label_eld_report_date_creation);
        statusLabel = addLabelValueContent(R.string.label_eld_report_status);
        descriptionLabel = addLabelValueContent(R.string.label_eld_report_description);
    }

    @Override
    public void displayReport(EldDeviceReport report) {
        dateLabel.setValue(DateHelper.uiDayHour.format(report.getWhenCreated()));
        descriptionLabel.setValue(report.getDescription());
        // A report with no issue status, or an unrecognised one, shows the to-do label.
        statusLabel.setValue(ReportHelper.getReportStatus(report, getActivity()));
    }

    @Override
    public void displayLoading(boolean show, Throwable progressError) {
        //No-op
    }

}
