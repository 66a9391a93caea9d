/*
 * Sends the driver to a form in the dashboard package's FormActivity and collects what the form
 * returns. The form string is both the data Uri of that activity and the key for its captures in
 * the shared "pendingCaptures" bundle of the workflow state, which CommitStep later stores and
 * syncs. reset drops only this form's captures, so other form steps keep theirs.
 */
package com.norlebex.drive.account.security.workflow.steps;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.norlebex.drive.account.security.workflow.Workflow;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.helpers.PackageHelper;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class RequireFormStep extends WorkflowStep
{
    /**
     * Form Uri string, also the key for this step's captures.
     */
    private final String form;

    public RequireFormStep(Workflow workflow, String form)
    {
        super(workflow);

        this.form = form;
    }

    @Override
    protected boolean handleContinue(@NonNull Context c, @NonNull Intent data)
    {
        // Fetched before parsing, so the bundle exists in the state even when parsing fails.
        Bundle bundle = getPendingCaptures();
        String[] captures = getCaptures(c, data);
        if (captures == null)
        {
            log.info("handleContinue false - no captures");
            return false;
        }

        // Completing the same form again replaces the earlier captures rather than adding to them.
        bundle.putStringArray(form, captures);

        return super.handleContinue(c, data);
    }

    protected String[] getCaptures(@NonNull Context c, @NonNull Intent data)
    {
        String capturesJson = data.getStringExtra("capturesJson");
        try
        {
            // Each element must be a JSON object and is re-serialized on its own. "[]" yields an
            // empty array, which still counts as success, while any malformed element makes the
            // whole result null.
            JSONArray array = new JSONArray(capturesJson);
            String[] captures = new String[array.length()];
            for (int i = 0; i < array.length(); i++)
            {
                captures[i] = array.getJSONObject(i).toString();
            }

            return captures;
        } catch (JSONException e)
        {
            RemoteLog.e(getClass().getName(), "Error parsing JSON captures returned by form " + form, e);
            workflow.showToast(c, "Error retrieving data returned by form");
            return null;
        }
    }

    @Override
    public void reset(@NonNull Context c)
    {
        // Also creates an empty pending bundle when none existed.
        Bundle bundle = getPendingCaptures();
        if (bundle.containsKey(form))
        {
            bundle.remove(form);
        }

        super.reset(c);
    }

    @Override
    public void execute(@NonNull Context c, @NonNull PendingIntent redirect) throws Exception
    {
        if (PackageHelper.isPackageInstalled(c, "com.norlebex.drive.dashboard"))
        {
            Intent intent = new Intent();
            intent.setClassName("com.norlebex.drive.dashboard", "com.norlebex.drive.jobs.FormActivity");
            intent.putExtra("accountId", workflow.account.getId());
            intent.putExtra("targetUserId", workflow.state.getString("targetUserId"));
            if (workflow.state.containsKey("targetUserIds"))
            {
                intent.putExtra("targetUserIds", workflow.state.getStringArray("targetUserIds"));
            }
            if (workflow.state.getBoolean("assignmentSet", false))
            {
                // pass the selected assignment on to the form
                String primary = workflow.state.getString("primaryVehicleId");
                String[] trailers = workflow.state.getStringArray("trailerIds");
                // Stamped with the current time, not the time the assignment was chosen.
                Assignment assignment = new Assignment(primary, trailers, new Date());
                Bundle bundle = assignment.toBundle();
                intent.putExtra("targetAssignment", bundle);
            }
            intent.setData(Uri.parse(form));
            intent.putExtra("redirect", redirect);
            // Starting an activity from a Context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(intent);
        } else
        {
            RemoteLog.i(getClass().getName(), "Sign-in or Sign-out Form Policy set, but Jobs not installed");
            workflow.showToast(c, "Jobs app must be installed to complete required forms.");
            // Sends request code 0 with no result intent attached.
            redirect.send(0);
        }
    }

    protected Bundle getPendingCaptures()
    {
        // handleContinue and reset edit the returned bundle directly without putting it back into
        // the state.
        Bundle bundle = workflow.state.getBundle("pendingCaptures");
        if (bundle == null)
        {
            bundle = new Bundle();
            workflow.state.putBundle("pendingCaptures", bundle);
        }
        return bundle;
    }
}
