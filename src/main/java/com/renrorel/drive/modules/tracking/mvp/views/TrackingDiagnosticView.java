/*
 * Receives tracking settings from TrackingDiagnosticPresenter: the enabled flag, the period in
 * minutes (null when tracking is disabled) and error popups.
 */
package com.renrorel.drive.modules.tracking.mvp.views;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface TrackingDiagnosticView extends MvpView
{
	void setTrackingEnabled(boolean isEnabled);
	void setTrackingPeriodMinutes(@Nullable Double periodMinutes);
	void showPopupMessage(@NonNull String message);
}
