/*
 * Hosts SettingsFragment and, while resumed, applies changes to the default shared preferences for
 * home mode and the default navigation application; the listener is added in onResume and removed
 * in onPause, so changes made while paused are not applied here.
 */
package com.norlebex.drive.dashboard.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.norlebex.drive.dashboard.R;
import com.norlebex.drive.dashboard.helpers.HomeHelper;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.lib.models.NavigationStrategy;

public class SettingsActivity extends AppCompatActivity {

    private SharedPreferences preferences;
    /**
     * Kept in a field because SharedPreferences holds change listeners only weakly, and an
     * otherwise unreferenced lambda could be collected.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        ActivityHelper.setupToolbar(this, R.id.statusBar, true);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        listener = (sharedPreferences, key) -> {
            if ("com.norlebex.drive.dashboard.helpers.HOME_MODE".equals(key)) {
                HomeHelper.setHomeActivityEnabledIfRequired(this);
            }
            else if ("preference_default_navigation_application".equals(key)) {
                // The navigation list's "Clear Default" entry stores an empty string, which is
                // passed on unchanged.
                NavigationStrategy.setDefault(this, sharedPreferences.getString(key, ""));
            }
        };

        getSupportFragmentManager().beginTransaction().replace(R.id.content, new SettingsFragment()).commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();

        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    protected void onPause() {
        super.onPause();

        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
