/*
 * Builds the screen for one driver's log day from three child panes: an info header, a status grid
 * and an event list. onCreateView reads the driver id, day id, locale and time zone from the
 * arguments. It then asks subclasses for the three panes and places each one in its container
 * through the child fragment manager. The presenter is given the same values, and its dataLoaded
 * callback sets the action bar subtitle and forwards the data to each pane. Sync status switches
 * between the header and an error text, and certification info goes to the event list.
 */
package com.renrorel.drive.android.modules.eld.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.UiHelper;
import com.renrorel.drive.android.modules.shared.fragments.LoadingFragment;
import com.renrorel.drive.modules.eld.mvp.presenters.EldDriverLogDetailPresenter;
import com.renrorel.drive.modules.eld.mvp.views.EldDriverLogDayIdView;
import com.renrorel.drive.modules.eld.mvp.views.EldDriverLogListView;
import com.renrorel.drive.modules.eld.mvp.views.EldLogPaneParentView;
import com.norlebex.drive.modules.user.Core360User;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class EldDriverLogDetailBaseFragment extends LoadingFragment<EldLogPaneParentView, EldDriverLogDetailPresenter> implements EldLogPaneParentView {

    public static final String ARG_LOCALE = "ARG_LOCALE";
    public static final String ARG_TIMEZONE = "ARG_TIMEZONE";
    public static final String ARG_DAY_ID = "ARG_DAY_ID";
    public static final String ARG_DRIVER = "ARG_DRIVER";

    private Locale locale;
    private TimeZone timeZone;
    protected String driverId;
    protected String selectedEldDayId;
    private AppCompatTextView syncErrorTextView;

    /**
     * Each pane must also be a Fragment, because onCreateView and displaySyncStatus cast it to one
     * and would throw ClassCastException otherwise.
     */
    protected EldDriverLogDayIdView driverInfoHeaderFragment;
    protected EldDriverLogDayIdView statusGridFragment;
    protected EldDriverLogListView eventListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Values are read with getSerializable and cast, so callers must store them under the ARG_
        // keys. A missing key leaves the field null.
        selectedEldDayId = (String) getArguments().getSerializable(ARG_DAY_ID);
        driverId = (String) getArguments().getSerializable(ARG_DRIVER);
        locale = (Locale) getArguments().getSerializable(ARG_LOCALE);
        timeZone = (TimeZone) getArguments().getSerializable(ARG_TIMEZONE);
        syncErrorTextView = view.findViewById(R.id.text_sync_error);

        FragmentManager manager = getChildFragmentManager();

        // Panes are supplied by the subclass and are recreated on every onCreateView.
        driverInfoHeaderFragment = createHeaderFragment();

        statusGridFragment = createDriverLogGridChartFragment();

        eventListFragment = createDriverLogListFragment();

        // Each pane gets its own transaction. replace swaps out any fragment already in that
        // container, such as one left from an earlier view.
        manager.beginTransaction().replace(getHeaderFragmentLayoutId(), (Fragment) driverInfoHeaderFragment).commit();
        manager.beginTransaction().replace(getDriverLogGridChartFragmentLayoutId(), (Fragment) statusGridFragment).commit();
        manager.beginTransaction().replace(getDriverLogListFragmentLayoutId(), (Fragment) eventListFragment).commit();

        return view;
    }

    protected abstract EldDriverLogDayIdView createHeaderFragment();

    protected abstract EldDriverLogDayIdView createDriverLogGridChartFragment();

    protected abstract EldDriverLogListView createDriverLogListFragment();

    /**
     * Subclasses with a different layout can override these container ids.
     */
    protected int getHeaderFragmentLayoutId() {
        return R.id.fragment_eld_driver_log_info_header;
    }

    protected int getDriverLogListFragmentLayoutId() {
        return R.id.fragment_eld_event_list_driver_log;
    }

    protected int getDriverLogGridChartFragmentLayoutId() {
        return R.id.fragment_eld_driver_status_grid;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_eld_driver_log_detail_base;
    }

    @Override
    protected int getContentViewId() {
        return R.id.scrollview;
    }

    @Override
    public EldDriverLogDetailPresenter createPresenter() {
        EldDriverLogDetailPresenter presenter = new EldDriverLogDetailPresenter(DriveApplication.getAppComponent(this));
        // The presenter receives the current field values, which come from the arguments read in
        // onCreateView.
        presenter.setData(driverId, locale, timeZone, selectedEldDayId);
        return presenter;
    }

    @Override
    public void dataLoaded(Core360User driver, Locale locale, TimeZone timeZone, String selectedDayId) {
        // Keeps the locale and time zone from the presenter, replacing the ones read from the
        // arguments.
        this.timeZone = timeZone;
        this.locale = locale;
        getSupportActionBar().setSubtitle(driver.getName());

        // Each pane is null-checked, then receives the same driver, locale and time zone along
        // with this fragment's selectedEldDayId.
        if (statusGridFragment != null) {
            statusGridFragment.displayInfo(driver, locale, timeZone, selectedEldDayId);
        }

        if (driverInfoHeaderFragment != null) {
            driverInfoHeaderFragment.displayInfo(driver, locale, timeZone, selectedEldDayId);
        }

        if (eventListFragment != null) {
            eventListFragment.displayInfo(driver, locale, timeZone, selectedEldDayId);
        }
    }

    /**
     * INVISIBLE hides the header but keeps its space in the layout. The sync error text is shown
     * only while the data is not synced.
     */
    @Override
    public void displaySyncStatus(boolean isSynced) {
        ((Fragment) driverInfoHeaderFragment).getView().setVisibility(isSynced ? View.VISIBLE : View.INVISIBLE);
        UiHelper.setVisibility(syncErrorTextView, !isSynced, false);
    }

    public void displayCertifiedInfo(boolean isDayCertified, Date certificationTimestamp) {
        // Forwards directly to the event list pane, which is set only once onCreateView has run.
        eventListFragment.displayCertifiedInfo(isDayCertified, certificationTimestamp);
    }
}
