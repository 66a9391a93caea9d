/*
 * Inspection history widget that extends ShortcutFragment but replaces its view with the
 * inspection-history layout; nothing else is overridden.
 */
package com.norlebex.drive.dashboard.fragments.fragmentwidget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlebex.drive.R;

public class InspectionHistoryWidgetFragment extends ShortcutFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_widget_inspection_history, container, false);
    }
}
