/*
 * Mirrors server job records into the job table of the account's JobsDatabase, with the base
 * PullSyncRestClient driving the sync and calling the hooks here. clearTable sets every row's
 * "synced" flag to null, and mapJSONObjectToContentValues sets it back for each job the server
 * sends. Rows still null are removed by tidyUpBeforeDigestMatch, and listAnchors reports the
 * anchors of rows whose flag is set. Mapping also derives run columns and active-step values from
 * the job JSON and the job state read from disk, and registers every form the job uses. The state
 * clients in this package delete a shared row only when this "synced" flag is also null.
 */
package com.norlebex.drive.jobs.datasync;

import android.content.ContentValues;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.Uri;

import com.norlebex.drive.jobs.helpers.JobHelper;
import com.norlebex.drive.lib.datasync.PullSyncRestClient;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.helpers.JsonHelper;
import com.norlebex.drive.lib.http.JSONCallback;
import com.norlebex.drive.lib.sqlite.DatabaseHelper;
import com.norlebex.drive.lib.sqlite.Sql;
import com.norlebex.drive.modules.account.Core360Account;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An API interface for Jobs features
 */
public class JobRestClient extends PullSyncRestClient {

    public JobRestClient(ContextWrapper context, Core360Account account) {
        super(
                context, account, JobsDatabase.getFactory(),
                "com.renrorel.drive.job.provider", "job"
        );
        // anchor checking is disabled for this client
        this.checkAnchors = false;
    }

    /**
     * Rows are flagged rather than deleted, so the local data stays readable during a full resync.
     * Returns true whatever the update count is.
     */
    @Override
    protected boolean clearTable() {
        // mark all jobs as unsynced so we start the sync from scratch
        ContentValues contentValues = new ContentValues();
        contentValues.putNull("synced");

        DatabaseHelper helper = helperFactory.create(context, account);
        helper.update(tableName, Sql.all(), contentValues);

        return true;
    }

    @Override
    protected void tidyUpBeforeDigestMatch() {
        // remove all jobs which have not been confirmed as synced - once a digest
        // match is made, we know the client and server data is in sync and uncommitted
        // records can be discarded
        DatabaseHelper helper = helperFactory.create(context, account);
        helper.delete(tableName, Sql.isNull("synced"));
    }

