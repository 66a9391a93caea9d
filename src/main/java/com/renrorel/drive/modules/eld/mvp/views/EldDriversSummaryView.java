/*
 * Loading view for the drivers summary. It selects a summary or driver, marks the primary driver,
 * updates the rule evaluation result and lists the summaries.
 */
package com.renrorel.drive.modules.eld.mvp.views;

import com.renrorel.drive.modules.eld.data.EldDriverSummaryData;
import com.renrorel.drive.modules.eld.mvp.datas.EldRuleOutputDisplayDataModel;
import com.renrorel.drive.modules.shared.mvp.views.LoadingView;
import com.norlebex.drive.modules.user.Core360User;

import java.util.List;

public interface EldDriversSummaryView extends LoadingView {

    void selectItem(EldDriverSummaryData data);

    void notifyPrimaryDriver(Core360User primaryDriver);

    void selectDriver(Core360User primaryDriver);

    void updateDriverEvalResult(EldRuleOutputDisplayDataModel model);

    void displaySummaries(List<EldDriverSummaryData> recentDriverLogsSummaries);
}
