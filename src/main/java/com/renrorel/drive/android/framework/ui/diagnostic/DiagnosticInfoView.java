/*
 * The view contract for sync diagnostics: queue size, last sync date, synced count, and data
 * transfer attempt and success dates.
 */
package com.renrorel.drive.android.framework.ui.diagnostic;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.Date;

public interface DiagnosticInfoView extends MvpView {
    void setQueueSize(long queueSize);

    void setQueryDate(Date date);

    void setSyncedSize(long syncSize);

    void setDataTransfertDates(Date attemptDate, Date succeedDate);
}
