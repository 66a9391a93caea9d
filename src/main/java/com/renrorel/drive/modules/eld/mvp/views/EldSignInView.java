/*
 * Loading-capable view contract for an ELD sign-in screen that shows a driver, a total hour status
 * as a long, an exemption status text and the time since the current status, and can close itself.
 */
package com.renrorel.drive.modules.eld.mvp.views;

import com.renrorel.drive.modules.shared.mvp.views.LoadingView;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.norlebex.drive.modules.user.Core360User;

import java.util.Date;

public interface EldSignInView extends MvpView, LoadingView {

    void display(Core360User driver);

    void displayTotalHourStatus(long totalHourStatus);

    void displayEldExemptStatus(String eldExemptStatus);

    void close();

    void displaySinceStatus(Date since);
}
