/*
 * Shows a driving alert card over the lock screen and wakes the display for it. onCreate sets
 * window flags so the activity turns the screen on and appears above the keyguard, adds a
 * LockScreenCardFragment carrying the alert title and text, and lets the unlock image button
 * finish the activity. Between onResume and onPause the keyguard is kept disabled through a
 * KeyguardLock taken from the system KeyguardManager.
 */
package com.renrorel.drive.android.modules.safety.activities;

import android.app.KeyguardManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.renrorel.drive.R;
import com.renrorel.drive.android.modules.cards.fragments.LockScreenCardFragment;

public class AlertActivity extends AppCompatActivity {

    // kept so that onPause re-enables the same lock that onResume disabled
    private KeyguardManager.KeyguardLock keyguardLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Together these three flags wake the display and let this window show over, and dismiss,
        // the lock screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        LockScreenCardFragment lockScreenCardFragment = LockScreenCardFragment.newInstance(
                    this,
                getString(R.string.eld_driving_alert_title),
                "ELD",
                getString(R.string.eld_driving_alert_text));
        // commit only schedules the add, so it runs after setContentView below has inflated the
        // lock_screen_card container.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.lock_screen_card, lockScreenCardFragment)
                .commit();

        setContentView(R.layout.activity_alert_screen);
        findViewById(R.id.img_button_unlock).setOnClickListener(v -> {
            finish();
        });
}

    @Override
    protected void onResume() {
        super.onResume();
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        keyguardLock = keyguardManager.newKeyguardLock("abc");
        // The keyguard stays disabled until onPause calls reenableKeyguard on this same lock.
        keyguardLock.disableKeyguard();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
    }
}
