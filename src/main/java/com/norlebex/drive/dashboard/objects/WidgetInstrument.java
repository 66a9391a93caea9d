/*
 * Base for widget instruments that are displayed through a fragment; only the fragment's class is
 * kept, so the passed instance serves just to name that class. Launching does nothing by default.
 */
package com.norlebex.drive.dashboard.objects;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.norlebex.drive.dashboard.objects.enums.InstrumentType;

public class WidgetInstrument extends Instrument {

    public Class widgetFragmentClass;

    public WidgetInstrument(String packageName, String key, String title, Drawable icon, Fragment fragment) {
        super(packageName, key, title, icon);

        this.widgetFragmentClass = fragment.getClass();
    }

    @Override
    public InstrumentType getType() {
        return InstrumentType.Widget;
    }

    @Override
    public void launch() {
        // do nothing
    }

}
