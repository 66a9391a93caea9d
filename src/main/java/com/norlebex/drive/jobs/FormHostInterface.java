/*
 * Acts as the JavaScript bridge for a form page. The constructor reads one job row from the
 * account's jobs database and settles which job, step and action the form is bound to. getData
 * hands that context to the page, together with vehicles and users and their stored state fields.
 * callback takes the page's captures back and stamps them with job, assignment, user and form
 * details. It then sends them through a redirect PendingIntent from the launching intent, or
 * stores and syncs them through FormProvider. Job, step and action are a snapshot fixed at
 * construction, while account, assignment and driver ids are looked up again on every call.
 */
package com.norlebex.drive.jobs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.jobs.datasync.FormProvider;
import com.norlebex.drive.jobs.datasync.JobsDatabase;
import com.norlebex.drive.jobs.helpers.JobHelper;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.lib.ContentUri;
import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.helpers.ArrayHelper;
import com.norlebex.drive.lib.helpers.JsonHelper;
import com.norlebex.drive.lib.sqlite.BuiltQuery;
import com.norlebex.drive.lib.sqlite.Sql;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.user.Core360User;
import com.norlebex.drive.modules.user.DriverModel;
import com.norlebex.drive.modules.user.UserModel;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormHostInterface {

	private static final Logger log = LoggerFactory.getLogger(FormHostInterface.class);

	/**
	 * Result code set on the activity whenever the form closes, whether it was dismissed with an
	 * empty callback or finished after captures were sent.
	 */
	public static final int RESULT_CLOSED = 1;

	private final FormActivity context;
	private final String form;

	/**
	 * Job JSON with a stateFields member merged in; null when no jobId was given, no row matched,
	 * or the job column was null.
	 */
	private final JSONObject job;
	/**
	 * Step chosen from the job, carrying the state copied from the jobStepJson column; null when
	 * no step was found.
	 */
	private final JSONObject step;
	private final JSONObject action;

	/**
	 * stepId and actionId hold the ids of the step and action actually chosen, which can differ
	 * from the ones passed in; all three are null when no job row was read.
	 */
	private final String jobId;
	private final String stepId;
	private final String actionId;
	private final AssignmentModel assignmentModel;
	private final AccountModel accountModel;
	private final UserModel userModel;
	private final DriverModel driverModel;

    private final VehicleModel vehicleModel;


    /**
     * Column read from the vehicle and user state-fields providers by getStateFields.
     */
    public static final String COLUMN_NAME_STATE_FIELDS_JSON = "stateFieldsJson";

	/**
	 * Default captureType stamped onto job-step captures when the page set none.
	 */
	public static final String CAPTURE_TYPE_JOB_STEP = "jobStep";

	/**
	 * Every final field is assigned on both paths: the models up front, then job, step, action and
	 * ids either from the job row or as null in the else branch.
	 */
	public FormHostInterface(FormActivity context,Core360Account account, final String jobId, String stepId, String actionId, String form) {
        final VehicleModel vehicleModel = LegacyApplication.getAppComponent(context).vehicleModel();
		final AssignmentModel assignmentModel = LegacyApplication.getAppComponent(context).assignmentModel();
		final AccountModel accountModel = LegacyApplication.getAppComponent(context).accountModel();
		final UserModel userModel = LegacyApplication.getAppComponent(context).userModel();
        final DriverModel driverModel = LegacyApplication.getAppComponent(context).driverModel();
        this.vehicleModel = vehicleModel;
        this.assignmentModel = assignmentModel;
        this.accountModel = accountModel;
        this.userModel = userModel;
        this.driverModel = driverModel;
        this.context = context;
		this.form = form;

		Cursor cursor = null;
		// Without a jobId no query runs, the cursor stays null and the form gets no job context.
		if (jobId != null) {
			String[] projection = new String[3];
			projection[0] = "jobJson";
			projection[1] = "jobStepJson";
			projection[2] = "jobStateFieldsJson";
			// Column 0 is the job itself, column 1 per-step data holding state, column 2 the job's
			// state fields; only the first matching row is used.
			cursor = ((JobsDatabase)JobsDatabase.getFactory().create(context, account)).query("job", Sql.equals("id", jobId), projection, null);
		}

		if (cursor != null && cursor.moveToFirst()) {
			JSONObject newJob = null;
			JSONObject newStep = null;
			JSONObject newAction = null;
			String newStepId = stepId;
			try {
				newJob = cursor.isNull(0) ? null : new JSONObject(cursor.getString(0));
				JSONObject foundStep = JobHelper.getStepOrFirst(newJob, stepId);
				if (foundStep != null) {
					JSONObject jsonObject = foundStep;
					newStep = jsonObject;
					// The id of the step found replaces the requested one, so later captures carry
					// the id of the step the form actually shows.
					newStepId = jsonObject.getString("_id");
					JSONArray actions = jsonObject.getJSONArray("actions");

					// Without a match the last action is kept
					for (int i = 0; i < actions.length(); i++) {
						JSONObject jsonObject1 = actions.getJSONObject(i);
						jsonObject = jsonObject1;
						newAction = jsonObject1;
						// A null actionId matches the first action. Example: with actions a1,a2,
						// actionId a2 picks a2; actionId null picks a1 and actionId becomes a1.
						if (actionId == null || actionId.equals(jsonObject1.getString("_id"))) {
							actionId = jsonObject.getString("_id");
							break;
						}
					}

					// The second column is searched with the step id actually chosen; only its
					// state value is copied into the step, nothing else from that entry.
					JSONObject newJobStep = cursor.isNull(1) ? null : new JSONObject(cursor.getString(1));
					JSONObject stepAddonAndStateData = null;

					if (newJobStep != null) {
						stepAddonAndStateData = JobHelper.getStepOrFirst(newJobStep, newStepId);
					}
					if (stepAddonAndStateData != null) {
						newStep.put("state", JsonHelper.optString(stepAddonAndStateData, "state"));
					}
				}
				else {
					// A missing step leaves step and action null even though the job itself is
					// kept.
					newStep = null;
					newAction = null;
				}

				if (newJob != null) {
					// State fields are attached even when no step was found; a null column leaves
					// no stateFields key, since org.json drops a key put with null.
					JSONObject newState = cursor.isNull(2) ? null : new JSONObject(cursor.getString(2));
					newJob.put("stateFields", newState);
				}
			} catch (JSONException e) {
				// Whatever was read before the error is kept
				RemoteLog.e(this.getClass().getName(), "error reading job", e);
			}
			finally {
				// Closed on every path, including a JSON error.
				cursor.close();
			}

			this.job = newJob;
			this.step = newStep;
			this.action = newAction;
			this.jobId = jobId;
			this.stepId = newStepId;
			this.actionId = actionId;
		} else {
			// A query that matched no row still returned an open cursor that must be closed.
			if (cursor != null)
				cursor.close();
			this.job = null;
			this.step = null;
			this.action = null;
			this.jobId = null;
			this.stepId = null;
			this.actionId = null;
		}
	}

	/**
	 * Builds a fresh object on each call, so vehicles, proposed items and drivers reflect the
	 * current account; a null job, step or action leaves its key out, because org.json drops keys
	 * put with null.
	 */
	@JavascriptInterface
	public String getData() throws JSONException {
		final JSONObject data = new JSONObject();

		data.put("job", this.job);
		data.put("step", this.step);
		data.put("action", this.action);

		final Core360Account account = this.getAccount();

		//Assignment
		try {
			// A failure reading the assignment or its vehicles only leaves out the vehicles key;
			// the rest of the data is still returned.
			final Assignment assignment = assignmentModel.getAssignment(account);
			final Vehicle[] vehicles = vehicleModel.getVehiclesLegacy(assignment);
			data.put("vehicles", getVehicleJSONArray(vehicles));
		} catch (Exception ignore) {
			log.error("Can't obtain vehicles to bind to form", ignore);
		}


		// Proposed / Target
		final Intent intent = this.context.getIntent();
		if (intent != null) {
			// Proposed vehicles and users come only from launching-intent extras; this block has
			// no try, so an error here propagates out of getData to the caller.
			if (intent.hasExtra("targetAssignment")) {
				final Bundle b = intent.getBundleExtra("targetAssignment");
				final Assignment assignment = assignmentModel.getAssignmentFromBundle(account,b);
				final Vehicle[] vehicles = vehicleModel.getVehiclesLegacy(assignment);
				data.put("proposedVehicles", getVehicleJSONArray(vehicles));
			}
			if (intent.hasExtra("targetUserIds")) {
				final String[] userids = intent.getStringArrayExtra("targetUserIds");
				final List<Core360User> users = userModel.getUsersLegacy(account,ArrayHelper.arrayToList(userids));
				data.put("proposedUsers", getUserJSONArray(users));
			}
		}

		//Drivers
		try {
			// The account's current driver ids, the same list later stamped on every capture as
			// userIds.
			final List<String> usersid = getCurrentUserIds(account);
			final List<Core360User> drivers = userModel.getUsersLegacy(account, usersid);
			data.put("users", getUserJSONArray(drivers));
		} catch (Exception e) {
			log.error("Can't obtain users to bind to form", e);
		}
		
		log.info(data.toString());
        FormActivity.logConsole.info("Data: "+data.toString());
		return data.toString();
	}

    @JavascriptInterface
    public void captureSignature(String fieldName) {
		// Passes null for the type to FormActivity.
		captureSignature(fieldName, null);
	}

	@JavascriptInterface
	public void captureSignature(String fieldName, String type) {
		this.context.captureSignature(fieldName, type);
	}

	/**
	 * These methods forward to FormActivity, passing along the name of the page's callback;
	 * FormActivity does the camera and signature work.
	 */
	@JavascriptInterface
	public void hasBackCamera(String callback) {
		this.context.hasBackCamera(callback);
	}

	@JavascriptInterface
	public void capturePhoto(String callback) {
		this.context.capturePhoto(callback);
	}

	@JavascriptInterface
	public void capturePhoto(String callback, int width) {
		this.context.capturePhoto(callback, width);
	}

	@JavascriptInterface
	public void capturePhoto(String callback, int width, int height) {
		this.context.capturePhoto(callback, width, height);
	}

	@JavascriptInterface
	public void capturePhoto(String callback, int width, int height, int quality) {
		this.context.capturePhoto(callback, width, height, quality);
	}

    @JavascriptInterface
    public String query(String uriString, String[] projection, String selection, String[] selectionArgs, String sortOrder) throws JSONException {
    	final Uri uri = Uri.parse(uriString);
    	if (!isOwnProvider(uri)) {
    		log.warn("Form query to a provider outside this application: " + uriString);
    		return null;
    	}

    	Cursor cursor = this.context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    	if (cursor == null) {
    		return null;
    	} else {
    		final JSONArray result = new JSONArray();
    		try {
	    		while (cursor.moveToNext()) {
	    			final JSONObject data = new JSONObject();
	    			// Integers are read with getInt and floats with getFloat, so values come back
	    			// as those Java types.
	    			for (int i = 0; i < cursor.getColumnCount(); i++) {
	    				final String name = cursor.getColumnName(i);
	    				switch(cursor.getType(i)) {
		    			case Cursor.FIELD_TYPE_NULL:
		    				// A SQL NULL leaves the column out of the row object, because org.json
		    				// removes the key rather than storing null.
		    				data.put(name, null);
		    			    break;
		    			case Cursor.FIELD_TYPE_INTEGER:
		    				data.put(name, cursor.getInt(i));
		    				break;
		    			case Cursor.FIELD_TYPE_FLOAT:
		    				data.put(name, cursor.getFloat(i));
		    				break;
		    			case Cursor.FIELD_TYPE_STRING:
		    				data.put(name, cursor.getString(i));
		    				break;
		    			case Cursor.FIELD_TYPE_BLOB:
		    				//Blobs are not supported
		    				break;
		    			}
	    			}
	    			result.put(data);
	    		}
    		} finally {
    			cursor.close();
    		}
    		return result.toString();
    	}
    }

	@JavascriptInterface
	public void callback(String capturesJson) throws JSONException {
		FormActivity.logConsole.info("Capture: "+capturesJson);
		if (capturesJson == null || capturesJson.isEmpty() || "undefined".equals(capturesJson)) {
			this.context.setResult(RESULT_CLOSED);
			this.context.onBackPressed();
		}
		else {
			Core360Account account = this.getAccount();
			// The assignment supplies the fallback vehicle and the primaryVehicleId and trailerIds
			// stamped on every capture.
			final Assignment assignment = assignmentModel.getAssignment(this.getAccount());
			String vehicleId = null;
			// The job's vehicleId is preferred; the assignment's primary vehicle is used only when
			// there is no job or the job gives none.
			if (this.job != null)
				vehicleId = JsonHelper.optString(this.job, "vehicleId");
			if (vehicleId == null)
				vehicleId = assignment.primaryVehicleId;

			JSONArray array;
			// A leading brace means a single capture object, which is wrapped so the loop handles
			// both shapes; the empty case was handled above, so the string has a first character.
			if ("{".equals(capturesJson.substring(0, 1))) {
				array = new JSONArray();
				JSONObject jsonObject = new JSONObject(capturesJson);
				array.put(jsonObject);
			}
			else {
				array = new JSONArray(capturesJson);
			}

			boolean setStepState = false;
			boolean leaveOpen = false;
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);

				// Job fields are added only when the form is bound to a job: stepId and actionId
				// are nested under jobId, and vehicleId is stamped only on job captures.
				if (this.jobId != null) {
					jsonObject.put("jobId", jobId);
					if (this.stepId != null) {
						jsonObject.put("stepId", stepId);
						// A captureType set by the page is kept; only missing ones default to
						// jobStep.
						if (!jsonObject.has("captureType"))
							jsonObject.put("captureType", CAPTURE_TYPE_JOB_STEP);
						if (this.actionId != null)
							jsonObject.put("actionId", actionId);
					}
					jsonObject.put("vehicleId", vehicleId);
				}

				//Assignment
				jsonObject.put("primaryVehicleId", assignment.primaryVehicleId);
				jsonObject.put("trailerIds", JsonHelper.toJsonArray(assignment.trailerIds));

				//Users.  Used for every capture
				jsonObject.put("userIds", JsonHelper.toJsonArray(getCurrentUserIds(account)));
				// A targetUserId extra adds a single userId alongside the userIds list.
				if (this.context.getIntent().hasExtra("targetUserId"))
					jsonObject.put("userId", context.getIntent().getStringExtra("targetUserId"));

				//Audit
				jsonObject.put("sourceForm", form);

				// setStepState counts whenever the key is present, whatever its value; leaveOpen
				// counts only when true. Example: captures {leaveOpen:true} and {} give finish
				// false, and adding {setStepState:false} makes it true.
				setStepState |= jsonObject.has("setStepState");
				leaveOpen |= jsonObject.optBoolean("leaveOpen",false);
			}

			//The activity stays open only when a capture asks for it and none sets the step state.
			boolean finish = !leaveOpen || setStepState;
			// Captures are sent before the activity finishes, and are sent even when the form
			// stays open.
			this.sendCaptures(account, vehicleId, array);
			if (finish) {
                this.context.setResult(RESULT_CLOSED);
                this.context.finish();
            }
		}
	}

	/**
	 * Accepts only content URIs whose authority resolves to a provider in this application's own
	 * package; any other scheme, a missing authority or an unknown provider gives false.
	 */
	private boolean isOwnProvider(Uri uri) {
		if (uri == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) || uri.getAuthority() == null)
			return false;
		final ProviderInfo info = this.context.getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
		return info != null && this.context.getPackageName().equals(info.packageName);
	}

	private Core360Account getAccount(){
		// An accountId extra on the launching intent selects that account; otherwise the current
		// account is used. Nothing is cached, so each caller looks it up again.
		if(this.context.getIntent().hasExtra("accountId")){
			return accountModel.getAccountLegacy(context.getIntent());
		}else{
			return accountModel.getCurrentAccountLegacy();
		}
	}

	private List<String> getCurrentUserIds(Core360Account account) {
        return driverModel.getDriverIds(account);
    }

	/**
	 * Gets state fields for all vehicles with one provider query. A null array returns null, which
	 * leaves the key out of the data; a vehicle without stored state fields gets no stateFields
	 * key.
	 */
	private JSONArray getVehicleJSONArray(Vehicle[] vehicles) throws JSONException {
		if (vehicles == null)
			return null;

		List<String> vehicleIds = new ArrayList<String>();
		for (Vehicle vehicle : vehicles) {
			vehicleIds.add(vehicle.getId());
		}
		Map<String, JSONObject> stateFields = getStateFields(vehicleIds.toArray(new String[vehicleIds.size()]), ContentUri.getVehicleStateFieldsUri(getAccount()));

		final JSONArray vehicleArray = new JSONArray();
		for (Vehicle vehicle : vehicles) {
			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("_id", vehicle.getId());
			jsonObject.put("display", vehicle.getDisplay());
			jsonObject.put("type", vehicle.getType());
			jsonObject.put("icon", vehicle.getIcon());
			jsonObject.put("stateFields", stateFields.containsKey(vehicle.getId()) ? stateFields.get(vehicle.getId()) : null);
			vehicleArray.put(jsonObject);
		}
		return vehicleArray;
	}

	/**
	 * Same shape as the vehicle list, keyed by user id, with the user's name as display.
	 */
	private JSONArray getUserJSONArray(List<Core360User> users) throws JSONException {
		if (users == null)
			return null;

		List<String> userIds = new ArrayList<String>();
		for (Core360User user : users) {
			userIds.add(user.getUserId());
		}
		Map<String, JSONObject> stateFields = getStateFields(userIds.toArray(new String[userIds.size()]), ContentUri.getUserStateFieldsUri(getAccount()));

		final JSONArray userArray = new JSONArray();
		for (Core360User user : users) {
			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("_id", user.getUserId());
			jsonObject.put("display", user.getName());
			jsonObject.put("stateFields", stateFields.containsKey(user.getUserId()) ? stateFields.get(user.getUserId()) : null);
			userArray.put(jsonObject);
		}
		return userArray;
	}

	/**
	 * Uses one IN query to map id to parsed state-fields JSON. Rows with a null column are
	 * skipped, and rows whose JSON fails to parse are logged and skipped, so those ids get no
	 * entry. A null cursor gives an empty map.
	 */
	private Map<String,JSONObject> getStateFields(String[] ids, Uri uri) {
		Map<String,JSONObject> map = new HashMap<String,JSONObject>();
		BuiltQuery builtQuery = Sql.in("id", ids).build();
		Cursor cursor = this.context.getContentResolver().query(uri, new String[]{"id", COLUMN_NAME_STATE_FIELDS_JSON}, builtQuery.query(), builtQuery.queryArgs(), null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					if (cursor.isNull(1))
						continue;
					try {
						map.put(cursor.getString(0), new JSONObject(cursor.getString(1)));
					} catch (JSONException e) {
						log.error(e.getMessage());
					}
				}
			} finally {
				cursor.close();
			}
		} else {
			log.error("Cursor not found for " + uri);
		}
		return map;
	}

	protected void sendCaptures(Core360Account account,String vehicleId, JSONArray captures) throws JSONException {
		Intent intent = this.context.getIntent();
		// With a redirect PendingIntent, the captures go to it as a capturesJson string with
		// result RESULT_OK, nothing is stored locally, and a failed send is only logged. Otherwise
		// each capture is stored through FormProvider, and one sync runs after all of them.
		if (intent != null && intent.hasExtra("redirect")) {
			try {
				PendingIntent pendingIntent = intent.getParcelableExtra("redirect");
				Intent i = new Intent();
				i.putExtra("result", Activity.RESULT_OK);
				if (captures != null)
					i.putExtra("capturesJson",captures.toString());
				pendingIntent.send(this.context, 0, i);
			} catch (Exception e) {
				log.error("Error processing redirect ", e);
			}
		} else {
			for (int i = 0; i < captures.length(); i++) {
				JSONObject jsonObject = captures.getJSONObject(i);
				FormProvider.createCapture(this.context,account, vehicleId, jsonObject);
			}
			FormProvider.syncCaptures(this.context);
		}
	}

}
