/*
 * Puts a SettingsFragment into R.id.content under the toolbar, and maps the toolbar's up arrow to
 * back.
 */
package com.norlebex.drive.messaging.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norlebex.drive.R;
import com.norlebex.drive.lib.helpers.ActivityHelper;

/**
 * Hosts the messaging preferences (repeated beep, read incoming messages).
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        ActivityHelper.setupToolbar(this, R.id.statusBar, true);

        // replace runs on every create, so after recreation the fragment the manager restored is
        // swapped for a new one and only one shows. commitAllowingStateLoss does not throw if the
        // state was already saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, new SettingsFragment()).commitAllowingStateLoss();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Goes back rather than to a parent screen, so the user returns to whichever screen opened
        // the settings.
        onBackPressed();
        return true;
    }
}
