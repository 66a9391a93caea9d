/*
 * View callback toggling a loading state, optionally carrying the error that ended it.
 */
package com.renrorel.drive.modules.shared.mvp.views;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface LoadingView extends MvpView {
	void displayLoading(boolean show, Throwable throwable);
}
