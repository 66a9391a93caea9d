/*
 * Builds the read-only roadside-inspection version of the driver-log detail screen. Its
 * newInstance stores the same four arguments under the same keys as the editable screen. It
 * supplies a roadside-inspection header, an inspection event list and the shared status grid.
 * Unlike the editable screen, it has no editing switch.
 */
package com.renrorel.drive.android.modules.eld.fragments;

import android.os.Bundle;

import com.renrorel.drive.android.modules.eld.fragments.driverLogsListFragment.EldDriverLogListFragmentRoadInspection;
import com.renrorel.drive.modules.eld.mvp.views.EldDriverLogDayIdView;
import com.renrorel.drive.modules.eld.mvp.views.EldDriverLogListView;

import java.util.Locale;
import java.util.TimeZone;

public class EldDriverLogDetailRoadInspectionFragment extends EldDriverLogDetailBaseFragment {

    public static EldDriverLogDetailRoadInspectionFragment newInstance(String driverId, Locale locale, TimeZone timeZone, String elddayId) {

        EldDriverLogDetailRoadInspectionFragment fragment = new EldDriverLogDetailRoadInspectionFragment();
        Bundle args = new Bundle();

        args.putString("ARG_DRIVER", driverId);
        args.putSerializable("ARG_LOCALE", locale);
        args.putSerializable("ARG_TIMEZONE", timeZone);
        args.putString("ARG_DAY_ID", elddayId);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected EldDriverLogDayIdView createHeaderFragment() {
        return new EldRoadsideInspectionHeaderFragment();
    }

    @Override
    protected EldDriverLogListView createDriverLogListFragment() {
        // The inspection list is created with no arguments, while the editable screen passes
        // driverId and the day id to its list.
        return new EldDriverLogListFragmentRoadInspection();
    }

    @Override
    protected EldDriverLogDayIdView createDriverLogGridChartFragment() {
        return new EldDriverStatusGridFragment();
    }

}
