/*
 * A diagnostic card that shows sync state as rows of labels and values: queue size, last sync
 * date, total synced, and the last data transfer attempt and success dates. initView creates the
 * five rows, keeps each one in a field and hides the queue row. Each DiagnosticInfoView setter
 * then formats its input, using a plural resource or the date format from
 * CurrentLocationCardLayout, and writes it into its row. The setters use the row fields, so they
 * rely on initView having run first.
 */
package com.renrorel.drive.android.framework.ui.diagnostic;

import android.content.Context;
import android.util.AttributeSet;

import com.renrorel.drive.R;
import com.renrorel.drive.android.framework.ui.card.LabelValueView;
import com.renrorel.drive.android.framework.ui.card.MvpRenrorelCardView;
import com.renrorel.drive.android.modules.tracking.view.CurrentLocationCardLayout;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.Date;

public abstract class DiagInfoLayout<V extends MvpView, P extends MvpPresenter<V>> extends MvpRenrorelCardView<V, P> implements DiagnosticInfoView
{
    protected LabelValueView queueSizeText;
    protected LabelValueView sentDateText;
    protected LabelValueView syncSizeText;
    private LabelValueView dataTransfertAttempt;
    private LabelValueView dataTransfertSucceed;

    public DiagInfoLayout(Context context) {
        super(context);
    }

    public DiagInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiagInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DiagInfoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initView(final Context context, AttributeSet attrs) {
        super.initView(context, attrs);
        // Each row is made by addLabelValueContent from its title resource and kept in a field so
        // the setters can fill it later.
        queueSizeText = addLabelValueContent(R.string.diagnostic_track_count_title);
        sentDateText = addLabelValueContent(R.string.diagnostic_track_sync_title);
        syncSizeText = addLabelValueContent(R.string.diagnostic_total_sync_title);
        dataTransfertAttempt = addLabelValueContent(R.string.diagnostic_datatransfer_attempt_title);
        dataTransfertSucceed = addLabelValueContent(R.string.diagnostic_datatransfer_succeed_title);
        sentDateText.setSeparatorVisibility(false);
        setHeaderTitle(R.string.diagnostic_info_title);
        // The queue row starts hidden. Only setQueueSize makes it visible, and nothing here hides
        // it again.
        queueSizeText.setVisibility(GONE);
    }

    @Override
    public void setQueueSize(long queueSize) {
        // The int cast only picks the plural form. The number shown comes from the full long
        // passed as the format argument.
        queueSizeText.setValue(getResources().getQuantityString(R.plurals.diagnostic_queue_size, (int) queueSize, queueSize));
        queueSizeText.setVisibility(VISIBLE);
    }

    @Override
    public void setQueryDate(Date date) {
        // A null date shows the "unknown" string resource instead of a formatted date.
        if(date == null) sentDateText.setValue(R.string.diagnostics_sync_date_unknown);
        else sentDateText.setValue(CurrentLocationCardLayout.getDateFormat(getContext()).format(date));
    }

    @Override
    public void setSyncedSize(long syncSize) {
        syncSizeText.setValue(getResources().getQuantityString(R.plurals.diagnostic_sync_size, (int) syncSize, syncSize));
    }

    @Override
    public void setDataTransfertDates(Date attemptDate, Date succeedDate) {
        // A null attempt or success date empties its row, unlike setQueryDate, which shows an
        // "unknown" label for null.
        dataTransfertAttempt.setValue(attemptDate == null ? "" : CurrentLocationCardLayout.getDateFormat(getContext()).format(attemptDate));
        dataTransfertSucceed.setValue(succeedDate == null ? "" : CurrentLocationCardLayout.getDateFormat(getContext()).format(succeedDate));
    }
}
