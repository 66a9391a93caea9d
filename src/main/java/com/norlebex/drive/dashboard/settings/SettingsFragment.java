/*
 * Builds the settings screen from an XML preference resource. It fills the navigation application
 * list with sorted navigation packages plus a clearing entry and selects the current home mode and
 * default navigation application. While resumed, a policy listener watches the navigation and
 * unidentified driving alert policies and locks or unlocks the matching preferences. Values chosen
 * here are applied by the shared preference listener in SettingsActivity.
 */
package com.norlebex.drive.dashboard.settings;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.TwoStatePreference;

import com.renrorel.drive.android.DriveApplication;
import com.norlebex.drive.dashboard.R;
import com.norlebex.drive.dashboard.helpers.HomeHelper;
import com.norlebex.drive.dashboard.services.NotificationCardListenerService;
import com.norlebex.drive.lib.helpers.ArrayHelper;
import com.norlebex.drive.lib.helpers.PreferenceHelper;
import com.norlebex.drive.lib.models.NavigationPackageDetail;
import com.norlebex.drive.lib.models.NavigationStrategy;
import com.norlebex.drive.lib.settings.Policy;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsFragment extends PreferenceFragmentCompat {

    private static final Logger log = LoggerFactory.getLogger(SettingsFragment.class);

    private AccountModel accountModel;
    private ListPreference preferenceNavigationApplication;
    private TwoStatePreference preferenceDrivingAlert;
    private Policy.PolicyChangeListenerImpl policyChangeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Must be set before super.onCreate, because PreferenceFragmentCompat.onCreate calls
        // onCreatePreferences, which reads the current account through accountModel.
        accountModel = DriveApplication.getAppComponent(this).accountModel();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        addPreferencesFromResource(R.xml.preferences);

        Core360Account mainAccount = accountModel.getCurrentAccountLegacy();

        preferenceNavigationApplication = (ListPreference) findPreference("preference_default_navigation_application");
        preferenceDrivingAlert = (TwoStatePreference) findPreference("show_unidentified_driving_alert");

        // Setup preferences
        Set<NavigationPackageDetail> detailList = NavigationStrategy.listNavigationPackageDetail(getActivity());
        NavigationPackageDetail [] navigationPackageDetailArray = new NavigationPackageDetail [detailList.size()];

        detailList.toArray(navigationPackageDetailArray);
        // Sorting uses the natural order of NavigationPackageDetail, and both arrays follow that
        // order.
        Arrays.sort(navigationPackageDetailArray);

        // One extra slot holds the clearing entry; two packages give arrays of length 3 with
        // "Clear Default" at index 2 and an empty value.
        String entries [] = new String [detailList.size() + 1];
        String values [] = new String [detailList.size() + 1];
        int i = 0;

        for (NavigationPackageDetail detail : navigationPackageDetailArray) {
            entries[i] = detail.name;
            values[i] = detail.getKey();
            i++;
        }

        entries[i] = "Clear Default";
        values[i] = "";

        preferenceNavigationApplication.setEntries(entries);
        preferenceNavigationApplication.setEntryValues(values);

        // Setup policies to listen
        Set<String> policies = new HashSet<>(2);
        policies.add("com.norlebex.drive.policy.NAVIGATION");
        policies.add("com.renrorel.drive.policy.UNIDENTIFIED_DRIVING_ALERT");

        // Reports changes only for these two policy keys, and only after register is called in
        // onResume.
        policyChangeListener = new Policy.PolicyChangeListenerImpl(getActivity(), mainAccount, policies) {
            @Override
            public void onChange(String policy, String value) {
                processPolicyChanged(policy, value);
            }
        };

        // Setup home mode preference
        ListPreference homePreference = (ListPreference) findPreference("com.norlebex.drive.dashboard.helpers.HOME_MODE");
        homePreference.setValue(HomeHelper.getModeType(getActivity(), mainAccount));

        PreferenceHelper.autoSetSummary(homePreference);
        PreferenceHelper.autoSetSummary(preferenceNavigationApplication);

        loadDefaultNavigationStrategy();
        notificationPreference();
    }

    @TargetApi(18)
    private void notificationPreference(){
        // Below API 18 the preference keeps the state set in the XML.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
            return;
        }

        Preference notificationPreference = findPreference("preference_notification_listener");

        if(notificationPreference != null){
            try {
                notificationPreference.setEnabled(NotificationCardListenerService.isAvailable(getActivity()));
            }
            catch (NoClassDefFoundError e){
                log.info(e.getMessage());
                notificationPreference.setEnabled(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        policyChangeListener.register();
    }

    @Override
    public void onPause() {
        super.onPause();
        policyChangeListener.unregister();
    }

    /**
     * Returns the position of the first value equal to item, or -1 when none matches; item's
     * String equals is used, so only String elements can match.
     */
    public static int getIndexOfItemInArray(CharSequence[] array, String item) {
        List<CharSequence> list = ArrayHelper.arrayToList(array);

        int index = list.indexOf(item);

        list.clear();

        return index;
    }

    private void processPolicyChanged(String policyKey, String value) {
        log.trace("Policy {} changed with value {}", policyKey, value);

        if (policyKey.equals("com.norlebex.drive.policy.NAVIGATION")) {
            setNavigationStrategyPolicy(value);
        }
        else if (policyKey.equals("com.renrorel.drive.policy.UNIDENTIFIED_DRIVING_ALERT")) {
            // A non-null value forces the alert on and stops the user changing it; a null value
            // unlocks it but leaves the checked state as it was.
            if (value != null) {
                preferenceDrivingAlert.setEnabled(false);
                preferenceDrivingAlert.setChecked(true);
            }
            else {
                preferenceDrivingAlert.setEnabled(true);
            }
        }
    }

    private void loadDefaultNavigationStrategy() {

        Core360Account mainAccount = accountModel.getCurrentAccountLegacy();

        NavigationPackageDetail detail = NavigationStrategy.getDefault(getActivity(), mainAccount);

        if (detail != null) {
            preferenceNavigationApplication.setSummary(detail.name);

            int index = getIndexOfItemInArray(preferenceNavigationApplication.getEntryValues(), detail.getKey());

            // A default that is not in the list (e.g. an uninstalled app) keeps only its summary.
            if (index >= 0) {
                preferenceNavigationApplication.setValueIndex(index);
            }
        }
        else {

            // Without a default no entry is selected, and the summary prompts the user instead.
            preferenceNavigationApplication.setSummary("Click To Set Default");
        }
    }

    private void setNavigationStrategyPolicy(String value) {
        NavigationPackageDetail detail = NavigationPackageDetail.create(getActivity(), value);

        if (detail != null) {

            // Disabling the list keeps the user from overriding the package the policy names.
            preferenceNavigationApplication.setEnabled(false);
            preferenceNavigationApplication.setSummary(detail.name + " (set by policy)");
            int index = getIndexOfItemInArray(preferenceNavigationApplication.getEntryValues(), detail.getKey());

            // A policy package missing from the list selects the first sorted entry instead of
            // failing on -1.
            if (index < 0) {
                index = 0;
            }

            // setValueIndex stores the value in the preferences, so while SettingsActivity is
            // resumed its listener passes it to NavigationStrategy.setDefault.
            preferenceNavigationApplication.setValueIndex(index);
        }
        else {

            // When the policy names no usable package, the list unlocks and falls back to the
            // user's own default.
            preferenceNavigationApplication.setEnabled(true);
            loadDefaultNavigationStrategy();
        }
    }
}
