/*
 * Reads the driver, start day, day list and read-only flag from the intent into fields, then asks
 * the presenter to load. The presenter answers through setEldDriverData, which stores the driver
 * context used by the page titles and by subclasses' pages, fills the pager with the day ids and
 * moves to the requested day. Subclasses build their intents through applyIntent, so the extra
 * keys always match what onCreate reads.
 */
package com.renrorel.drive.android.modules.eld.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.renrorel.drive.R;
import com.renrorel.drive.android.framework.ui.viewpager.MvpPagerActivity;
import com.renrorel.drive.android.modules.shared.fragments.LoadingFragment;
import com.renrorel.drive.modules.eld.EldDateHelper;
import com.renrorel.drive.modules.eld.mvp.presenters.EldDayIdPagerPresenter;
import com.renrorel.drive.modules.eld.mvp.views.EldDayIdPagerView;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.vehicle.Vehicle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Pager of a driver's days, one page per day id, each page loading its day when first shown. The driver, the day to show first, the days to
 * page through (null: the presenter computes them) and the read-only flag come from the intent.
 */
public abstract class BaseDayIdPagerActivity<V extends EldDayIdPagerView, P extends EldDayIdPagerPresenter<V>, F extends LoadingFragment<?, ?>>
        extends MvpPagerActivity<V, P, F, String> implements EldDayIdPagerView {

    /**
     * Keys shared by applyIntent and onCreate; a key renamed in only one of them arrives as null,
     * or as false for the read-only flag.
     */
    protected static final String EXTRA_DRIVER_ID = "driver_id";
    protected static final String EXTRA_DAY_ID = "day_id";
    protected static final String EXTRA_DAYS = "url_supplied_days";
    protected static final String EXTRA_READ_ONLY = "read_only";

    /**
     * Null until the presenter calls setEldDriverData; vehicle stays null when the overload
     * without a vehicle is used.
     */
    protected Core360User driver;
    protected Vehicle vehicle;
    protected Locale locale;
    protected TimeZone timeZone;
    protected String driverId;
    protected String targetDayId;
    protected ArrayList<String> urlSuppliedDays;
    protected boolean readOnly;

    /**
     * A null day id or day list is stored as is; onCreate reads it back as null, and with a null
     * list the presenter computes the days.
     */
    protected static void applyIntent(Intent intent, String driverId, String dayId, ArrayList<String> urlSuppliedDays, boolean readOnly) {
        intent.putExtra(EXTRA_DRIVER_ID, driverId);
        intent.putExtra(EXTRA_DAY_ID, dayId);
        intent.putStringArrayListExtra(EXTRA_DAYS, urlSuppliedDays);
        intent.putExtra(EXTRA_READ_ONLY, readOnly);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        driverId = intent.getStringExtra(EXTRA_DRIVER_ID);
        targetDayId = intent.getStringExtra(EXTRA_DAY_ID);
        urlSuppliedDays = intent.getStringArrayListExtra(EXTRA_DAYS);
        readOnly = intent.getBooleanExtra(EXTRA_READ_ONLY, false);
        // The fields are set before super.onCreate, and the presenter is asked to load only after
        // it, so loadData sees the intent's values.
        super.onCreate(savedInstanceState);
        loadPresenter();
    }

    protected void loadPresenter() {
        getPresenter().loadData(driverId, targetDayId, urlSuppliedDays);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_eld_day_pager;
    }

    @Override
    public void setEldDriverData(Core360User driver, Vehicle vehicle, TimeZone deviceTimeZone, Locale dataLocale,
                                 List<String> dayIds, String currentDayId) {
        this.driver = driver;
        this.vehicle = vehicle;
        this.timeZone = deviceTimeZone;
        this.locale = dataLocale;
        setPagerData(dayIds);
        // An unknown day shows the latest one.
        int index = dayIds.indexOf(currentDayId);
        // Example: days [d1, d2, d3] with current d2 open on page 1; with current null or not in
        // the list, indexOf gives -1 and the pager opens on page 2, the last day.
        setCurrentItem(index >= 0 ? index : dayIds.size() - 1);
    }

    @Override
    public void setEldDriverData(Core360User driver, TimeZone deviceTimeZone, Locale dataLocale, List<String> dayIds,
                                 String currentDayId) {
        setEldDriverData(driver, null, deviceTimeZone, dataLocale, dayIds, currentDayId);
    }

    @Override
    public void exit() {
        finish();
    }

    public String getDayId(int position) {
        return getData().get(position);
    }

    @Override
    protected String getItemTitle(int position, String dayId) {
        // Formats the start of the day in the driver's time zone, so timeZone must have been set
        // by setEldDriverData before titles are requested.
        return EldDateHelper.getNavDayFormatter(timeZone).format(EldDateHelper.getStartOfTheDay(dayId, timeZone));
    }

    /**
     * A page loads its day the first time it is shown.
     */
    @Override
    protected void onPageSelected(int position, String dayId, F cell) {
        if (!cell.hasStartLoading()) {
            cell.startLoadingData();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves as back; returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }
}
