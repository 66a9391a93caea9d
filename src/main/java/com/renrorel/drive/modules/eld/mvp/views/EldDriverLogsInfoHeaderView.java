/*
 * Log-day header view that shows unidentified record count, engine hours and distance today.
 */
package com.renrorel.drive.modules.eld.mvp.views;

public interface EldDriverLogsInfoHeaderView extends EldDriverLogDayIdView {

    void displayUnidentifiedDriverRecords(int count);

    void displayTotalEngineHours(Double engineEventHours);

    void displayTotalDistanceToday(double odometerStart);
}
