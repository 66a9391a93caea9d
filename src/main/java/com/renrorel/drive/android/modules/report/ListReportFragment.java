/*
 * Recycler list of the driver's reports, shown under a history title. The presenter reloads the
 * data on every onResume. Each row shows a report's description, creation date and status label.
 * Tapping a row opens EldReportDetailsActivity for that report.
 */
package com.renrorel.drive.android.modules.report;

import android.view.View;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.list.BaseRecyclerFragment;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellResolver;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.modules.eld.data.EldDeviceReport;
import com.renrorel.drive.modules.report.presenter.ListReportPresenter;
import com.renrorel.drive.modules.report.view.ListReportView;
import com.norlebex.drive.lib.helpers.DateHelper;

public class ListReportFragment extends BaseRecyclerFragment<EldDeviceReport, ListReportView, ListReportPresenter> implements ListReportView {

    @Override
    protected RecyclerCellResolver<EldDeviceReport, ? extends RecyclerCellView<EldDeviceReport>> createCellResolver() {
        // There is one cell type: every row uses item_report and a ReportCell, whatever the
        // viewType.
        return new RecyclerCellResolver<EldDeviceReport, RecyclerCellView<EldDeviceReport>>() {
            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_report;
            }

            @Override
            public RecyclerCellView<EldDeviceReport> createCellView(int viewType, View view) {
                return new ReportCell(view);
            }
        };
    }

    @Override
    public ListReportPresenter createPresenter() {
        return new ListReportPresenter(DriveApplication.getAppComponent(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume means the list shows fresh data after returning from the
        // details screen or from creating a report.
        getPresenter().startLoadingData();
    }

    @Override
    protected void assignViews(View rootView) {
        super.assignViews(rootView);
        final TextView textTitleList = rootView.findViewById(R.id.text_title_list);
        textTitleList.setText(R.string.label_eld_report_history_title);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.utils_recycler_card_default;
    }

    @Override
    public void displayLoading(boolean show, Throwable progressError) {
        //No op
    }

    /**
     * Row holder; assignViews finds the three text views once, and populateViews rebinds them for
     * each report shown.
     */
    private class ReportCell extends RecyclerCellView<EldDeviceReport> {

        private TextView description;
        private TextView dateCreation;
        private TextView textStatus;

        ReportCell(View view) {
            super(view);
        }

        @Override
        protected void assignViews(View view) {
            dateCreation = view.findViewById(R.id.text_date);
            description = view.findViewById(R.id.text_description);
            textStatus = view.findViewById(R.id.text_status);
        }

        @Override
        protected void populateViews(EldDeviceReport m, int position) {
            description.setText(m.getDescription());
            // Dates use the shared uiDayHour format, the same one the details card uses.
            dateCreation.setText(DateHelper.uiDayHour.format(m.getWhenCreated()));
            textStatus.setText(ReportHelper.getReportStatus(m, getActivity()));
            // The click listener is set again on every bind, because a recycled cell must open the
            // report it now shows rather than an earlier one.
            view.setOnClickListener( e -> getActivity().startActivity(EldReportDetailsActivity.newInstance(getActivity(), m)));
        }

    }

}
