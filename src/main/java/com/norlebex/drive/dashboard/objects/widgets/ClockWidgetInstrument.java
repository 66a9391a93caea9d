/*
 * Clock widget instrument using the launcher icon; with no launch override, tapping it does
 * nothing.
 */
package com.norlebex.drive.dashboard.objects.widgets;

import android.content.ContextWrapper;

import com.norlebex.drive.R;
import com.norlebex.drive.dashboard.fragments.fragmentwidget.ClockFragment;
import com.norlebex.drive.dashboard.objects.WidgetInstrument;

public class ClockWidgetInstrument extends WidgetInstrument {

    public static final String WIDGET_CLOCK_ID = "com.norlebex.drive.clock";
    private static final String TITLE = "Clock";

    public ClockWidgetInstrument(ContextWrapper contextWrapper) {
        // Only the resources of the wrapper are read, so an Activity or an Application both work.
        super("com.norlebex.drive.dashboard", WIDGET_CLOCK_ID, TITLE, contextWrapper.getResources().getDrawable(R.drawable.ic_launcher), new ClockFragment());
    }
}
