/*
 * Loading view for one log day's details: it supplies its day id and shows the driver, the event
 * grid and the event list.
 */
package com.renrorel.drive.modules.eld.mvp.views;

import com.renrorel.drive.modules.eld.mvp.datas.EldDriverStatusGridViewData;
import com.renrorel.drive.modules.eld.mvp.datas.EldEventViewData;
import com.renrorel.drive.modules.shared.mvp.views.LoadingView;
import com.norlebex.drive.modules.user.Core360User;

import java.util.List;

public interface EldLogsDetailsView extends LoadingView{

    /**
     * Lets the presenter ask which day the view is for.
     */
    String getDayId();

    void display(Core360User driver);

    void displayEventGrid(EldDriverStatusGridViewData data);

    void displayEventList(List<EldEventViewData> eventData);
}
