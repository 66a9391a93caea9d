/*
 * Hosts a driver status grid chart and passes it up to three data series: the main events, a
 * second series of proposals drawn in its own color, and bound records. The setters may be called
 * only after onCreateView has created the chart, because each one uses the chart or the fragment's
 * root view.
 */
package com.renrorel.drive.android.modules.eld.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrorel.drive.R;
import com.renrorel.drive.android.modules.eld.charting.EldDriverStatusGridChart;
import com.renrorel.drive.modules.eld.mvp.datas.EldDriverStatusGridViewData;
import com.norlebex.drive.modules.user.Core360User;

import java.util.Locale;
import java.util.TimeZone;

public class EldGridFragment extends Fragment {

    /**
     * ARGB colors given to the chart's first and second series in onCreateView.
     */
    private static final int colorActive = 0xFF00FF00;
    private static final int colorProposal = 0xFFFF9900;

    private EldDriverStatusGridChart driverStatusChart;
    private Core360User driver;
    private TimeZone timeZone;
    private int countLoad = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_eld_driver_status_grid, container, false);

        this.driverStatusChart = rootView.findViewById(R.id.chart_driver_status);
        // Highlighting starts disabled; setHighlightEnabled can turn it on later.
        driverStatusChart.setHighlightEnabled(false);
        driverStatusChart.colorFirst = colorActive;
        driverStatusChart.colorSecond = colorProposal;

        return rootView;
    }

    public void setHighlightEnabled(boolean highlightEnabled){
        driverStatusChart.setHighlightEnabled(highlightEnabled);
    }

    public void display(boolean show) {
        // GONE removes the whole fragment view from the layout instead of only hiding it.
        this.getView().setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void displayInfo(Core360User driver, Locale locale, TimeZone timeZone, String title) {
        this.driver = driver;
        this.timeZone = timeZone;
    }

    public void displayEldEvents(EldDriverStatusGridViewData driverEldStatusGridViewData){
        this.driverStatusChart.setViewData(driverEldStatusGridViewData);
    }

    /**
     * Proposal data goes to the chart's second series, which onCreateView colors with
     * colorProposal.
     */
    public void displayWithProposals(EldDriverStatusGridViewData driverEldStatusGridViewData) {
        this.driverStatusChart.setViewDataSecond(driverEldStatusGridViewData);
    }

    public void displayEldEventsBoundRecords(EldDriverStatusGridViewData driverEldStatusGridViewData){
        this.driverStatusChart.setViewDataBoundRecords(driverEldStatusGridViewData);
    }
}
