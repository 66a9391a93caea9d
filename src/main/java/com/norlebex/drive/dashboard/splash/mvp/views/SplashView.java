/*
 * Callback through which the presenter reports whether ELD is enabled.
 */
package com.norlebex.drive.dashboard.splash.mvp.views;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface SplashView extends MvpView {
    void onEldStatus(boolean isEldEnabled);
}
