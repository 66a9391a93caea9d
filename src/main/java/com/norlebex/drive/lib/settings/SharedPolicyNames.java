package com.norlebex.drive.lib.settings;

@SuppressWarnings("WeakerAccess")
public final class SharedPolicyNames {
    public static final String PREFERENCE_NAVIGATION_MODE = "preference_default_navigation_application";
    public static final String PREFERENCE_DRIVING_ALERT = "show_unidentified_driving_alert";
    public static final String CONFIG_LOCK_DOWN = "com.renrorel.drive.policy.LOCK_DOWN";
    public static final String CONFIG_UNIDENTIFIED_DRIVING_ALERT = "com.renrorel.drive.policy.UNIDENTIFIED_DRIVING_ALERT";
    public static final String PREFERENCE_NOTIFICATION_ACCESS = "preference_notification_listener";
    /**
     * Navigation default mode
     */
    public static final String POLICY_DEFAULT_NAVIGATION = SharedPolicyNames.POLICY_PREFIX + "NAVIGATION";
    /**
     * Policy to lock out touchscreen actions on the dashboard instruments.
     */
    public static final String POLICY_LOCK_DASHBOARD_INSTRUMENTS = SharedPolicyNames.POLICY_PREFIX + "LOCK_DASHBOARD_INSTRUMENTS";
    /**
     * POLICY_PREFIX is a compile-time constant, so the fields above that use it are constants too,
     * e.g. POLICY_DEFAULT_NAVIGATION is "com.norlebex.drive.policy.NAVIGATION" even though it is
     * declared first.
     */
    private static final String POLICY_PREFIX = "com.norlebex.drive.policy.";

    private SharedPolicyNames() {
    }
}
