package com.renrorel.drive.modules.system;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Helper class for defining information about applications, their status and their activities.
 */
public final class ContextApp {
	// may not be present, as this information may not exist
	private WeakReference<Activity> currentActivity;
	private String packageName;
	private boolean isCurrentApp;

	/**
	 * With no activity, the app still counts as current and the package name stays null.
	 */
	public ContextApp(final Activity activity) {
		if (activity == null) {
			this.currentActivity = null;
			packageName = null;
			this.isCurrentApp = true;
		} else {
			this.currentActivity = new WeakReference<Activity>(activity);
			// an activity is known, so assume it belongs to this app
			packageName = "com.renrorel.drive";
			this.isCurrentApp = true;
		}
	}

	/**
	 * Whether the package belongs to this app is decided once, here.
	 */
	public ContextApp(final String packageName) {
		this.packageName = packageName;
		this.isCurrentApp = isCurrentApp(packageName);
		this.currentActivity = null;
	}

	/**
	 * True for this app's own package and the dashboard package. A null name gives false.
	 */
	public static boolean isCurrentApp(final String packageName) {
		// check this app's package name or the dashboard package name
		return "com.norlebex.drive.dashboard".equals(packageName) || "com.renrorel.drive".equals(packageName);
	}

	/**
	 * @return true if this application or one of its own packages
	 */
	public boolean isCurrentApp() {
		return isCurrentApp;
	}

	public String getPackageName() {
		return packageName;
	}

	/**
	 * @return true if (currently) a known possible foreground application, like this app or the dashboard
	 */
	public boolean isAppForeground() {
		// Returns the same value as isCurrentApp. No actual foreground check is made.
		return isCurrentApp;
	}

	/**
	 * Retrieve class name of the current activity, if known.
	 *
	 * @return the activity class name or null
	 */
	public String getCurrentActivityName() {
		// The activity may have been garbage-collected, in which case this returns null, as when
		// no activity was given.
		return currentActivity != null && currentActivity.get() != null ? currentActivity.get().getClass().getName() : null;

	}

	/**
	 * Finish the current activity, if it is still present.
	 */
	public void finishActivity() {
		if (this.currentActivity != null && this.currentActivity.get() != null) {
			this.currentActivity.get().finish();
		}
	}


	@Override
	public boolean equals(final Object o) {
		// Equality and hash use the activity class name at call time, so the result changes once
		// the activity is collected.
		final String name = getCurrentActivityName();
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final ContextApp that = (ContextApp) o;

		if (packageName != null ? !packageName.equals(that.packageName) : that.packageName != null) {
			return false;
		}
		return name != null ? name.equals(that.getCurrentActivityName()) : that.getCurrentActivityName() == null;

	}

	@Override
	public int hashCode() {
		final String name = getCurrentActivityName();
		int result = packageName != null ? packageName.hashCode() : 0;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		return result;
	}

	/**
	 * True only for the two launcher package names listed.
	 */
	public boolean isLauncher() {
		return "com.sec.android.app.launcher".equals(packageName) || "com.google.android.launcher".equals(packageName);
	}

}
