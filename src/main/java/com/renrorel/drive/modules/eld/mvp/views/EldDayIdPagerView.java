/*
 * Pager over day-id strings. It receives the driver, time zone, locale, day ids and current day,
 * with or without a vehicle, and can exit.
 */
package com.renrorel.drive.modules.eld.mvp.views;

import com.renrorel.drive.android.framework.ui.viewpager.MvpPagerView;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.vehicle.Vehicle;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public interface EldDayIdPagerView extends MvpPagerView<String> {

    void setEldDriverData(Core360User driver, Vehicle vehicle, TimeZone deviceTimeZone
            , Locale dataLocale, List<String> dayIds, String currentDayId);

    void setEldDriverData(Core360User driver, TimeZone deviceTimeZone
            , Locale dataLocale, List<String> dayIds, final String currentDayId);

    void exit();
}
