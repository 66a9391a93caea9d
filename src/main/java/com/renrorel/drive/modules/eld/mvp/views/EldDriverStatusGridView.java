/*
 * Log-day view that renders the status grid data.
 */
package com.renrorel.drive.modules.eld.mvp.views;

import com.renrorel.drive.modules.eld.mvp.datas.EldDriverStatusGridViewData;

public interface EldDriverStatusGridView extends EldDriverLogDayIdView {

    void displayEldEvents(EldDriverStatusGridViewData statusGridViewData);
}
