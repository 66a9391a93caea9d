/*
 * Card view that shows the account and driver names of a report about to be sent and, unless the
 * is_editable attribute is false, adds a comment box and a submit button. displayReportToSend
 * fills the two name rows. Tapping submit copies the comment and current screen orientation into
 * the presenter, then calls submitReport. displayLoading disables the button while work is
 * running, and displayReportSaving shows a toast and closes the hosting activity.
 */
package com.renrorel.drive.android.modules.report;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.UiHelper;
import com.renrorel.drive.android.framework.ui.card.LabelEditView;
import com.renrorel.drive.android.framework.ui.card.LabelValueView;
import com.renrorel.drive.android.framework.ui.card.MvpRenrorelCardView;
import com.renrorel.drive.modules.eld.data.EldDeviceReport;
import com.renrorel.drive.modules.report.presenter.CreateReportPresenter;
import com.renrorel.drive.modules.report.view.CreateReportView;
import com.norlebex.drive.lib.helpers.ActivityHelper;

public class CreateReportLayout extends MvpRenrorelCardView<CreateReportView, CreateReportPresenter> implements CreateReportView {

    private LabelValueView accountLabel;
    private LabelValueView driverLabel;
    private LabelEditView commentView;
    private View submitItem;
    /**
     * Read once in initView from the layout attributes and defaults to true, so a layout that
     * omits is_editable gets the editable form.
     */
    private boolean isEditable;

    public CreateReportLayout(Context context) {
        super(context);
    }

    public CreateReportLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateReportLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public CreateReportPresenter createPresenter() {
        return new CreateReportPresenter(DriveApplication.getAppComponent(getContext()));
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        super.initView(context, attrs);

        accountLabel = addLabelValueContent(R.string.label_eld_report_account_name);
        driverLabel = addLabelValueContent(R.string.label_eld_report_driver_name);

        setHeaderTitle(R.string.label_eld_report_title);
        accountLabel.setFocusableInTouchMode(true);
        accountLabel.setFocusable(true);

        // When the one-argument constructor is used, attrs is null and the lookup below falls back
        // to its default of true.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CreateReportLayout);
        isEditable = a.getBoolean(R.styleable.CreateReportLayout_is_editable, true);
        // The TypedArray is released only after the flag has been read; it must not be used after
        // recycle.
        a.recycle();
        // In read-only mode commentView and submitItem are never assigned and stay null.
        if(isEditable) {
            // Inflated with no parent; the view joins the card only through addCustomContent
            // below.
            final View view = inflate(getContext(), R.layout.view_report_editable, null);
            commentView = view.findViewById(R.id.edittext_description);
            commentView.setSeparatorVisibility(false);

            submitItem = view.findViewById(R.id.btn_submit);
            submitItem.setOnClickListener(v -> onSendReport());

            addCustomContent(view);
        }
    }

    @Override
    public void displayLoading(boolean show, Throwable progressError) {
        // The null check covers read-only mode, where no submit button exists.
        if(submitItem != null) {
            // Disabling the button while loading means a second tap cannot start another submit
            // during one in progress.
            submitItem.setEnabled(!show);
        }
        UiHelper.hideKeyboard(commentView);
    }

    @Override
    public void displayReportToSend(EldDeviceReport report) {
        accountLabel.setValue(report.getAccountName());
        driverLabel.setValue(report.getDriverName());
    }

    /**
     * Only the submit button calls this, and that button exists only in editable mode, where
     * commentView is set.
     */
    public void onSendReport() {
        getPresenter().setComments(commentView.getValue().toString());
        // Passes the configuration orientation constant as text, for example ORIENTATION_PORTRAIT
        // (1) becomes "1" and ORIENTATION_LANDSCAPE (2) becomes "2".
        getPresenter().setOrientation(String.valueOf(getResources().getConfiguration().orientation));
        // The comment and orientation are set first so they are in place before the submit runs.
        getPresenter().submitReport();
    }

    @Override
    public void displayReportSaving() {
        ActivityHelper.showToast(getContext(), R.string.eld_report_submit_start);
        // Closes the screen as soon as saving starts; the toast tells the user the report is on
        // its way.
        getActivity().finish();
    }

}
