/*
 * Screen that shows whether tracking is on and what its period is; the presenter pushes this state
 * into the view setters. A menu action asks the presenter for a manual tracking log. onCreate
 * inflates the layout and looks up the two text views, and the setters assume these are already
 * bound.
 */
package com.renrorel.drive.android.modules.tracking.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.modules.tracking.mvp.presenters.TrackingDiagnosticPresenter;
import com.renrorel.drive.modules.tracking.mvp.views.TrackingDiagnosticView;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.norlebex.drive.lib.helpers.ActivityHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackingDiagnosticActivity extends MvpActivity<TrackingDiagnosticView, TrackingDiagnosticPresenter> implements TrackingDiagnosticView {

    private static final Logger log = LoggerFactory.getLogger(TrackingDiagnosticActivity.class);

    private TextView enabled;
    private TextView period;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking_diag);
        ActivityHelper.setupToolbar(this, R.id.toolbar, true);

        enabled = findViewById(R.id.text_enabled);
        period = findViewById(R.id.text_period);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tracking_diagnostics, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @NonNull
    @Override
    public TrackingDiagnosticPresenter createPresenter() {
        return new TrackingDiagnosticPresenter(DriveApplication.getAppComponent(this));
    }

    @Override
    public void setTrackingEnabled(boolean enabled) {
        // The two views never show together: the enabled text is visible only while tracking is
        // off, and the period only while it is on.
        this.enabled.setVisibility(enabled ? View.GONE : View.VISIBLE);
        period.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTrackingPeriodMinutes(Double minutes) {
        if (minutes == null) {
            period.setText(R.string.tracking_period_unknown);
        } else {
            // The Double is unboxed and compared to 1. Any other value is truncated toward zero by
            // the long cast, so 2.7 shows as "2 minutes" and 0.5 as "0 minutes".
            period.setText(minutes == 1 ? "1 minute" : String.format("%s minutes", (long) (double) minutes));
        }
    }

    @Override
    public void showPopupMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Ignores the menu item and asks the presenter to create a tracking log on demand.
     */
    public void onManualTriggerClick(MenuItem menuItem) {
        presenter.triggerTrackingLog();
    }
}
