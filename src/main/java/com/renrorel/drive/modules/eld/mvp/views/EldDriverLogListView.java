/*
 * Log-day view that also shows an event list, a filter state, a time-sort icon and certification
 * info.
 */
package com.renrorel.drive.modules.eld.mvp.views;

import com.renrorel.drive.modules.eld.mvp.datas.EldEventViewData;

import java.util.Date;
import java.util.List;

public interface EldDriverLogListView extends EldDriverLogDayIdView{

    void displayEldEvents(List<EldEventViewData> eldEvents);

    void displayFilter(boolean filter);

    void displayTimeSortingIcon();

    void displayCertifiedInfo(boolean certified, Date certifiedDate);
}
