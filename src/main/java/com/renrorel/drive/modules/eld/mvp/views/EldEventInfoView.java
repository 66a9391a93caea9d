/*
 * Diagnostic info layout for ELD events, with the usual four view constructors. Its only own logic
 * is createPresenter, which builds an EldDiagnosticInfoPresenter from the app component found
 * through the view's context. Layout, binding and the presenter's lifecycle are left to the
 * DiagInfoLayout base.
 */
package com.renrorel.drive.modules.eld.mvp.views;

import android.content.Context;
import android.util.AttributeSet;

import com.renrorel.drive.android.DriveAppComponent;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.diagnostic.DiagInfoLayout;
import com.renrorel.drive.android.framework.ui.diagnostic.DiagnosticInfoView;
import com.renrorel.drive.modules.eld.mvp.presenters.EldDiagnosticInfoPresenter;

public class EldEventInfoView extends DiagInfoLayout<DiagnosticInfoView, EldDiagnosticInfoPresenter> implements DiagnosticInfoView {

    public EldEventInfoView(Context context) {
        super(context);
    }

    public EldEventInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EldEventInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EldEventInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public EldDiagnosticInfoPresenter createPresenter() {
        DriveAppComponent component = DriveApplication.getAppComponent(getContext());
        return new EldDiagnosticInfoPresenter(component);
    }
}
