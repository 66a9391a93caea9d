/*
 * Hosts the apps-instrument screen: it inflates its layout and sets up the toolbar through
 * ActivityHelper, passing true as the extra flag; the rest of its behavior lives in the layout's
 * views.
 */
package com.norlebex.drive.dashboard.shared.android.ui.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.norlebex.drive.dashboard.R;
import com.norlebex.drive.lib.helpers.ActivityHelper;

public class AppsInstrumentActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_instruments);

        ActivityHelper.setupToolbar(this, R.id.toolbar, true);
    }
}
