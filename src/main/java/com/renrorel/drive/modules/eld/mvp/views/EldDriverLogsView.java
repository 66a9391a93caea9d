/*
 * Day pager that adds a validation dialog with a callback taking two strings and a boolean, plus
 * success dialog and certify title.
 */
package com.renrorel.drive.modules.eld.mvp.views;

import com.norlebex.drive.lib.lambda.Action3;

public interface EldDriverLogsView extends EldDayIdPagerView {

    void displayValidationDialog(boolean mayRule, Action3<String, String, Boolean> listener, String reason, String hint, boolean requiredNote);

    void displaySuccessDialog(boolean displayAfterCertify);

    void displayCertifyTitle(boolean remove);
}
