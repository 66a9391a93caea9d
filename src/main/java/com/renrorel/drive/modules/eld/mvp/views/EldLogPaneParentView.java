/*
 * Loading view that receives driver, locale, time zone and day id once loaded, and toggles sync
 * status visibility.
 */
package com.renrorel.drive.modules.eld.mvp.views;

import com.renrorel.drive.modules.shared.mvp.views.LoadingView;
import com.norlebex.drive.modules.user.Core360User;

import java.util.Locale;
import java.util.TimeZone;

public interface EldLogPaneParentView extends LoadingView {

    void dataLoaded(Core360User driver, Locale dataLocale, TimeZone deviceTimeZone, String dayId);

    void displaySyncStatus(boolean visible);
}
