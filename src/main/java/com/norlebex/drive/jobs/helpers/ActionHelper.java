package com.norlebex.drive.jobs.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.jobs.FormActivity;
import com.norlebex.drive.jobs.datasync.FormProvider;
import com.norlebex.drive.jobs.models.Action;
import com.norlebex.drive.jobs.models.Job;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.helpers.JsonHelper;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ActionHelper {
	/**
	 * Request code used with startActivityForResult for form launches.
	 */
	public static final int REQUEST_FORM = 31826;
	public static final String TAG = "action";
	private static final Logger log = LoggerFactory.getLogger(ActionHelper.class);
	
	private ActionHelper()
	{
	}
	
	public static Action[] getManualActions(Job job)
	{
		// A null job or null action list gives an empty array rather than null.
		if (job == null || job.actions == null)
			return new Action[0];
		
		List<Action> l = new ArrayList<Action>();
		for (Action action : job.actions) {
			// An action with no triggers list counts as manual, so it is offered together with
			// those explicitly marked "manual".
			if (action.triggers == null || action.triggers.contains("manual"))
				l.add(action);
		}
		return l.toArray(new Action[l.size()]);
	}
	
	/**
	 * Performs the default (first) action of a job. For form actions this
	 * always returns false because the result isn't known until the form
	 * is submitted.
	 * @return true if the job has no actions or the action was handled
	 * silently, else false
	 */
	public static boolean performDefaultAction(Context context, Core360Account account, Job job)
	{
		// Only the first action is the default; a job with no actions counts as handled.
		if (job.actions != null && job.actions.length != 0)
			return perform(context, account, job, job.actions[0]);
		else
			return true;
	}
	
	/**
	 * Perform a step's action. If the form field is null this action is run
	 * silently, otherwise the form is launched.
	 * @param job The job whose active step the action belongs to
	 * @param action The action to perform
	 * @return {@code true} if the action was handled, else {@code false}
	 * if a form was launched or could not be launched.
	 */
	public static boolean perform(Context context, Core360Account account, 
			Job job, Action action)
	{
		if (action.form == null) {
			return performSilentAction(context, account, job, action);
		} else {
			return performFormAction(context, account, job, action);
		}
	}

	/**
	 * Perform a silent action (an action with no form)
	 */
	private static boolean performSilentAction(Context context, Core360Account account, Job job, Action action)
	{
		log.info("performSilentAction");
		Assignment currentAssignment = LegacyApplication.getAppComponent(context).assignmentModel().getAssignment(account);
		try {
			JSONObject capture = new JSONObject();
			capture.put("captureType", "jobStep");
			capture.put("jobId", job._id);
			capture.put("stepId", job.activeStepId);
			capture.put("actionId", action._id);
			// An action without its own state marks the step complete.
			capture.put("setStepState", (action.state != null) ? action.state : "complete");
			capture.put("vehicleId", job.vehicleId);
			capture.put("primaryVehicleId", currentAssignment.primaryVehicleId);
			capture.put("trailerIds", JsonHelper.toJsonArray(currentAssignment.trailerIds));
			capture.put("userIds", JsonHelper.toJsonArray(LegacyApplication.getAppComponent(context).driverModel().getDriverIds(account)));
			FormProvider.createCapture(context, account, job.vehicleId, capture);
			// The capture is stored before syncing so that this sync includes it.
			FormProvider.syncCaptures(context);
		} catch (JSONException e) {
			RemoteLog.e(ActionHelper.TAG, "Parsing JSON capture", e);
		}
		// Returns true even when building the capture failed; the JSONException is only logged.
		return true;
	}

	/**
	 * Perform a form action (an action that has a form)
	 */
	private static boolean performFormAction(Context context, Core360Account account, Job job, Action action)
	{
		log.info("performFormAction " + action.form);
		
		// With no account, nothing is launched and false is returned, the same value as for a
		// launched form.
		if (account == null)
			return false;
		
		Intent i = new Intent(context, FormActivity.class);

		// Only an Activity can receive a result. Any other context must add FLAG_ACTIVITY_NEW_TASK
		// to start an activity.
		boolean startForResult = (context instanceof Activity);
		if (!startForResult)
		{
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		
		Uri uri = Uri.parse(action.form);
		i.setData(uri);
		i.putExtra("accountId", account.getId());
		i.putExtra("jobId", job._id);
		i.putExtra("stepId", job.activeStepId);
		i.putExtra("actionId", action._id);
		
		if (startForResult)
		{
			((Activity)context).startActivityForResult(i, ActionHelper.REQUEST_FORM);
		}
		else
		{
			context.startActivity(i);
		}
		
		// Always false, because the outcome is known only once the form is submitted. With an
		// Activity, the result comes back under REQUEST_FORM; from any other context, no result is
		// delivered.
		return false;
	}
}
