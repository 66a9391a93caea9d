/*
 * Receives the current location, which may be null, and error popups from CurrentLocationPresenter
 * on the ui scheduler.
 */
package com.renrorel.drive.modules.tracking.mvp.views;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface CurrentLocationView extends MvpView
{
	void setLocation(@Nullable Location location);
	void showPopupMessage(@NonNull String message);
}
