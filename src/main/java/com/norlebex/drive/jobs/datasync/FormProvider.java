/*
 * Serves the form, adhocForm and capture tables through a content provider. It also holds the
 * static helpers that prepare a capture before it is stored for push sync. createCapture stamps
 * inherited custom fields, applies step and state-field changes and attaches telematics.
 * groomCapture then sets or cancels timer alarms and attaches the last known location, and the row
 * is written with direction 0. Capture rows inserted through the provider itself pass through
 * groomCapture as well. ensureExists and getForm give every referenced absolute form URL a row in
 * the form table.
 */
package com.norlebex.drive.jobs.datasync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.renrorel.drive.android.modules.cards.PendingIntentCard;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.jobs.FormActivity;
import com.norlebex.drive.jobs.helpers.CaptureHelper;
import com.norlebex.drive.jobs.helpers.JobHelper;
import com.norlebex.drive.lib.ContentUri;
import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.datasync.BaseProvider;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.helpers.JsonHelper;
import com.norlebex.drive.lib.helpers.LocationHelper;
import com.norlebex.drive.lib.helpers.TelematicDataHelper;
import com.norlebex.drive.lib.models.TelematicData;
import com.norlebex.drive.lib.sqlite.Query;
import com.norlebex.drive.lib.sqlite.Sql;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.assignment.AssignmentModel;

