/*
 * Lock-screen panel that shows the current driver's name, duty status and remaining hours from
 * rule output. As a LoadingFragment it uses fragment_lock_screen_driver as its layout and
 * layout_panel_status as its content panel, so the base class swaps that panel against the
 * progress bar while loading. display and displayRuleOutput, the LockDownDriverView callbacks,
 * write into views looked up in onCreateView. The presenter is built from the app component.
 */
package com.renrorel.drive.android.modules.safety.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.modules.shared.fragments.LoadingFragment;
import com.renrorel.drive.modules.eld.mvp.datas.EldRuleOutputDisplayDataModel;
import com.renrorel.drive.modules.safety.mvp.presenters.LockDownDriverPresenter;
import com.renrorel.drive.modules.safety.mvp.views.LockDownDriverView;
import com.norlebex.drive.lib.views.ArcProgressView;

public class LockDownDriverFragment extends LoadingFragment<LockDownDriverView, LockDownDriverPresenter> implements LockDownDriverView {

    private TextView statusTextView;
    private TextView remainingHourTextView;
    private TextView resultDescriptionView;
    private ArcProgressView progressView;
    private TextView driverNameTextView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lock_screen_driver;
    }

    @Override
    protected int getContentViewId() {
        return R.id.layout_panel_status;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class inflates the layout and finds the progress bar and content panel; the
        // text and arc views are then looked up in the returned root.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        driverNameTextView = v.findViewById(R.id.text_driver_name);
        statusTextView = v.findViewById(R.id.text_status);
        remainingHourTextView = v.findViewById(R.id.text_remaining_hour);
        progressView = v.findViewById(R.id.progress_remaining_hour);
        resultDescriptionView = v.findViewById(R.id.text_result_description);
        return v;
    }

    @Override
    public LockDownDriverPresenter createPresenter() {
        return new LockDownDriverPresenter(DriveApplication.getAppComponent(this));
    }

    @Override
    public void display(String driverName, String dutyStatus, boolean isDriving) {
        // The view fields are only set in onCreateView, so these callbacks need the view to have
        // been created.
        statusTextView.setText(dutyStatus);
        driverNameTextView.setText(driverName);
    }

    @Override
    public void displayRuleOutput(EldRuleOutputDisplayDataModel displayDataModel) {
        // gaining and progress drive the arc view, while durationRemaining and description are
        // shown as given.
        progressView.setGaining(displayDataModel.gaining);
        progressView.setProgress(displayDataModel.progress);
        remainingHourTextView.setText(displayDataModel.durationRemaining);
        resultDescriptionView.setText(displayDataModel.description);
    }
}
