/*
 * Two lifecycle calls that MvpService forwards to its delegate, from onCreate and onDestroy.
 */
package com.renrorel.drive.mvp;

import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;

public interface ServiceMvpDelegate <V extends MvpView, P extends MvpPresenter<V>> {
    void onCreate();
    void onDestroy();
}
