/*
 * Shows a day's totals in a header card: distance, engine hours and unidentified-driver records.
 * displayInfo asks the presenter to load data for the driver, day and time zone, and wires the
 * resource button to that driver and day. The presenter then calls the display methods back to
 * fill each LabelValueView. Each callback looks its view up through getView(), so it needs the
 * fragment's view to exist.
 */
package com.renrorel.drive.android.modules.eld.fragments;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.card.LabelValueView;
import com.renrorel.drive.android.modules.eld.activities.EldResourceActivity;
import com.renrorel.drive.android.modules.shared.fragments.LoadingFragment;
import com.renrorel.drive.modules.eld.mvp.presenters.EldDriverLogsInfoHeaderPresenter;
import com.renrorel.drive.modules.eld.mvp.views.EldDriverLogsInfoHeaderView;
import com.norlebex.drive.lib.helpers.DistanceHelper;
import com.norlebex.drive.modules.user.Core360User;

import java.util.Locale;
import java.util.TimeZone;

public class EldDriverLogsInfoHeaderFragment
        extends
        LoadingFragment<EldDriverLogsInfoHeaderView, EldDriverLogsInfoHeaderPresenter<EldDriverLogsInfoHeaderView>>
        implements EldDriverLogsInfoHeaderView {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_eld_driver_logs_info_header;
    }

    @Override
    protected int getContentViewId() {
        return R.id.content;
    }

    @NonNull
    @Override
    public EldDriverLogsInfoHeaderPresenter<EldDriverLogsInfoHeaderView> createPresenter() {
        return new EldDriverLogsInfoHeaderPresenter<>(DriveApplication.getAppComponent(this));
    }

    /**
     * The distance arrives in meters and is divided by 1000 before formatting, so 12500 meters is
     * passed to DistanceHelper as 12.5 km.
     */
    @Override
    public void displayTotalDistanceToday(double metersTravelled) {
        ((LabelValueView) getView().findViewById(R.id.label_value_total_distance))
                .setValue(DistanceHelper.distanceKmToString(getActivity(), metersTravelled / 1000, false));
    }

    /**
     * A null value shows the "unknown" string. Otherwise the value is formatted with one decimal
     * in the default locale, so 7.25 becomes "7.3", and some locales use a comma as the separator.
     */
    @Override
    public void displayTotalEngineHours(Double engineHours) {
        ((LabelValueView) getView().findViewById(R.id.label_value_total_hours))
                .setValue(engineHours != null ? String.format("%.1f", engineHours) : getString(R.string.unknown));
    }

    /**
     * Turning the count into text is left to the presenter.
     */
    @Override
    public void displayUnidentifiedDriverRecords(int unidentifiedDriversCount) {
        ((LabelValueView) getView().findViewById(R.id.label_value_unidentified))
                .setValue(getPresenter().getStringYesNoCount(unidentifiedDriversCount));
    }

    public void display(boolean visible){
        // GONE removes the header from the layout entirely, so the views around it take its space.
        getView().setVisibility(visible? View.VISIBLE : View.GONE);
    }

    @Override
    public void displayInfo(Core360User driver, Locale locale, TimeZone timeZone, String dayId) {
        getPresenter().executeLoadData(driver, dayId, timeZone);

        // The layout might not contain this button, so a missing button is checked for and
        // skipped.
        Button action_eld_resource = getView().findViewById(R.id.action_eld_resource);
        if (action_eld_resource != null) {
            // The listener captures the driver and day from this call, and each new displayInfo
            // call replaces it with the newer values.
            action_eld_resource.setOnClickListener(v -> startActivity(EldResourceActivity
                    .newInstance(getContext(), driver.getUserId(), dayId)));
        }
    }
}