import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormProvider extends BaseProvider {
	/**
	 * Also used as the form path segment in URI_MATCHER and as the extras flag key in syncForms.
	 */
	public static final String TAG = "form";
	public static final String TAG_FORM_CONSOLE = "form";

	public FormProvider() {
		super(URI_MATCHER, JobsDatabase.getFactory());
	}

	@Override
	public boolean onCreate() {
		// Set here rather than in the constructor because the provider has no context until it is
		// created; doInsert depends on it.
		assignmentModel = LegacyApplication.getAppComponent(getContext()).assignmentModel();
		return super.onCreate();
	}

	private AssignmentModel assignmentModel;

	/**
	 * The odd codes match a whole table and the even codes match one row of it; getTableName maps
	 * each pair to the same table.
	 */
	public static final int URI_TABLE_FORM = 1;
	public static final int URI_TABLE_FORM_ID = 2;
	public static final int URI_TABLE_ADHOC_FORM = 3;
	public static final int URI_TABLE_ADHOC_FORM_ID = 4;
	public static final int URI_TABLE_CAPTURE = 5;
	public static final int URI_TABLE_CAPTURE_ID = 6;

	public static void syncNow(Context context) {
		syncNow(context, "com.renrorel.drive.form.provider");
	}

	public static void enableSync(Context context) {
		enableSync(context, "com.renrorel.drive.form.provider");
	}

	public static void syncForms(Context context) {
		Bundle bundle = new Bundle();
		// Requests a sync for the account's Android account, with a "form" flag in the extras to
		// mark what was asked for.
		bundle.putBoolean(TAG, true);
		ContentResolver.requestSync(LegacyApplication.getAppComponent(context).accountModel().getAndroidAccount(), "com.renrorel.drive.form.provider", bundle);
	}

	public static void syncCaptures(Context context) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("capture", true);
		ContentResolver.requestSync(LegacyApplication.getAppComponent(context).accountModel().getAndroidAccount(), "com.renrorel.drive.form.provider", bundle);
	}

	@Override
	protected Uri doInsert(Uri uri, String tableName, ContentValues values) {
		// Only capture rows are groomed. If grooming fails, the error is logged and the row is
		// still inserted with its original captureJson string, because values is rewritten only
		// after grooming succeeds.
		if ("capture".equals(tableName)) {
			try {
				JSONObject captureJson = new JSONObject(values.getAsString("captureJson"));
				Core360Account account = getAccount(uri);
				// The vehicle comes from the account's current assignment, so timers and location
				// refer to its primary vehicle.
				String vehicleId = this.assignmentModel.getAssignment(account).primaryVehicleId;
				groomCapture(getContext(), account, vehicleId, captureJson);
				values.put("captureJson", captureJson.toString());
			} catch (Exception err) {
				log.error("Unable to add location to capture", err);
			}
		}
		return super.doInsert(uri, tableName, values);
	}

	/**
	 * Edits captureJson in place; a JSONException from setTimers propagates to the caller.
	 */
	private static void groomCapture(Context context, Core360Account account, String vehicleId, JSONObject captureJson) throws JSONException {
		// Set or cancel any timers.
		JSONArray timers = captureJson.optJSONArray("timers");
		// A capture without a timers array leaves existing alarms untouched.
		if (timers != null) {
			log.info("retrieving timers");
			setTimers(context, account, JsonHelper.optString(captureJson, "jobId"), timers, JsonHelper.optString(captureJson, "sourceForm"));
		}

		// Attach the location to every capture.
		log.info("Attaching location data to capture");
		attachLocationData(context, account, vehicleId, captureJson);
	}

	//region Forms
	public static boolean ensureExists(JobsDatabase db, String formUrl) {
		// Returns true only when a new row was inserted. A relative URL, or one already stored,
		// returns false.
		if (!Uri.parse(formUrl).isAbsolute()) {
			log.error("URL is not absolute " + formUrl);
			return false;
		}

		// The cursor is closed in finally on both the early return and the insert path.
		Cursor c = db.query("form", Sql.equals("id", formUrl), new String[] { "id" }, null);
		try {
			if (c.moveToFirst()) {
				return false;
			}
		} finally {
			c.close();
		}
		log.trace("new form " + formUrl);
		ContentValues insertMap = new ContentValues();
		insertMap.put("id", formUrl);
		db.insert("form", insertMap);
		return true;
	}

	/**
	 * Returns the html column, or null when no row exists, in which case a bare row is created
	 * first. Null is also returned while html is still unset.
	 */
	public static String getForm(JobsDatabase db, String formUrl) {
		Query predicate = Sql.equals("id", formUrl);
		String[] columns = new String[] { "html" };
		Cursor c = db.query("form", predicate, columns, null);
		try {
			if (!c.moveToFirst()) {
				ensureExists(db, formUrl);
				return null;
			}
			return c.getString(0);
		} finally {
			c.close();
		}
	}
	//endregion

	//region Captures
	/**
	 * Writes a capture to be persisted locally between synchronisations.
	 *
	 * @param captureJson The capture to store.
	 */
	public static void createCapture(Context context, Core360Account account, String vehicleId, JSONObject captureJson) throws JSONException {
		log.info("createCapture vehicle=" + vehicleId + " " + captureJson.toString());
		// This random id is both the capture row key and the anchor handed to CaptureHelper.
		// CaptureRestClient.markAsSynced later matches pushed ids against the job table's
		// temporary anchor columns.
		String id = UUID.randomUUID().toString();

		captureJson.put("suppressRoundTrip", true);

		// Taken before any grooming, so the stored time is the moment createCapture was called.
		long whenCaptured = DateHelper.getUtcTime(new Date());

		String jobId = JsonHelper.optString(captureJson, "jobId");
		// Step state and custom fields apply only when both jobId and stepId are present.
		// setStepState additionally requires stepId.
		if (jobId != null) {
			String stepId = JsonHelper.optString(captureJson, "stepId");
			String stepState = JsonHelper.optString(captureJson, "setStepState");
			if (stepId != null) {
				stampCustomFields(context, account, captureJson, jobId, stepId);
				if (stepState != null) {
					CaptureHelper.setJobStepState(context, account, id, jobId, stepId, stepState);
				}
			}
		}

		JSONObject stateFields = captureJson.optJSONObject("setStateFields");
		if (stateFields != null) {
			// State fields are applied even when jobId is null.
			CaptureHelper.setStateFields(context, account, id, jobId, stateFields);
		}

		// Telematics failures are only logged so the capture is still stored; a JSONException from
		// groomCapture, by contrast, aborts the whole call.
		try {
			attachTelematicData(context, account, vehicleId, captureJson);
		} catch (Exception err) {
			log.error("Error attaching telematic data", err);
		}

		groomCapture(context, account, vehicleId, captureJson);

		JobsDatabase db = (JobsDatabase) JobsDatabase.getFactory().create(context, account);
		ContentValues values = new ContentValues();
		values.put("id", id);
		// Direction 0 is the value CaptureRestClient.getChangeCursor selects for pushing.
		values.put("direction", 0); // from client
		values.put("whenCaptured", whenCaptured);
		values.put("vehicleId", vehicleId);
		values.put("captureJson", captureJson.toString());
		db.insert("capture", values);
	}

	/**
	 * Ages are turned into whole minutes by integer division, so 239 minutes 59 seconds counts as
	 * 239.
	 */
	public static final long MILLISECONDS_PER_MINUTE = 60000;
	public static final Logger logConsole = LoggerFactory.getLogger(TAG_FORM_CONSOLE);

	protected static void setTimers(Context context, Core360Account account, String jobId, @NonNull JSONArray timers, String sourceForm) throws JSONException {
		for (int i = 0; i < timers.length(); i++) {
			JSONObject timer = timers.getJSONObject(i);
			if (timer == null)
				continue;
			// optInt yields 0 when _id is missing or not numeric, so such timers are skipped.
			int id = timer.optInt("_id");
			if (id == 0)
				continue;
			PendingIntentCard card = PendingIntentCard.fromJson(context, "com.norlebex.drive.jobs.forms.timer", id, timer);
			AlarmManager alarmService = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// A timer with "when" schedules an alarm. One without it cancels that card's alarm and
			// removes the card.
			if (timer.has("when")) {
				if (timer.has("clickForm")) {
					String clickForm = timer.getString("clickForm");
					// "." or "self" means the form that produced this capture.
					if (".".equals(clickForm) || "self".equals(clickForm)) {
						clickForm = sourceForm;
						logConsole.info("resolved self to " + sourceForm);
					}
					if (!clickForm.matches("http(s)?://.*")) {
						Uri formUri = ContentUri.getAdhocFormUri(account, clickForm);
						Cursor c = context.getContentResolver().query(formUri, new String[] { "form" }, null, null, null);
						// A null cursor or a missing adhocForm row skips the whole timer, so no
						// alarm is set for it.
						if (c == null) {
							logConsole.warn("null cursor for " + formUri);
							continue;
						}
						try {
							if (!c.moveToFirst()) {
								logConsole.warn("form not found for " + clickForm);
								continue;
							}
							clickForm = c.getString(0);
							logConsole.info("resolved " + timer.getString("clickForm") + " to " + clickForm);
						} finally {
							c.close();
						}
					}
					Uri formUri = Uri.parse(clickForm);

					Intent activityIntent = new Intent(context, FormActivity.class);
					// Tapping the card opens FormActivity on the resolved form. The extras carry
					// the card's package and id so that card can be hidden.
					activityIntent.setData(formUri);

					activityIntent.putExtra("hideCardPackage", card.pkg);
					activityIntent.putExtra("hideCardId", card.id);
					// Using card.id as the request code with FLAG_UPDATE_CURRENT updates an
					// existing pending intent for the same card instead of creating another.
					card.clickAction = PendingIntent.getActivity(context, card.id, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				}

				logConsole.info("set timer " + id + " for " + DateHelper.fromUtcTime(card.when));
				// card.when is wall-clock epoch milliseconds; RTC_WAKEUP wakes the device to show
				// the card.
				alarmService.set(AlarmManager.RTC_WAKEUP, card.when, card.getPendingIntentToDisplay());
			} else {
				logConsole.info("cancel timer " + id);
				alarmService.cancel(card.getPendingIntentToDisplay());
				// Removes the card from the card model after its alarm is cancelled.
				LegacyApplication.getAppComponent(context).cardModel().removeCard(card.pkg, card.id);
			}
		}
	}

	/**
	 * Nothing already in customFields is overwritten, so precedence runs capture, then action,
	 * then step, then job. For example, with no existing fields, action {a:1} and step {a:2, b:3},
	 * the result is {a:1, b:3}.
	 */
	protected static void stampCustomFields(Context context, Core360Account account, JSONObject capture, String jobId, String stepId) throws JSONException {
		JSONObject job = JobHelper.readJobJSON(context, account, jobId);
		// A missing job or step leaves the capture untouched, without even an empty customFields.
		if (job == null)
			return;
		JSONObject step = JobHelper.getStepOrNull(job, stepId);
		if (step == null)
			return;

		JSONObject appliedFields = capture.optJSONObject("customFields");
		// Attached before any source is checked, so the capture can end up with an empty
		// customFields object.
		if (appliedFields == null) {
			appliedFields = new JSONObject();
			capture.put("customFields", appliedFields);
		}

		String actionId = JsonHelper.optString(capture, "actionId");
		if (actionId != null) {
			JSONObject action = JobHelper.getActionOrNull(step, actionId);
			// Each level contributes only when its own captureCustomFields flag is true.
			if (action != null && action.optBoolean("captureCustomFields", false)) {
				JSONObject fields = action.optJSONObject("customFields");
				if (fields != null) {
					copyFieldsNotConflicting(fields, appliedFields);
				}
			}
		}

		if (step.optBoolean("captureCustomFields", false)) {
			JSONObject fields = step.optJSONObject("customFields");
			if (fields != null) {
				copyFieldsNotConflicting(fields, appliedFields);
			}
		}

		if (job.optBoolean("captureCustomFields", false)) {
			JSONObject fields = job.optJSONObject("customFields");
			if (fields != null) {
				copyFieldsNotConflicting(fields, appliedFields);
			}
		}
	}

	private static void copyFieldsNotConflicting(JSONObject source, JSONObject destination) throws JSONException {
		for (Iterator<String> iterator = source.keys(); iterator.hasNext(); ) {
			String key = iterator.next();
			// Keys already present in the destination are skipped.
			if (!destination.has(key))
				destination.put(key, source.get(key));
		}
	}

	protected static void attachLocationData(Context context, Core360Account account, String vehicleId, JSONObject captureJson) {
		try {
			Location location = LocationHelper.getLastKnownLocation(context, account, vehicleId);
			// With no known location the capture gets no "location" key; JSON errors are logged,
			// not thrown.
			if (location != null) {
				JSONObject locationJson = new JSONObject();
				locationJson.put("latitude", location.getLatitude());
				locationJson.put("longitude", location.getLongitude());
				captureJson.put("location", locationJson);
			} else {
				log.info("No location available");
			}
		} catch (JSONException e) {
			RemoteLog.e(TAG, "Error writing location JSON", e);
		}
	}

	protected static void attachTelematicData(Context context, Core360Account account, String vehicleId, JSONObject captureJson) {
		final TelematicData location = TelematicDataHelper.getTelematicData(context, account, vehicleId, "Location");
		// Nothing is attached unless a Location reading has a value and a timestamp. In that case,
		// not even an empty telematics object is added.
		if (location == null || !location.hasValue() || location.whenUpdated == null)
			return;
		final TelematicData odometer = TelematicDataHelper.getTelematicData(context, account, vehicleId, "Odometer");
		try {
			JSONObject tele = captureJson.optJSONObject("telematics");
			if (tele == null) {
				tele = new JSONObject();
				captureJson.put("telematics", tele);
			}

			boolean usePosition = false;

			TelematicData isMoving = TelematicDataHelper.getTelematicData(context, account, vehicleId, "IsMoving");
			// getBoolean(true) treats a missing value as moving. A stationary report under 240
			// minutes old adds whenStopped and allows the position to be used.
			if (isMoving != null && !isMoving.getBoolean(true)) {
				// Stationary - use the timestamp we saw it be at stationary.
				long age = (new Date().getTime() - isMoving.whenUpdated.getTime()) / MILLISECONDS_PER_MINUTE;
				if (age < 60 * 4) {
					tele.put("whenStopped", DateHelper.formatIsoUtcDate(isMoving.whenUpdated));
					usePosition = true;
				} else {
					Log.w(TAG, "Stationary, but not using stop data as " + age + " minutes old.");
				}
			}
			if (!usePosition) {
				// Not stationary use the location has been seen as don't know when stopped.
				long age = (new Date().getTime() - location.whenUpdated.getTime()) / MILLISECONDS_PER_MINUTE;
				if (age < 15) {
					usePosition = true;
				} else {
					log.warn("Not using position data as it is " + age + " minutes old.");
				}
			}
			if (usePosition) {
				Location contents = location.getLocation();
				// whenUpdated and position are written only when the reading holds a Location.
				if (contents != null) {
					tele.put("whenUpdated", DateHelper.formatIsoUtcDate(location.whenUpdated));
					JSONObject position = new JSONObject();
					position.put("latitude", contents.getLatitude());
					position.put("longitude", contents.getLongitude());
					tele.put("position", position);
				}

				// The odometer is added only when the position check passed and the value is not
				// NaN.
				if (odometer != null && odometer.hasValue()) {
					double odometerValue = odometer.getDouble(0d);
					if (!Double.isNaN(odometerValue)) {
						tele.put("odometerKm", odometerValue);
					}
				}
			}
		} catch (JSONException err) {
			RemoteLog.e(TAG, "Error writing telematics JSON", err);
		}
	}
	//endregion

	private static final Logger log = LoggerFactory.getLogger(FormProvider.class);
	/**
	 * Each pattern accepts any first path segment before the table name.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI("com.renrorel.drive.form.provider", "*/" + TAG, URI_TABLE_FORM);
		URI_MATCHER.addURI("com.renrorel.drive.form.provider", "*/" + TAG + "/*", URI_TABLE_FORM_ID);
		URI_MATCHER.addURI("com.renrorel.drive.form.provider", "*/adhocForm", URI_TABLE_ADHOC_FORM);
		URI_MATCHER.addURI("com.renrorel.drive.form.provider", "*/adhocForm/*", URI_TABLE_ADHOC_FORM_ID);
		URI_MATCHER.addURI("com.renrorel.drive.form.provider", "*/capture", URI_TABLE_CAPTURE);
		URI_MATCHER.addURI("com.renrorel.drive.form.provider", "*/capture/*", URI_TABLE_CAPTURE_ID);
	}

	@Override
	protected String getTableName(int tableId) {
		switch (tableId) {
			case URI_TABLE_FORM:
			case URI_TABLE_FORM_ID:
				return "form";
			case URI_TABLE_ADHOC_FORM:
			case URI_TABLE_ADHOC_FORM_ID:
				return "adhocForm";
			case URI_TABLE_CAPTURE:
			case URI_TABLE_CAPTURE_ID:
				return "capture";
			default:
				// Unmatched codes yield null.
				return null;
		}
	}
}
