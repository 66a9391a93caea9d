/*
 * View contract for a day-paging screen that shows a user's info with a locale and time zone, and
 * can close itself.
 */
package com.renrorel.drive.modules.eld.mvp.views;

import com.norlebex.drive.modules.user.Core360User;

import java.util.Locale;
import java.util.TimeZone;

public interface EldRoadInspecView extends EldDayIdPagerView {

    void displayInfo(Core360User user, Locale defaultLocale, TimeZone utcOffset);

    void close();

}
