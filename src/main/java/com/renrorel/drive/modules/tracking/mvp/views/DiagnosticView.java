/*
 * Declares what a diagnostic screen can show about telematics state, position and vehicle
 * readings. Most readings come in overload pairs. One form takes only a string resource id. The
 * other takes the reading with an optional text value and a unit or limit resource.
 */
package com.renrorel.drive.modules.tracking.mvp.views;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.PluralsRes;
import android.support.annotation.StringRes;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface DiagnosticView extends MvpView
{
	/**
	 * Each of the two telematics states carries a label resource, optional text and a colour int.
	 */
	void setTelematicConfiguredState(@StringRes int resId, @Nullable String value, @NonNull @ColorInt int color);
	void setTelematicsConnectedState(@StringRes int resId, @Nullable String value, @NonNull @ColorInt int color);

	void setConnectionType(@StringRes int resId);

	void setIbrightDetails(@Nullable String value);

	void setPosition(@StringRes int resId);
	void setPosition(@StringRes int resId, double lat1, double lng, @Nullable String value);
	/**
	 * The position overloads range from a resource id alone to two doubles with two ints, each
	 * richer form with optional text.
	 */
	void setPosition(@StringRes int resId, double lat1, double lat2, int n, int m, @Nullable String value);

	void setOdometer(@StringRes int resId);
	void setOdometer(double distance, @Nullable String value, @StringRes int unit);

	void setOdometerDerived(@StringRes int resId);
	void setOdometerDerived(double distance, @Nullable String value, @StringRes int unit);

	void setEngineSpeed(@StringRes int resId);
	void setEngineSpeed(double speed, @Nullable String value, @StringRes int limit);

	void setVehicleSpeed(@StringRes int resId);
	void setVehicleSpeed(double speed, @Nullable String value, @StringRes int limit);

	void setEngineHour(@StringRes int resId);
	/**
	 * units is a plurals resource, so the count n picks its quantity form.
	 */
	void setEngineHour(int n, @Nullable String value, @PluralsRes int units);

	void setIgnitionOnState(@StringRes int resId);
	void setIgnitionOnState(@StringRes int resId, @Nullable String detail);

	void setIsEngineRunningState(@StringRes int resId);
	void setIsEngineRunningState(@StringRes int resId, @Nullable String detail);

	void setMotionState(@StringRes int resId);
	void setMotionState(@StringRes int resId, @Nullable String detail);

	void setEcmOnState(@StringRes int resId);
	void setEcmOnState(@StringRes int resId, @Nullable String detail);

	/**
	 * The only method here that takes plain strings instead of resource ids.
	 */
	void setVehicleDetails(String name, String value);
}
