/*
 * Hosts the diagnostic log screen. onCreate calls the base activity first, inflates the diagnostic
 * logs layout and sets up the toolbar through ActivityHelper.
 */
package com.renrorel.drive.android.modules.telematics;

import android.os.Bundle;

import com.renrorel.drive.R;
import com.norlebex.drive.lib.HasAccountActivity;
import com.norlebex.drive.lib.helpers.ActivityHelper;

public class DiagnosticLogsActivity extends HasAccountActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_diagnostic_logs);

        // Uses the status bar id from the library's R class rather than this module's R.
        ActivityHelper.setupToolbar(this, com.norlebex.drive.R.id.statusBar, true);
    }
}
