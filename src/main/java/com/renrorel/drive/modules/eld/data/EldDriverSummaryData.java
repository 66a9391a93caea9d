/*
 * Holds one driver's summary for display: the driver, a status name, a rule-output display model,
 * and the remaining and maximum available time, from which it derives a progress fraction.
 */
package com.renrorel.drive.modules.eld.data;

import com.renrorel.drive.modules.eld.mvp.datas.EldRuleOutputDisplayDataModel;
import com.norlebex.drive.modules.user.Core360User;

public class EldDriverSummaryData {

    private Core360User driver;
    private long remainingTime;
    private long maximumAvailableTime;
    private EldRuleOutputDisplayDataModel ruleOutputDisplay;
    private String statusName;

    public EldDriverSummaryData() {
    }

    public EldDriverSummaryData(Core360User driver) {
        this.driver = driver;
    }

    public void setDriver(Core360User driver) {
        this.driver = driver;
    }

    public Core360User getDriver() {
        return driver;
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public long getMaximumAvailableTime() {
        return maximumAvailableTime;
    }

    public void setMaximumAvailableTime(long maximumAvailableTime) {
        this.maximumAvailableTime = maximumAvailableTime;
    }

    /**
     * Divides remainingTime by maximumAvailableTime, so 3 and 12 give 0.25; a zero maximum returns
     * 0 instead of dividing, and results are not clamped, so remaining above maximum gives more
     * than 1.
     */
    public float getRemainingHourProgress() {
        if (maximumAvailableTime==0) {
            return 0;
        }
        // The cast converts remainingTime before dividing, so the division is floating-point;
        // integer division would turn 3/12 into 0.
        return (float) remainingTime / maximumAvailableTime ;
    }

    public EldRuleOutputDisplayDataModel getRuleOutputDisplay() {
        return ruleOutputDisplay;
    }

    public void setRuleOutputDisplay(EldRuleOutputDisplayDataModel ruleOutputDisplay) {
        this.ruleOutputDisplay = ruleOutputDisplay;
    }
}
