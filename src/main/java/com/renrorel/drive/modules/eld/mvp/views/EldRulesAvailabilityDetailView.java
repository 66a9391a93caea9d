/*
 * View contract for a rules-availability detail screen that shows a driver, a current status with
 * its start time and a total time, and a spinner of rule sets. Status and time values arrive as
 * ready-made text, so the view does no formatting. updateSpinnerRules fills the choices and
 * selectRuleSetId picks one of them. The boolean passed with the selection tells the view whether
 * the id matched a known rule set.
 */
package com.renrorel.drive.modules.eld.mvp.views;

import com.renrorel.drive.modules.eld.data.EldRuleSet;
import com.renrorel.drive.modules.shared.mvp.views.LoadingView;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.norlebex.drive.modules.user.Core360User;

import java.util.List;

public interface EldRulesAvailabilityDetailView extends MvpView, LoadingView {

    void displayDriverInfo(Core360User driver);

    void updateSpinnerRules(List<EldRuleSet> ruleSets);

    void displayCurrentStatus(String currentStatusText);

    void displaySinceTime(String sinceTimeText);

    void displayTotalTime(String totalTimeText);

    void selectRuleSetId(String ruleSetIdSelection, boolean isMatchingEldRuleSet);
}
