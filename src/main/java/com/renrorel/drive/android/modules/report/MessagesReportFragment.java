/*
 * Chat-style list of the diagnostic messages on one report, with an input box and send button
 * below the title. The report id comes from the hosting activity's intent. Tapping send only calls
 * the presenter's sendMessage; the presenter then reads the text through getNewComment and can
 * clear it with setNewComment and close the keyboard with hideKeyBoard. Messages are reloaded on
 * every onResume, and after each refresh the list scrolls to its first item. Each cell marks and
 * aligns the message by its author.
 */
package com.renrorel.drive.android.modules.report;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.UiHelper;
import com.renrorel.drive.android.framework.ui.list.BaseRecyclerFragment;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellResolver;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.modules.eld.data.EldDeviceReport;
import com.renrorel.drive.modules.report.presenter.MessagesReportPresenter;
import com.renrorel.drive.modules.report.view.MessagesReportView;
import com.norlebex.drive.lib.helpers.DateHelper;

import java.util.List;

public class MessagesReportFragment extends BaseRecyclerFragment<EldDeviceReport.DiagnosticMessage, MessagesReportView, MessagesReportPresenter> implements MessagesReportView {

    private EditText newMessageView;

    @Override
    protected RecyclerCellResolver<EldDeviceReport.DiagnosticMessage, ? extends RecyclerCellView<EldDeviceReport.DiagnosticMessage>> createCellResolver() {
        return new RecyclerCellResolver<EldDeviceReport.DiagnosticMessage, RecyclerCellView<EldDeviceReport.DiagnosticMessage>>() {
            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_report_message;
            }

            @Override
            public RecyclerCellView<EldDeviceReport.DiagnosticMessage> createCellView(int viewType, View view) {
                return new MessageCell(view);
            }
        };
    }

    @Override
    public MessagesReportPresenter createPresenter() {
        final String reportId = getActivity().getIntent().getStringExtra(EldReportDetailsActivity.EXTRA_REPORT_ID);
        // The id is null when the activity was started without EXTRA_REPORT_ID.
        return new MessagesReportPresenter(DriveApplication.getAppComponent(this), reportId);
    }

    @Override
    public void refreshList(List<EldDeviceReport.DiagnosticMessage> data) {
        super.refreshList(data);
        // Runs after the adapter gets the new data, so the jump targets the refreshed list.
        recyclerView.getLayoutManager().scrollToPosition(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPresenter().startLoadingData();
    }

    @Override
    protected void assignViews(View root) {
        super.assignViews(root);
        final TextView textTitleList = root.findViewById(R.id.text_title_list);
        textTitleList.setText(R.string.label_eld_report_messages_title);

        newMessageView = root.findViewById(R.id.edittext_input);
        // The click hands over no text; the presenter pulls it through getNewComment.
        root.findViewById(R.id.btn_send).setOnClickListener(v -> getPresenter().sendMessage());
    }

    @Override
    protected RecyclerView.LayoutManager buildRecyclerLayoutManager() {
        final LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        // Stacking from the end fills the view from the bottom, so a short conversation sits at
        // the bottom of the list rather than the top.
        layout.setStackFromEnd(true);
        return layout;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_report_messages;
    }

    @Override
    public String getNewComment() {
        return newMessageView.getText().toString();
    }

    @Override
    public void setNewComment(String comment) {
        newMessageView.setText(comment);
    }

    @Override
    public void hideKeyBoard() {
        UiHelper.hideKeyboard(newMessageView);
    }


    @Override
    public void displayLoading(boolean show, Throwable progressError) {
        //No op
    }

    /**
     * Message row: one icon marks a driver message, another a reviewer message, and reviewer
     * messages are right-aligned.
     */
    private class MessageCell extends RecyclerCellView<EldDeviceReport.DiagnosticMessage> {

        private TextView text;
        private TextView dateCreation;
        private View viewDriver;
        private View viewReviewer;

        MessageCell(View view) {
            super(view);
        }

        @Override
        protected void assignViews(View view) {
            dateCreation = view.findViewById(R.id.text_date);
            text = view.findViewById(R.id.text_description);
            viewDriver = view.findViewById(R.id.icon_driver);
            viewReviewer = view.findViewById(R.id.icon_reviewer);
        }

        @Override
        protected void populateViews(EldDeviceReport.DiagnosticMessage m, int position) {
            text.setText(m.getComment());
            dateCreation.setText(DateHelper.uiDayHour.format(m.getWhenReplied()));
            // INVISIBLE keeps each icon's space, so text does not shift between rows. An author
            // such as "system", or a null author, hides both icons, since equals on a literal
            // never matches null.
            viewDriver.setVisibility("driver".equals(m.getAuthor()) ? View.VISIBLE : View.INVISIBLE);
            viewReviewer.setVisibility("reviewer".equals(m.getAuthor()) ? View.VISIBLE : View.INVISIBLE);

            // For example, author "reviewer" gives right-aligned text and date; "driver" or any
            // other value gives left alignment.
            final boolean isReviewer = "reviewer".equals(m.getAuthor());
            text.setGravity(isReviewer? Gravity.RIGHT: Gravity.LEFT);
            dateCreation.setGravity(isReviewer? Gravity.RIGHT: Gravity.LEFT);
        }

    }

}
