/*
 * Syncs each job's state fields into the jobStateFieldsJson column of the shared job rows,
 * tracking them with its own stateFieldsSynced flag and stateFieldsAnchor column. The base
 * PullSyncRestClient receives the column and endpoint names, and confirmChanges reads back
 * anchorName and endpointName from it. Reset, tidy-up and listing touch only the state-field
 * columns, leaving "synced" and "stateSynced" to the other clients.
 */
package com.norlebex.drive.jobs.datasync;

import android.content.ContentValues;
import android.content.ContextWrapper;
import android.database.Cursor;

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

public class JobStateFieldsRestClient extends PullSyncRestClient {

    public JobStateFieldsRestClient(ContextWrapper context, Core360Account account) {
        super(
                context, account, JobsDatabase.getFactory(),
                "com.renrorel.drive.job.provider", "job",
                "stateFieldsAnchor",
                "jobStateFields",
                "state-fields-anchor",
                "job (state fields)"
        );
        this.checkAnchors = false;
    }

    /**
     * Only stateFieldsSynced is cleared, so job data and job state on the same rows keep their own
     * sync flags.
     */
    @Override
    protected boolean clearTable() {
        // mark all job state fields as unsynced so we start the sync from scratch
        ContentValues contentValues = new ContentValues();
        contentValues.putNull("stateFieldsSynced");

        DatabaseHelper helper = helperFactory.create(context, account);
        helper.update(tableName, Sql.all(), contentValues);

        return true;
    }

    /**
     * The anchor is nulled first so an unsynced row cannot report a stale anchor. The row is
     * deleted only if all three flags are null. Example: a row with synced=1 and stateFieldsSynced
     * null loses its anchor but is kept.
     */
    @Override
    protected void tidyUpBeforeDigestMatch() {
        // remove all records which have not been confirmed as synced - once a digest
        // match is made, we know the client and server data is in sync and uncommitted
        // records can be discarded

        DatabaseHelper helper = helperFactory.create(context, account);

        // clear out anchors where the item is no longer synced
        ContentValues contentValues = new ContentValues();
        contentValues.putNull("stateFieldsAnchor");
        helper.update(tableName, Sql.isNull("stateFieldsSynced"), contentValues);

        // To keep this rest service from deleting state that is still unsynced for other rest clients.
        helper.delete(tableName, Sql.and(
            Sql.isNull("synced"),
            Sql.isNull("stateSynced"),
            Sql.isNull("stateFieldsSynced")
        ));
    }

    /**
     * Both conditions are required, so a row that is synced but has no anchor adds nothing to the
     * list.
     */
    @Override
    protected List<String> listAnchors() {
        List<String> anchors = new ArrayList<>();
        DatabaseHelper helper = helperFactory.create(context, account);

        // list all the anchors of synced rows
        Cursor cursor = helper.query(
                tableName,
                Sql.and(
                    Sql.isNotNull("stateFieldsSynced"),
                    Sql.isNotNull("stateFieldsAnchor")
                ),
                new String[]{ "stateFieldsAnchor" },
                "stateFieldsAnchor"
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

    /**
     * Only the flag, id and JSON columns are written, so other clients' columns on the row are
     * left as they are. A missing "stateFields" object is stored as "{}".
     */
    @Override
    protected void mapJSONObjectToContentValues(JSONObject jsonObject, ContentValues values) throws JSONException {
        String id = jsonObject.getString("_id");
        JSONObject stateFields = jsonObject.optJSONObject("stateFields");

        values.put("stateFieldsSynced", Integer.valueOf(1));
        values.put("id", id);
        values.put("jobStateFieldsJson",
                stateFields != null ? stateFields.toString() : "{}");
    }

    /**
     * This builds the same event format as the job client, but the created entry is keyed by
     * anchorName and the request is posted to endpointName plus "/confirm".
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
                idObj.put(anchorName, change.anchor);
                eventObj.put("created", idObj);
                requestArray.put(eventObj);
            }
        }

        client.post(
                getAbsoluteUrl(endpointName + "/confirm"),
                requestArray.toString(),
                callback
        );
    }

    /**
     * Unlike the job client, this clears only the flag and sends no content notification. It
     * returns true when a row matched externId.
     */
    @Override
    protected boolean deleteRow(String externId) {
        // unmark the job as synced for state fields
        ContentValues contentValues = new ContentValues();
        contentValues.putNull("stateFieldsSynced");

        DatabaseHelper helper = helperFactory.create(context, account);
        int ret = helper.update(
                tableName,
                Sql.equals("id", externId),
                contentValues
        );

        return (ret > 0);
    }

}
