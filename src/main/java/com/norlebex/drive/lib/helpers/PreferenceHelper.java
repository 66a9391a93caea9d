/*
 * Makes a ListPreference show the label of its selected entry as its summary. The summary is set
 * once at setup and updated on each change; an entry labelled CLEAR_DEFAULT is shown as
 * CLICK_TO_SET_DEFAULT instead.
 */
package com.norlebex.drive.lib.helpers;

import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.text.TextUtils;

public class PreferenceHelper {
    public static final String CLEAR_DEFAULT = "Clear Default";
    public static final String CLICK_TO_SET_DEFAULT = "Click To Set Default";

    private PreferenceHelper() {
    }

    public static void autoSetSummary(ListPreference listPreference) {
        // A preference with no stored value is set to its first entry, so the summary is never
        // blank while entries exist.
        if (listPreference.getValue() == null && listPreference.getEntryValues().length > 0) {
            listPreference.setValueIndex(0);
        }
        listPreference.setSummary(getEntry(listPreference));

        listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                ListPreference pref = (ListPreference) preference;
                preference.setSummary(getEntry(pref, (CharSequence) newValue));
                // Returning true lets the new value be saved; the summary is set before the
                // preference stores it, which is why the label is looked up from newValue and not
                // from getEntry().
                return true;
            }
        });
    }

    private static String getEntry(ListPreference listPreference) {
        return (listPreference != null && listPreference.getEntry() != null) ? listPreference.getEntry().toString() : "";
    }

    /**
     * Scans entryValues and entries in parallel up to the shorter length; TextUtils.equals accepts
     * nulls. Example: values ["a","b"], entries ["Clear Default","Fleet"], newValue "a" gives
     * "Click To Set Default"; no match gives "".
     */
    private static String getEntry(ListPreference listPreference, CharSequence newValue) {
        if (listPreference == null) {
            return "";
        }
        CharSequence[] entryValues = listPreference.getEntryValues();
        CharSequence[] entries = listPreference.getEntries();
        if (entryValues == null || entries == null) {
            return "";
        }
        for (int i = 0; i < entryValues.length && i < entries.length; i++) {
            if (TextUtils.equals(entryValues[i], newValue)) {
                if (entries[i].toString().equals(CLEAR_DEFAULT)) {
                    return CLICK_TO_SET_DEFAULT;
                }
                return entries[i].toString();
            }
        }
        return "";
    }
}