    /**
     * Only rows with a non-null "synced" contribute an anchor. A null cursor gives an empty list,
     * and the cursor is closed in the finally block even if reading a row throws.
     */
    @Override
    protected List<String> listAnchors() {
        List<String> anchors = new ArrayList<>();
        DatabaseHelper helper = helperFactory.create(context, account);

        Cursor cursor = helper.query(
                tableName,
            Sql.isNotNull("synced"),
                new String[] { "anchor" },
                "anchor");

        if (cursor == null) {
            return anchors;
        }

        try {
            while (cursor.moveToNext()) {
                anchors.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }

        return anchors;
    }

    /**
     * "_id", "steps" and each step's "actions" are required, because their getters throw
     * JSONException when absent. Setting "synced" here is what keeps the row out of
     * tidyUpBeforeDigestMatch.
     */
    @Override
    protected void mapJSONObjectToContentValues(JSONObject jsonObject, ContentValues contentValues)
            throws JSONException {
        String orig_id = jsonObject.getString("_id");
        contentValues.put("id", orig_id);
        contentValues.put("synced", JobDatabaseContract.SYNCED_COMPLETE);
        contentValues.put("vehicleId", JsonHelper.optString(jsonObject, "vehicleId"));
        contentValues.put("jobJson", jsonObject.toString());
        // A typed null is needed because ContentValues.put is overloaded, so a bare null literal
        // would be ambiguous.
        Integer nullInteger = null;
        contentValues.put("whenUpdateAcknowledged", nullInteger);

        // map fields from run into columns
        JSONObject run = jsonObject.optJSONObject("run");
        if (run != null) {
            contentValues.put("run_id", run.getString("_id"));
            // When a run is present its "sequence" is mandatory, while a missing "displaySequence"
            // becomes 0 and a missing "isReleased" becomes true.
            contentValues.put("run_sequence", run.getInt("sequence"));
            contentValues.put("run_displaySequence", run.optInt("displaySequence", 0));
            contentValues.put("run_display", JsonHelper.optString(run, "display"));
            contentValues.put("run_whenStartScheduled",
                    DateHelper.isoDateStringToLong(JsonHelper.optString(run, "whenStartScheduled")));
            contentValues.put("run_isReleased", run.optBoolean("isReleased", true));
            contentValues.put("run_whenToAutoRelease",
                    DateHelper.isoDateStringToLong(JsonHelper.optString(run, "whenToAutoRelease")));
        } else {
            // Each run column is written explicitly as null, so values from an earlier run on the
            // same row are overwritten when the job loses its run. run_isReleased is still true in
            // this case.
            String nullString = null;
            contentValues.put("run_id", nullString);
            contentValues.put("run_sequence", nullInteger);
            contentValues.put("run_displaySequence", nullInteger);
            contentValues.put("run_display", nullString);
            contentValues.put("run_whenStartScheduled", nullInteger);
            contentValues.put("run_isReleased", true);
            contentValues.put("run_whenToAutoRelease", nullInteger);
        }

        // get the job state from disk
        JSONObject jobState = JobHelper.readJobStateJSON(context, account, orig_id);
        // The active step is worked out from the job and its on-disk state together, and
        // setActiveStepValues writes the resulting columns into contentValues.
        String stepId = JobHelper.getActiveStepIdFromState(jsonObject, jobState);
        JobHelper.setActiveStepValues(jsonObject, jobState, stepId, contentValues);

        // extract the various forms required to run this job
        Set<String> forms = new HashSet<>();
        // Example: a job form "A" and actions whose forms are "A", "B" and "" give the set {"A",
        // "B"}, so each form is ensured once.
        String formId = JsonHelper.optString(jsonObject, "form");
        if (formId != null && !formId.isEmpty()) {
            forms.add(formId);
        }
        JSONArray jsonSteps = jsonObject.getJSONArray("steps");
        for (int i = 0; i < jsonSteps.length(); i++) {
            JSONArray stepActions =  jsonSteps.getJSONObject(i).getJSONArray("actions");
            for (int j = 0; j < stepActions.length(); j++) {
                JSONObject stepAction = stepActions.getJSONObject(j);
                formId = JsonHelper.optString(stepAction, "form");
                if (formId != null && !formId.isEmpty() && !forms.contains(formId)) {
                    forms.add(formId);
                }
            }
        }

        // make sure each referenced form is known locally
        JobsDatabase jDb = JobsDatabase.getFactory().create(context, account);
        for (String fId : forms) {
            FormProvider.ensureExists(jDb, fId);
        }
    }

    /**
     * Each change becomes {"deleted":{"_id":id}}, or {"created":{"_id":id,"anchor":anchor}}, and
     * the whole array is posted to job/confirm. The server response goes to callback.
     */
    @Override
    protected void confirmChanges(List<Change> changesToConfirm, final JSONCallback callback)
            throws JSONException, UnsupportedEncodingException {
        JSONArray requestArray = new JSONArray();

        for (Change change : changesToConfirm) {
            if (change.wasDeleted) {
                JSONObject eventObj = new JSONObject();
                JSONObject idObj = new JSONObject();
                idObj.put("_id", change.itemId);
                eventObj.put("deleted", idObj);
                requestArray.put(eventObj);
            } else {
                JSONObject eventObj = new JSONObject();
                JSONObject idObj = new JSONObject();
                idObj.put("_id", change.itemId);
                idObj.put("anchor", change.anchor);
                eventObj.put("created", idObj);
                requestArray.put(eventObj);
            }
        }

        client.post(
                getAbsoluteUrl("job/confirm"),
                requestArray.toString(),
                callback
        );
    }

    /**
     * A server deletion only clears "synced", and the row itself is removed later by
     * tidyUpBeforeDigestMatch. The method returns true when at least one row matched externId.
     */
    @Override
    protected boolean deleteRow(String externId) {
        // when a job is deleted by the server, just unmark it as synced
        ContentValues contentValues = new ContentValues();
        contentValues.putNull("synced");

        DatabaseHelper helper = helperFactory.create(context, account);
        int ret = helper.update(
                tableName,
                Sql.equals("id", externId),
                contentValues
        );

        // NOTE: as silly as it seems, this refreshes the list of jobs
        Uri contentUri = Uri.parse(
                "content://" + authority + "/" + account.getId() + "/"
                        + "job"
        );
        context.getContentResolver().notifyChange(Uri.withAppendedPath(contentUri, externId), null, false);

        return (ret > 0);
    }

}
