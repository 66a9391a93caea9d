/*
 * Shows the messaging preference screen by inflating the message_preferences XML resource into a
 * support-library preference fragment. It also declares a public preference key string.
 */
package com.norlebex.drive.messaging.settings;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.norlebex.drive.R;

public class SettingsFragment extends PreferenceFragmentCompat {
    public static final String READ_INCOMING_MESSAGES = "com.norlebex.drive.message.READ_INCOMING_MESSAGES";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.message_preferences);
    }
}
