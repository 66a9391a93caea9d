/*
 * View contract for a rules-availability screen: a presenter shows the driver and a prepared
 * rule-output model, and can ask the view to reset its rules or exit.
 */
package com.renrorel.drive.modules.eld.mvp.views;

import com.renrorel.drive.modules.eld.mvp.datas.EldRuleOutputDisplayDataModel;
import com.renrorel.drive.modules.shared.mvp.views.LoadingView;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.norlebex.drive.modules.user.Core360User;

public interface EldRulesAvailabilityView extends MvpView, LoadingView {

    void displayDriverInfo(Core360User driver);

    void displayRuleOutput(EldRuleOutputDisplayDataModel ruleOutputDisplayDataModel);

    void exit();

    void resetRules();
}
