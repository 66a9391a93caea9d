/*
 * Shows diagnostic LogRecords in a recycler list. The base fragment drives the presenter built
 * here from the application component's account and assignment models plus the context. The cell
 * resolver below supplies one row layout whose views are bound by LogRecordCellView.
 */
package com.renrorel.drive.android.modules.telematics;

import android.view.View;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.list.BaseRecyclerFragment;
import com.renrorel.drive.android.framework.ui.list.ListMvpView;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellResolver;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.modules.telematics.mvp.presenters.DiagnosticLogsPresenter;

import java.util.logging.LogRecord;

public class DiagnosticLogsFragment extends BaseRecyclerFragment<LogRecord, ListMvpView<LogRecord>, DiagnosticLogsPresenter> {
    @Override
    public DiagnosticLogsPresenter createPresenter() {
        // The component is looked up through getContext(), which returns null when the fragment is
        // not attached, so this must run while attached.
        DriveAppComponent appComponent = DriveApplication.getAppComponent(getContext());
        return new DiagnosticLogsPresenter(
                appComponent.accountModel(),
                appComponent.assignmentModel(),
                getContext());
    }

    @Override
    protected RecyclerCellResolver<LogRecord, RecyclerCellView<LogRecord>> createCellResolver() {
        return new RecyclerCellResolver<LogRecord, RecyclerCellView<LogRecord>>() {
            @Override
            public int getLayoutId(int viewType) {
                // Every view type maps to the same layout, so rows differ only in content.
                return R.layout.item_diagnostic_log;
            }

            @Override
            public RecyclerCellView<LogRecord> createCellView(int viewType, View view) {
                // A new cell view wraps each inflated row.
                return new LogRecordCellView(view);
            }
        };
    }
}
