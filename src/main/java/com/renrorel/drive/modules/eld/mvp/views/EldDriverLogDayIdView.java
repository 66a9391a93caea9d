/*
 * Loading view that shows the driver, data locale, device time zone and day id for a single log
 * day.
 */
package com.renrorel.drive.modules.eld.mvp.views;

import com.renrorel.drive.modules.shared.mvp.views.LoadingView;
import com.norlebex.drive.modules.user.Core360User;

import java.util.Locale;
import java.util.TimeZone;

public interface EldDriverLogDayIdView extends LoadingView{
    void displayInfo(Core360User driver, Locale dataLocale, TimeZone deviceTimeZone, String dayId);
}
