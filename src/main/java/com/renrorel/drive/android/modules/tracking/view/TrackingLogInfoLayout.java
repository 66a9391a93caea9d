/*
 * Diagnostic info panel for tracking logs. Its behaviour lives in DiagInfoLayout and the
 * presenter, and the constructors only forward to the base class. createPresenter pulls the
 * tracking model, database factory, event broadcast and account model from the application
 * component and gives the presenter the Android main-thread scheduler.
 */
package com.renrorel.drive.android.modules.tracking.view;

import android.content.Context;
import android.util.AttributeSet;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.diagnostic.DiagInfoLayout;
import com.renrorel.drive.android.framework.ui.diagnostic.DiagnosticInfoView;
import com.renrorel.drive.modules.tracking.mvp.presenters.TrackingLogInfoPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class TrackingLogInfoLayout extends DiagInfoLayout<DiagnosticInfoView, TrackingLogInfoPresenter>
        implements DiagnosticInfoView {

    public TrackingLogInfoLayout(Context context) {
        super(context);
    }

    public TrackingLogInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackingLogInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TrackingLogInfoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public TrackingLogInfoPresenter createPresenter() {
        DriveAppComponent di = DriveApplication.getAppComponent(getContext());
        // A new presenter is built on each call, using the dependencies the component holds at
        // that moment.
        return new TrackingLogInfoPresenter(di.trackingModel(), di.databaseFactory(),
                di.eventBroadcast(), AndroidSchedulers.mainThread(),
                di.accountModel());
    }
}
