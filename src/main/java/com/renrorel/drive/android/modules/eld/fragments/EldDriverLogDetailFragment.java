/*
 * Builds the editable driver-log detail screen for one driver and day. newInstance packs driver
 * id, locale, time zone and day id into the argument bundle. The three create overrides supply the
 * logs-info header, an event list built from driverId and selectedEldDayId, and the status grid.
 * switchEditingMode casts the inherited statusGridFragment, driverInfoHeaderFragment and
 * eventListFragment fields to those concrete types, so it relies on them holding instances of the
 * types these overrides create.
 */
package com.renrorel.drive.android.modules.eld.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatTextView;

import com.renrorel.drive.android.modules.eld.fragments.driverLogsListFragment.EldDriverLogListFragment;
import com.renrorel.drive.modules.eld.mvp.views.EldDriverLogDayIdView;
import com.renrorel.drive.modules.eld.mvp.views.EldDriverLogListView;
import com.renrorel.drive.modules.eld.mvp.views.EldLogPaneParentView;

import java.util.Locale;
import java.util.TimeZone;

public class EldDriverLogDetailFragment extends EldDriverLogDetailBaseFragment
        implements EldLogPaneParentView {

    FragmentManager fragmentManager;
    private AppCompatTextView syncErrorTextView;
    private boolean isEditing;

    /**
     * Locale and TimeZone go into the bundle as Serializable values, while the driver and day ids
     * go in as strings under fixed keys.
     */
    public static EldDriverLogDetailFragment newInstance(String driverId, Locale locale, TimeZone timeZone, String elddayId) {

        EldDriverLogDetailFragment fragment = new EldDriverLogDetailFragment();
        Bundle args = new Bundle();

        args.putString("ARG_DRIVER", driverId);
        args.putSerializable("ARG_LOCALE", locale);
        args.putSerializable("ARG_TIMEZONE", timeZone);
        args.putString("ARG_DAY_ID", elddayId);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected EldDriverLogDayIdView createHeaderFragment() {
        return new EldDriverLogsInfoHeaderFragment();
    }

    @Override
    protected EldDriverLogListView createDriverLogListFragment() {
        // driverId and selectedEldDayId are inherited fields, so they must already hold values
        // when this factory method is called.
        return EldDriverLogListFragment.newInstance(driverId, selectedEldDayId);
    }

    @Override
    protected EldDriverLogDayIdView createDriverLogGridChartFragment() {
        return new EldDriverStatusGridFragment();
    }

    /**
     * Passing true hides the grid and header through display(false) and turns on list editing.
     * Passing false shows them again and turns editing off.
     */
    public void switchEditingMode(boolean isEditingEnabled) {
        isEditing = isEditingEnabled;
        ((EldDriverStatusGridFragment) statusGridFragment).display(!isEditingEnabled);
        ((EldDriverLogsInfoHeaderFragment) driverInfoHeaderFragment).display(!isEditingEnabled);
        ((EldDriverLogListFragment) eventListFragment).enableEditing(isEditingEnabled);
    }
}
