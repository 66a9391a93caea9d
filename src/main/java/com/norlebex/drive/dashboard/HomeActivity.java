/*
 * Runs as a short-lived activity: on creation it asks the lock-down model whether lock-down is on,
 * starts either the lock-down screen or the dashboard, and finishes itself.
 */
package com.norlebex.drive.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renrorel.drive.android.modules.safety.activities.LockDownActivity;
import com.renrorel.drive.modules.safety.models.LockDownModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives HOME presses and passes each on to the lock-down screen or the dashboard.
 */
public class HomeActivity extends Activity {
    private static final Logger  log               = LoggerFactory.getLogger(HomeActivity.class);
    private              LockDownModel lockDownModel;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.info("HOME button captured");
        // The cast requires the application to be a DashboardApplication; the model comes from its
        // app component.
        lockDownModel = ((DashboardApplication) getApplication()).getOrCreateAppComponent().lockDownModel();
        showLockScreen(lockDownModel.isLockDownEnabled());
    }

    private void showLockScreen(boolean isLocked) {
        try {
            if(isLocked) {
                // do not show the locked down screen if a whitelisted app is in the foreground
                if(! lockDownModel.isWhiteListedAppInForeground()) {
                    Intent i = new Intent(this, LockDownActivity.class);
                    i.setAction(Intent.ACTION_MAIN);
                    startActivity(i);
                }
                else {
                    log.info("showLockScreen: locked down but whitelisted app in foreground - do nothing");
                }
            }
            else {
                Intent i = new Intent(this, DashboardActivity.class);
                i.setAction(Intent.ACTION_MAIN);
                startActivity(i);
            }
        }
        finally {
            // Runs even if startActivity throws, so this activity never stays on screen; in the
            // whitelisted case finishing is the only effect.
            finish();
        }
    }
}
