/*
 * History screen states: content or empty history, a load error as a string resource together with
 * the refresh flag, and hiding progress or dialogs.
 */
package com.renrorel.drive.modules.dvir.mvp.views;

import android.support.annotation.StringRes;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface InspectionHistoryView extends MvpView {

    void displayContent(boolean hasData);

    void displayLoadingError(boolean isRefreshing, @StringRes int errorMessage);

    void hideProgressBar();

    void dismissDialog();

    void displayEmptyHistory();
}
