/*
 * Shows a driver's duty statuses for one day as a grid chart. onCreateView binds the chart, which
 * is also the content view. displayInfo stores the driver and time zone, then asks the presenter
 * to load that day's events. The presenter hands the result back through displayEldEvents, which
 * passes it straight to the chart. display lets a parent fragment hide or show the whole grid.
 */
package com.renrorel.drive.android.modules.eld.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.modules.eld.charting.EldDriverStatusGridChart;
import com.renrorel.drive.android.modules.shared.fragments.LoadingFragment;
import com.renrorel.drive.modules.eld.mvp.datas.EldDriverStatusGridViewData;
import com.renrorel.drive.modules.eld.mvp.presenters.EldDriverStatusGridPresenter;
import com.renrorel.drive.modules.eld.mvp.views.EldDriverStatusGridView;
import com.norlebex.drive.modules.user.Core360User;

import java.util.Locale;
import java.util.TimeZone;

public class EldDriverStatusGridFragment
        extends LoadingFragment<EldDriverStatusGridView, EldDriverStatusGridPresenter>
        implements EldDriverStatusGridView {

    /**
     * This field stays null until onCreateView runs, so displayEldEvents needs the view to be
     * created first.
     */
    private EldDriverStatusGridChart driverStatusChart;

    private Core360User driver;
    private TimeZone timeZone;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        // The chart is bound from the view that the base class inflates from getLayoutId.
        driverStatusChart = fragmentView.findViewById(R.id.chart_driver_status);

        return fragmentView;
    }

    @Override
    public EldDriverStatusGridPresenter createPresenter() {
        return new EldDriverStatusGridPresenter(DriveApplication.getAppComponent(this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_eld_driver_status_grid;
    }

    @Override
    protected int getContentViewId() {
        return R.id.chart_driver_status;
    }

    @Override
    public void displayInfo(Core360User driver, Locale locale, TimeZone timeZone, String elddayId) {
        this.driver = driver;
        this.timeZone = timeZone;

        getPresenter().load(driver, elddayId, timeZone);
    }

    @Override
    public void displayEldEvents(EldDriverStatusGridViewData statusGridViewData) {
        // The chart receives the finished view data as is and does no changes here.
        driverStatusChart.setViewData(statusGridViewData);
    }

    /**
     * GONE frees the grid's layout space, and the call needs getView() to be non-null.
     */
    public void display(boolean visible){
        getView().setVisibility(visible? View.VISIBLE : View.GONE);
    }

}
