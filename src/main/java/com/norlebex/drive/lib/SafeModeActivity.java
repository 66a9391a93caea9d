/*
 * Shows a SafeModeFragment dialog that cannot be cancelled and is retained across recreation, over
 * an activity titled with the app name.
 */
package com.norlebex.drive.lib;

import android.app.Activity;
import android.os.Bundle;

import com.norlebex.drive.R;
import com.norlebex.drive.lib.fragments.SafeModeFragment;

public class SafeModeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_name);
        // On recreation the fragment manager restores the dialog, so it is not shown a second
        // time.
        if (savedInstanceState != null) {
            return;
        }

        SafeModeFragment dialog = new SafeModeFragment();
        dialog.setRetainInstance(true);
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), "SafeMode");
    }
}
