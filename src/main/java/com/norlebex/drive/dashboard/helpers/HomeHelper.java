/*
 * Decides whether the app should act as the HOME screen, and turns the HomeActivity component on
 * or off to match. The mode comes from account policy first, then a shared preference, then a
 * signed-in default. homeButtonModeCheck tests that mode against the drivers, the assignment's
 * vehicles, the IsMoving telematic value or a count of active jobs.
 * setHomeActivityEnabledIfRequired applies the result through PackageManager, and selectActiveJobs
 * builds the job filter used by the jobs mode.
 */
package com.norlebex.drive.dashboard.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.format.DateUtils;

import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.dashboard.HomeActivity;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.lib.ContentUri;
import com.norlebex.drive.lib.helpers.CursorHelper;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.helpers.TelematicDataHelper;
import com.norlebex.drive.lib.models.TelematicData;
import com.norlebex.drive.lib.settings.Policy;
import com.norlebex.drive.lib.sqlite.BuiltQuery;
import com.norlebex.drive.lib.sqlite.Query;
import com.norlebex.drive.lib.sqlite.Sql;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HomeHelper {
	
	private static final Logger log = LoggerFactory.getLogger(HomeHelper.class);
	
	/**
	 * Key for the fallback mode string, kept in the preferences file named after the package.
	 */
	public static final String PREFERENCES_HOME_MODE = "com.norlebex.drive.dashboard.helpers.HOME_MODE";

    private static final String MODE_ALWAYS = "always";
    private static final String MODE_NEVER = "never";
	private static final String MODE_SIGNED_IN = "signed-in";
	private static final String MODE_VEHICLE_ATTACHED = "vehicle";
	private static final String MODE_VEHICLE_MOVING = "moving";
	private static final String MODE_JOBS = "jobs";
	
	private HomeHelper() {}
	
	/**
	 * Enables or disables the HomeActivity depending on whether the HOME button should be captured.
	 * @param context Android application context
	 */
	public static void setHomeActivityEnabledIfRequired(Context context) {
		PackageManager pm = context.getPackageManager();
		// The current state is read first so that setComponentEnabledSetting is only called on a
		// change; the DEFAULT state matches neither test, so either branch writes an explicit
		// state.
		int componentEnabledSetting = pm.getComponentEnabledSetting(new ComponentName(context, HomeActivity.class));
        boolean shouldCaptureHome = shouldCaptureHomeButton(context);
		if (shouldCaptureHome) {

			if (componentEnabledSetting != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
				log.info("enable HOME button capture");
				pm.setComponentEnabledSetting(new ComponentName(context, HomeActivity.class), 
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 
						PackageManager.DONT_KILL_APP);
			}
		} else {

			if (componentEnabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
				log.info("disable HOME button capture");
				pm.setComponentEnabledSetting(new ComponentName(context, HomeActivity.class), 
						PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 
						PackageManager.DONT_KILL_APP);
			}
		}
	}
	
	public static boolean shouldCaptureHomeButton(Context context) {
		Core360Account account = LegacyApplication.getAppComponent(
				context).accountModel().getCurrentAccountLegacy();
		// The account and its assignment both come from the app component; if either is null, the
		// overload below returns false.
		return shouldCaptureHomeButton(context, account, LegacyApplication.getAppComponent(context)
				.assignmentModel().getAssignment(account));
	}
	
	public static String getModeType(Context context, Core360Account account) {

		// The policy value wins; an empty string is treated like a missing one and falls through
		// to the preference.
		String mode = Policy.getPolicy(context, account, "com.norlebex.drive.policy.HOME_MODE");

		if (mode == null || mode.isEmpty()) {
			// MODE_MULTI_PROCESS makes this read pick up values written by the app's other
			// processes.
			SharedPreferences prefs = context.getSharedPreferences(context.getPackageName()+"_preferences", Context.MODE_MULTI_PROCESS);
			mode = prefs.getString(PREFERENCES_HOME_MODE,null);
		}
		
		if (mode == null || mode.isEmpty()) {
			log.warn("HOME mode not set " + context );
			// With neither source set, the mode becomes signed-in, so this method never returns
			// null.
			mode = MODE_SIGNED_IN;
		}
		
		return mode;
	}
	
	public static boolean shouldCaptureHomeButton(Context context,
			Core360Account account, Assignment assignment) {
    	
    	boolean shouldCaptureHome = false;
    					
		if (account == null || assignment == null) {
			return false;
		}
		
		String mode = getModeType(context, account);
		if (mode == null) {
			return false;
		}

		shouldCaptureHome = homeButtonModeCheck(context, account, assignment, mode);

		return shouldCaptureHome;
	}

	protected static boolean homeButtonModeCheck(Context context, Core360Account account, Assignment assignment, String mode) {
		if (MODE_ALWAYS.equals(mode)) {
			
			log.trace("HOME Mode " + mode);
			return true;
			
		} else if (MODE_NEVER.equals(mode)) {
            log.trace("HOME Mode " + mode);
            return false;

		} else if (MODE_SIGNED_IN.equals(mode)) {
			
			// Signed-in means at least one driver is present; the account and assignment are not
			// consulted.
			boolean signedIn = (LegacyApplication.getAppComponent(context).driverModel().getDrivers().size() > 0);
			log.trace("HOME Mode " + mode + ", signed in " + signedIn);
			return signedIn;
			
		}

        if (account == null) {

            return false;
		} else if (MODE_VEHICLE_ATTACHED.equals(mode)) {
			
			log.info("HOME Mode " + mode + ", vehicleId " + assignment.primaryVehicleId);
			// Attached only means that the assignment has a primary vehicle.
			return (assignment.primaryVehicleId != null);
			
		} else if (MODE_VEHICLE_MOVING.equals(mode)) {
			
			if (assignment.primaryVehicleId == null) {
				return false;
			}
			TelematicData data = TelematicDataHelper.getTelematicData(context, 
					account, 
					assignment.primaryVehicleId, 
					"IsMoving");
			
			if (data == null) {
				return false;
			}
			
			
			// Uses the IsMoving value of the primary vehicle; when no record exists, the method
			// has already returned false above.
			boolean isMoving = data.getBoolean(false);
			log.info("HOME Mode " + mode + ", moving " + isMoving);
			return isMoving;
			
		} else if (MODE_JOBS.equals(mode)) {
			
			if (assignment.primaryVehicleId == null) {
				return false;
			}
			
		    // The primary vehicle only gates this mode; the query itself matches jobs on every
		    // vehicle id of the assignment.
		    BuiltQuery jobQuery = HomeHelper.selectActiveJobs(assignment).build();
			
		    // Only the id column is projected, because just the row count matters.
		    int activeJobs = CursorHelper.count(context.getContentResolver().query(
		    		ContentUri.getJobUri(account), 
		    		new String[] { "id" }, 
		    		jobQuery.query(), 
		    		jobQuery.queryArgs(), 
		    		null));

			log.info("HOME Mode " + mode + ", active jobs " + activeJobs);
			return (activeJobs > 0);
			
		} else {
			
			log.info("HOME Mode " + mode);
			// Any unrecognised mode string captures HOME.
			return true;
			
		}
	}
	
	public static Query selectActiveJobs(Assignment assignment) {

		// The cut-off is one minute past the current UTC time, so runs due to auto-release within
		// the next minute already count.
		long now = DateHelper.getUtcTime(new Date()) + DateUtils.MINUTE_IN_MILLIS;

		// A job is active when it is on one of the assignment's vehicles, has an active step, and
		// is neither complete nor deleted. It must also have no run, a released run, or a run with
		// an auto-release time other than -1 that is earlier than the cut-off.
		return Sql.and(
				Sql.in("vehicleId", assignment.allVehicleIds()),
				Sql.isNotNull("activeStepId"),
				Sql.notEquals("isComplete", 1L, 0L),
				Sql.notEquals("isDeleted", 1L, 0L),
				Sql.or(Sql.isNull("run_id"), 
						Sql.equals("run_isReleased", 1L),
						Sql.and(Sql.notEquals("run_whenToAutoRelease", -1L),
								Sql.lessThan("run_whenToAutoRelease", now))));
	}
}
