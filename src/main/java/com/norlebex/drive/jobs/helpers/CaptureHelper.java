/*
 * Writes captured state into local storage. Job step states and job state fields go to the job row
 * of the account's jobs database, while vehicle and user state fields go through the content
 * resolver. setStateFields splits one fields object into its job, vehicle and user parts.
 * setJobStepState merges one step's new state into the stored step JSON, and when that completes
 * the active step it moves the job to its next active step. Each write can carry an anchor, kept
 * in a temp anchor column beside the data.
 */
package com.norlebex.drive.jobs.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.norlebex.drive.jobs.datasync.JobsDatabase;
import com.norlebex.drive.lib.ContentUri;
import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.helpers.JsonHelper;
import com.norlebex.drive.lib.sqlite.Query;
import com.norlebex.drive.lib.sqlite.Sql;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CaptureHelper {
	private static final Logger log = LoggerFactory.getLogger(CaptureHelper.class);
	
	private CaptureHelper()
	{
		
	}

	/**
	 * Vehicle and user parts are always passed on, because those methods skip a missing part
	 * themselves; job fields need both a "job" part and a non-null job id.
	 */
	public static void setStateFields(Context context, Core360Account account, String anchor, String jobId, JSONObject fields) throws JSONException
	{
		JSONObject jobFields = fields.optJSONObject("job");
		if (jobFields != null && jobId != null)
			setJobStateFields(context, account, anchor, jobId, jobFields);
		setVehicleStateFields(context, account, anchor, fields);
		setUserStateFields(context, account, anchor, fields);
	}

	/**
	 * JSON errors while reading the stored row are only logged and leave the affected values null;
	 * errors while building the new state are thrown to the caller.
	 */
	public static void setJobStepState(Context context, Core360Account account, String anchor, String jobId, String stepId, String state) throws JSONException
	{
		log.trace("setStepState job=" + jobId + " step=" + stepId + " state=" + state);
		
		JobsDatabase jobs = (JobsDatabase) JobsDatabase.getFactory().create(context, account);
		JSONObject job = null;
		JSONObject step = null;
		String curStepId = null;
		
		// Get the stored job, its step state and the active step id
		Cursor c = jobs.query("job", Sql.equals("id", jobId), 
			new String[]{"jobJson", "jobStepJson", "activeStepId"}, null);
		try
		{
			if (c != null && c.moveToFirst()) {
				if (!c.isNull(0))
					job = new JSONObject(c.getString(0));
				if (!c.isNull(1))
					step = new JSONObject(c.getString(1));
				if (!c.isNull(2))
					curStepId = c.getString(2);
			}
		} catch (JSONException e) {
			RemoteLog.e(CaptureHelper.class.getName(), "Parsing JSON step", e);
		} finally {
			if (c != null)
				c.close();
		}
		
		// With no stored step state (no row, a null column or unparseable JSON), a fresh record is
		// started that is not yet complete.
		if (step == null) {
			log.warn("Job state for " + jobId + " does not exist - creating.");
			step = new JSONObject();
			step.put("id", jobId);
			step.put("isComplete", false);
		}

		ContentValues values = new ContentValues();
		
		// Add newly captured step state to this json
		boolean allStepsComplete = false;
		JSONArray steps = step.optJSONArray("steps");
		if (steps != null)
		{
			// Without the stored job definition, the stored steps are kept unchanged and
			// allStepsComplete stays false.
			if (job != null)
			{
				JSONArray jobSteps = job.getJSONArray("steps");
				
				// Example: stored steps A=complete and B with no state, job steps A, B, C, and a
				// capture of B=complete give A and B complete and C with a null state, so
				// allStepsComplete stays false.
				Map<String, String> capturedMap = new HashMap<String, String>();
				for (int i = 0; i < steps.length(); i++) {
					JSONObject s = steps.getJSONObject(i);
					String sId = s.getString("_id");
					String sState = JsonHelper.optString(s, "state");
					// Entries without a state are left out of the map, so they fall back to null
					// in the rebuild.
					if (sState != null)
						capturedMap.put(sId, sState);
				}
				
				// Set the newly captured step into capturedSteps
				capturedMap.put(stepId, state);
				
				// The array is rebuilt in the job's own step order; captured entries whose id is
				// not among the job's steps are dropped.
				steps = new JSONArray();
				step.put("steps", steps);
				allStepsComplete = true;
				
				for (int i = 0; i < jobSteps.length(); i++) {
					JSONObject s = jobSteps.getJSONObject(i);
					String sId = s.getString("_id");
					
					// Steps without a captured state default to null
					String sState = null;
					if (capturedMap.containsKey(sId))
						sState = capturedMap.get(sId);
					
					boolean sComplete = "complete".equals(sState);
					JSONObject tmpStep = new JSONObject();
					tmpStep.put("_id", sId);
					tmpStep.put("state", sState);
					tmpStep.put("isComplete", sComplete);
					steps.put(tmpStep);
					
					allStepsComplete &= sComplete;
				}
			}
		}
		else
		{
			steps = new JSONArray();
			step.put("steps", steps);
			if (job != null)
			{
				// Only this step is captured, so the job is complete only if it is the job's sole step.
				JSONArray jobSteps = job.getJSONArray("steps");
				// Example: job steps [A] with A=complete give true, while [A, B] give false; a job
				// with no steps gives true whenever the state is complete.
				allStepsComplete = "complete".equals(state);
				for (int i = 0; i < jobSteps.length(); i++)
					allStepsComplete &= stepId.equals(jobSteps.getJSONObject(i).getString("_id"));
			}
		}
		
		//Add step to jobsteps json in case of new step added
		
		JSONObject stepObj = JobHelper.getStepOrNull(step, stepId);
		// When the lookup finds no entry for stepId, the captured step is appended, with
		// isComplete derived from the state.
		if (stepObj == null) {
			JSONObject tmpStep = new JSONObject();
			tmpStep.put("_id", stepId);
			tmpStep.put("state", state);
			tmpStep.put("isComplete", "complete".equals(state));
			steps.put(tmpStep);
		}
		
		log.trace(steps.toString());

		// The active-step columns change only when the capture targets the stored active step; a
		// capture for any other step only updates the step JSON.
		if (curStepId != null && curStepId.equals(stepId))
		{
			if ("complete".equals(state))
			{
				// Completing the active step picks the next active step from the updated step
				// state, and the job is flagged complete only if every job step is complete.
				curStepId = JobHelper.getActiveStepIdFromState(job, step);

				log.trace("Set next step as active: " + curStepId);

				JobHelper.hideJobCard(context, jobId);

				if (allStepsComplete)
				{
					log.trace("Job is complete");
					step.put("isComplete", true);
				}

				JobHelper.setActiveStepValues(job, step, curStepId, values);
			}
			else
			{
				// Any other state on the active step is copied into activeStepState without moving
				// to another step.
				values.put("activeStepState", state);
			}
		}

		if (anchor != null)
			values.put("stateAnchorTemp", anchor);

		values.put("jobStepJson", step.toString());
		
		// The row is updated first, then the job's content URI is notified so registered observers
		// see the change.
		jobs.update("job", jobId, values);
		context.getContentResolver().notifyChange(ContentUri.getJobUri(account, jobId), null);
	}

	/**
	 * Each key under "user" is a user id, and its object is written as that user's stateFieldsJson
	 * through the content resolver; a missing "user" part does nothing.
	 */
	private static void setUserStateFields(Context context, Core360Account account, String anchor, JSONObject fields) throws JSONException {
		JSONObject all = fields.optJSONObject("user");
		if (all != null) {
			Iterator<String> keys = all.keys();
			while (keys.hasNext()) {
				String userId = keys.next();
				JSONObject data = all.getJSONObject(userId);
				if (data == null)
					continue;
				Uri uri = ContentUri.getUserStateFieldsUri(account, userId);
				ContentValues values = new ContentValues();

				if (anchor != null)
					values.put("stateFieldsAnchorTemp", anchor);

				values.put("stateFieldsJson", data.toString());
				context.getContentResolver().update(uri, values, null, null);
			}
		}
	}

	/**
	 * Works like the user case, keyed by vehicle id under "vehicle".
	 */
	private static void setVehicleStateFields(Context context, Core360Account account, String anchor, JSONObject fields) throws JSONException {
		JSONObject all = fields.optJSONObject("vehicle");
		if (all != null) {
			Iterator<String> keys = all.keys();
			while (keys.hasNext()) {
				String vehicleId = keys.next();
				JSONObject data = all.getJSONObject(vehicleId);
				if (data == null)
					continue;
				Uri uri = ContentUri.getVehicleStateFieldsUri(account, vehicleId);
				ContentValues values = new ContentValues();

				if (anchor != null)
					values.put("stateFieldsAnchorTemp", anchor);

				values.put("stateFieldsJson", data.toString());
				context.getContentResolver().update(uri, values, null, null);
			}
		}
	}
	
	/**
	 * Shallow merge in which incoming top-level keys overwrite stored ones: stored {a:1,b:2} with
	 * fields {b:3,c:4} becomes {a:1,b:3,c:4}.
	 */
	private static void setJobStateFields(Context context, Core360Account account, String anchor, 
		String jobId, JSONObject fields) throws JSONException
	{
		log.trace("setStateFields job=" + jobId + " " + fields);
		JSONObject jsonState = null;
	
		JobsDatabase jobs = (JobsDatabase) JobsDatabase.getFactory().create(context, account);
		
		// Only a row with stateFieldsSynced set is read, so a job without it, or with no row, gets
		// no write at all.
		Query.And where = Sql.and(Sql.equals("id", jobId), 
			Sql.isNotNull("stateFieldsSynced"));
		Cursor c = jobs.query("job", where, 
			new String[] { "jobStateFieldsJson" }, null);
		if (c != null)
		{
			try
			{
				if (c.moveToFirst()) {
					// A null stored column starts the merge from an empty object.
					if (!c.isNull(0))
						jsonState = new JSONObject(c.getString(0));
					else
						jsonState = new JSONObject();
				}
			}
			catch (JSONException e)
			{
				// On unparseable stored JSON, jsonState stays null, so the merge is abandoned and
				// nothing is written.
				RemoteLog.e(CaptureHelper.class.getName(), "Parsing JSON step", e);
			}
			finally
			{
				c.close();
			}
		}
		
		
		if (jsonState != null) {
			Iterator<String> keys = fields.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = fields.get(key);
				jsonState.put(key, value);
			}
			
			ContentValues values = new ContentValues();
			if (anchor != null)
				values.put("stateFieldsAnchorTemp", anchor);
			values.put("jobStateFieldsJson", jsonState.toString());
			jobs.update("job", jobId, values);
		}
		
	}
}
