/*
 * Adapts the driver widget for the logged-in driver, with its own layout and a request for a full
 * data sync every time. On each rule output status change the parent reacts first. Then the
 * content and a warning are shown or hidden: the content is hidden with a message while loading or
 * when data is unavailable, hidden with no message on a plain error, and shown once loaded.
 */
package com.renrorel.drive.android.modules.eld.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrorel.drive.R;
import com.renrorel.drive.modules.eld.mvp.views.SyncedDataLoadStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldLoginDriverWidgetFragment extends EldDriverWidgetFragment {

    private static final Logger log = LoggerFactory.getLogger(EldLoginDriverWidgetFragment.class);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_eld_any_driver_detail;
    }

    @Override
    public void setRuleOutputStatus(SyncedDataLoadStatus loadStatus){
        super.setRuleOutputStatus(loadStatus);
        switch (loadStatus) {
            case ERROR_UNAVAILABLE:
                displayContent(false);
                displayWarning(getString(R.string.eld_driver_logs_sync_error_message));
                break;
            case ERROR:
                displayContent(false);
                displayWarning(null);
                break;
            case LOADING:
                displayContent(false);
                displayWarning(getString(R.string.eld_driver_logs_sync_waiting_login));
                break;
            case LOADED:
                displayWarning(null);
                displayContent(true);
                break;
        }
    }

    private void displayContent(boolean show){
        // INVISIBLE keeps the content's space in the layout, so the screen does not shift when the
        // data finishes loading.
        contentView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected boolean forceFullDataSync(){
        return true;
    }
}
