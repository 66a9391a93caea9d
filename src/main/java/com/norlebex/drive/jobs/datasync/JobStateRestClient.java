package com.norlebex.drive.jobs.datasync;

import android.content.ContentValues;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.Uri;

import com.norlebex.drive.jobs.helpers.JobHelper;
import com.norlebex.drive.lib.datasync.PullSyncRestClient;
import com.norlebex.drive.lib.http.JSONCallback;
import com.norlebex.drive.lib.sqlite.DatabaseHelper;
import com.norlebex.drive.lib.sqlite.Sql;
import com.norlebex.drive.modules.account.Core360Account;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An API interface for job state features
 */
public class JobStateRestClient extends PullSyncRestClient {

    /**
     * Pulls job state into jobStepJson, tracked by the stateSynced flag and the stateAnchor
     * column, and keeps the active-step columns of the same row current.
     */
    public JobStateRestClient(ContextWrapper context, Core360Account account) {
        super(
                context, account,
                JobsDatabase.getFactory(),
                "com.renrorel.drive.job.provider", "job",
                "stateAnchor",
                "jobState",
                "state-anchor",
                "job (state)"
        );
        // anchor checking is disabled for this client
        this.checkAnchors = false;
    }

    @Override
    protected boolean clearTable() {
        // mark all job states as unsynced so we start the sync from scratch
        ContentValues contentValues = new ContentValues();
        // Only the state flag is cleared. The job and state-fields flags are untouched.
        contentValues.putNull("stateSynced");

        DatabaseHelper helper = helperFactory.create(context, account);
        helper.update(tableName, Sql.all(), contentValues);

        return true;
    }

    @Override
    protected void tidyUpBeforeDigestMatch() {
        // remove all records which have not been confirmed as synced - once a digest
        // match is made, we know the client and server data is in sync and uncommitted
        // records can be discarded

        DatabaseHelper helper = helperFactory.create(context, account);

        // clear out anchors where the item is no longer synced
        ContentValues contentValues = new ContentValues();
        // Unconfirmed rows lose their anchor so listAnchors no longer reports them.
        contentValues.putNull("stateAnchor");
        // Rows are deleted only when the job, state and state-fields flags are all null.
        helper.update(tableName, Sql.isNull("stateSynced"), contentValues);

        // To keep this rest service from deleting state that is still unsynced for other rest clients.
        helper.delete(tableName, Sql.and(
            Sql.isNull("synced"),
            Sql.isNull("stateSynced"),
            Sql.isNull("stateFieldsSynced")
        ));
    }

    @Override
    protected List<String> listAnchors() {
        // Both stateSynced and stateAnchor must be non-null for a row's anchor to be listed.
        List<String> anchors = new ArrayList<>();
        DatabaseHelper helper = helperFactory.create(context, account);

        // list all the anchors of synced rows
        Cursor cursor = helper.query(
                tableName,
                Sql.and(
                    Sql.isNotNull("stateSynced"),
                    Sql.isNotNull("stateAnchor")
                ),
                new String[]{ "stateAnchor" },
                "stateAnchor"
        );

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

    @Override
    protected void putAnchorValue(JSONObject jsonObject, ContentValues contentValues)
            throws JSONException {
        // The anchor is read from the nested "sync" object under anchorName. A missing "sync"
        // object or key throws JSONException.
        String anchor = jsonObject.getJSONObject("sync").getString(anchorName);
        contentValues.put("stateAnchor", anchor);
    }

    @Override
    protected void mapJSONObjectToContentValues(JSONObject jsonObject, ContentValues values) throws JSONException {
        String id = jsonObject.getString("_id");

        values.put("stateSynced", Integer.valueOf(1));
        values.put("id", id);
        // The whole state object is stored as received.
        values.put("jobStepJson", jsonObject.toString());

        // when we receive a new state, we can immediately use it to update the active step
        // but we need to get the job to get the full steps list
        JSONObject job = JobHelper.readJobJSON(context, account, id);
        // The job is read from disk under the same id so the active step can be recomputed from
        // the new state. Its values are written into this same row.
        String actStep = JobHelper.getActiveStepIdFromState(job, jsonObject);
        JobHelper.setActiveStepValues(job, jsonObject, actStep, values);
    }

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
            }else{
                // A created change with no anchor is left out of the request, while deletions are
                // always included.
                if (change.anchor != null) {
                    JSONObject eventObj = new JSONObject();
                    JSONObject idObj = new JSONObject();
                    idObj.put("_id", change.itemId);
                    idObj.put(anchorName, change.anchor);
                    eventObj.put("created", idObj);
                    requestArray.put(eventObj);
                }
            }
        }

        // The POST is sent even when every change was skipped, in which case the body is an empty
        // array.
        client.post(
                getAbsoluteUrl(endpointName + "/confirm"),
                requestArray.toString(),
                callback
        );
    }

    @Override
    protected boolean deleteRow(String externId) {
        // unmark the job as synced for state
        ContentValues contentValues = new ContentValues();
        // Only the state flag is cleared; the row stays.
        contentValues.putNull("stateSynced");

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
        // Notifies the job's URI so observers of the job list reload. The false flag requests no
        // network sync.
        context.getContentResolver().notifyChange(Uri.withAppendedPath(contentUri, externId), null, false);

        return (ret > 0);
    }

    @Override
    protected String upsertRow(ContentValues values) {
        // After the base class stores the row, the same per-job notification is sent so the list
        // reflects the new state.
        String id = super.upsertRow(values);

        // NOTE: as silly as it seems, this refreshes the list of jobs
        Uri contentUri = Uri.parse(
                "content://" + authority + "/" + account.getId() + "/"
                        + "job"
        );
        context.getContentResolver().notifyChange(Uri.withAppendedPath(contentUri, id), null, false);

        return id;
    }

}
