/*
 * String constants for other app components, given as fully qualified class names, package names
 * and an intent action, plus the int ids of dashboard cards. Because the classes are named as
 * strings, code can refer to them, for example through an explicit component, without importing
 * them.
 */
package com.norlebex.drive.lib;

public final class DashboardConstants {
	private DashboardConstants() {
	}

	/**
	 * Class-name strings must match the target classes exactly. Nothing checks them at compile
	 * time, so renaming a class without updating its string breaks the reference only at run time.
	 */
	public static final String ACTIVITY_DASHBOARD = "com.norlebex.drive.dashboard.DashboardActivity";
	public static final String ACTIVITY_AUTHENTICATOR = "com.norlebex.drive.account.AuthenticatorActivity";

	public static final String ACTION_TEMPORARY_CONNECTION = "com.norlebex.drive.ACTION_TEMPORARY_CONNECTION";

	public static final String ACTIVITY_SIGN_IN = "com.norlebex.drive.dashboard.SignInUserActivity";
	public static final String ACTIVITY_SEARCH_VEHICLE = "com.norlebex.drive.dashboard.SearchVehicleActivity";
	public static final String ACTIVITY_CHANGE_VEHICLE="com.norlebex.drive.dashboard.ChangeVehicleActivity";
	public static final String ACTIVITY_ELD_DASHBOARD = "com.norlebex.drive.dashboard.eld.android.ui.EldDashboardActivity";
	public static final String ACTIVITY_ELD_SIGN_IN = "com.renrorel.drive.android.modules.eld.activities.EldSignInActivity";
	public static final String ACTIVITY_SIGN_OUT = "com.renrorel.drive.android.modules.system.SignOutUserActivity";

	public static final String ACTIVITY_INSPECTION = "com.renrorel.drive.android.modules.dvir.activities.InspectionActivity";
	public static final String ACTIVITY_INSPECTION_HISTORY = "com.renrorel.drive.android.modules.dvir.activities.InspectionHistoryActivity";

	/**
	 * The two package constants hold different package prefixes and cannot be used in place of
	 * each other.
	 */
	public static final String PACKAGE_DRIVE_NAME = "com.norlebex.drive";
	public static final String PACKAGE_DRIVE = "com.renrorel.drive";
	public static final String PACKAGE_DASHBOARD = "com.norlebex.drive.dashboard";

	/**
	 * Service class names, kept as strings like the activity names above.
	 */
	public static final String CLASS_TELEMATIC_SERVICE = "com.norlebex.drive.telematicservice.TelematicService";
	public static final String CLASS_CARD_SERVICE = "com.norlebex.drive.dashboard.card.CardService";

	//
	// CARD IDs
	//

	public static final int CARD_ID_NETWORK_WARNING = 8473634;
	/**
	 * The card ids are distinct values; a new card should get an id that none of these already
	 * uses.
	 */
	public static final int CARD_ID_ASSIGNMENT_WARNING = 4565;
	public static final int CARD_ID_ASSIGNMENT_AUTOCHANGED = 14566;
	public static final int CARD_ID_GPS_WARNING = 934201;
}
