/*
 * Callbacks the lock-down presenter uses to render driver name, status, primary flag and rule
 * burndown output, plus the inherited loading display.
 */
package com.renrorel.drive.modules.safety.mvp.views;

import com.renrorel.drive.modules.eld.mvp.datas.EldRuleOutputDisplayDataModel;
import com.renrorel.drive.modules.shared.mvp.views.LoadingView;
import com.hannesdorfmann.mosby.mvp.MvpView;

public interface LockDownDriverView extends MvpView, LoadingView {
	void display(String driverName, String driverStatus, boolean isPrimaryDriver);
	void displayRuleOutput(EldRuleOutputDisplayDataModel ruleOutput);

}
