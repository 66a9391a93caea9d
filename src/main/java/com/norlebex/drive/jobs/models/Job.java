/*
 * Models one job row from the content provider and builds the list of jobs to show.
 * selectActiveJobs and selectFutureAutoReleaseJobs build query conditions, and query runs one
 * against the job URI with projection(). fromCursor turns each row into a Job through
 * fromCursorRow, which parses the job JSON, resolves the active step and filters its actions.
 * fromCursor then marks the current job of each run and drops hidden ones, so isCurrent is set
 * only on jobs that pass through it.
 */
package com.norlebex.drive.jobs.models;

import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.Uri;

import com.norlebex.drive.jobs.helpers.JobHelper;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.lib.ContentUri;
import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.helpers.JsonHelper;
import com.norlebex.drive.lib.sqlite.BuiltQuery;
import com.norlebex.drive.lib.sqlite.Query;
import com.norlebex.drive.lib.sqlite.Sql;
import com.norlebex.drive.modules.account.Core360Account;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Job
{
  public static final String TAG = "job";
  public String _id;
  public String display;
  public String runId;
  public String runDisplay;
  /**
   * Position within the run. A null column reads as 0, and the lowest incomplete value among the
   * loaded jobs marks the run's current job.
   */
  public float runSequence;
  public float runDisplaySequence;
  public String activeStepId;
  public String activeStepSiteId;
  public String activeStepSite;
  public String activeStepDisplay;
  public String activeStepState;
  public JSONObject jobJson;
  public JSONObject stepJson;
  /**
   * Set by fromCursor, not by fromCursorRow.
   */
  public boolean isCurrent;
  public boolean isComplete;
  public boolean isStarted;
  public Action[] actions;
  public String vehicleId;
  public Date whenAcknowledged;
  public Date whenUpdateAcknowledged;

  /**
   * fromCursorRow reads these columns by index 0 to 10, so reordering one here means changing both
   * methods.
   */
  public static String[] projection()
  {
    return new String[] { "id", "activeStepId", "activeStepState", "jobJson", "isComplete", "run_id", "run_display",  "whenAcknowledged", "whenUpdateAcknowledged", "run_sequence", "run_displaySequence" };
  }

  /**
   * Matches incomplete, undeleted jobs with an active step on any of the assignment's vehicles.
   * The job must belong to no run, to a released run, or to a run whose auto-release time is set
   * (not -1) and earlier than now plus one minute.
   */
  public static Query selectActiveJobs(Assignment assignment)
  {
    // The added minute treats runs due to auto-release within the next minute as already released.
    long now = DateHelper.getUtcTime(new Date()) + /* grace period */ DateHelper.MILLISECONDS_PER_MINUTE;
    return Sql.and(
      Sql.in("vehicleId", assignment.allVehicleIds()),
      Sql.isNotNull("activeStepId"),
      Sql.notEquals("isComplete", 1L, 0L),
      Sql.notEquals("isDeleted", 1L, 0L),
      Sql.or(
        Sql.isNull("run_id"),
        Sql.equals("run_isReleased", 1L),
        Sql.and(
          Sql.notEquals("run_whenToAutoRelease", -1L),
          Sql.lessThan("run_whenToAutoRelease", now)
        )
      )
    );
  }

  /**
   * Matches jobs whose run auto-releases later than now, with no grace minute. A release time
   * within the next minute therefore matches both this query and selectActiveJobs.
   */
  public static Query selectFutureAutoReleaseJobs()
  {
    long now = DateHelper.getUtcTime(new Date());
    return Sql.and(
      Sql.isNotNull("activeStepId"),
      Sql.notEquals("isComplete", 1L, 0L),
      Sql.notEquals("isDeleted", 1L, 0L),
      Sql.equals("run_isReleased", 0L, 1L),
      Sql.greaterThan("run_whenToAutoRelease", now)
    );
  }

  /**
   * Returns null when the resolver gives no cursor. The cursor is closed after reading even if
   * fromCursor throws.
   */
  public static Job[] query(ContextWrapper ctx, Core360Account acct, BuiltQuery query, String orderByClause)
  {
    Uri uri = ContentUri.getJobUri(acct);
    Cursor cursor = ctx.getContentResolver().query(uri, projection(), query.query(), query.queryArgs(), orderByClause);

    if (cursor == null)
    {
      return null;
    }
    try
    {
      return fromCursor(cursor);
    } finally
    {
      cursor.close();
    }
  }

  /**
   * Rows that fail to parse are logged and leave null slots, which both loops below skip.
   */
  public static Job[] fromCursor(Cursor cursor)
  {
    int i = 0;
    Job[] jobs = new Job[cursor.getCount()];
    while(cursor.moveToNext())
    {
      try
      {
        jobs[i++] = Job.fromCursorRow(cursor);
      } catch (JSONException e)
      {
        RemoteLog.e(TAG, "Parsing job", e);
      }
    }

    // Find the lowest incomplete sequence of each run
    Map<String, Float> latestRuns = new HashMap<>();
    for(Job job: jobs)
    {
      if (job != null && job.runId != null && !job.isComplete)
      {
        if (latestRuns.containsKey(job.runId))
        {
          float rs = latestRuns.get(job.runId);
          if (rs > job.runSequence)
          {
            // There's an earlier job in the run which is incomplete
            latestRuns.put(job.runId, job.runSequence);
          }
        }
        else
        {
          latestRuns.put(job.runId, job.runSequence);
        }
      }
    }

    // We want to hide any jobs that are not the current one of their run and have hideIfNotCurrent set to true
    ArrayList<Job> visibleJobs = new ArrayList<>();
    for(Job job: jobs)
    {
      if (job == null)
      {
        continue;
      }
      // Example: a run with jobs at sequences 1 (complete), 2 and 3 maps to 2, so job 2 is current
      // and job 3 isn't, and jobs sharing the lowest sequence are all current. The map value is
      // unboxed and is present for every incomplete job with a run.
      job.isCurrent = !job.isComplete && (job.runId == null || job.runSequence == latestRuns.get(job.runId));
      Boolean hide = job.jobJson.optBoolean("hideIfNotCurrent", false);
      if (!job.isCurrent && hide)
      {
        // Skip
      }
      else
      {
        visibleJobs.add(job);
      }
    }

    return visibleJobs.toArray(new Job[visibleJobs.size()]);
  }

  /**
   * Throws JSONException when the jobJson column isn't valid JSON or lacks "vehicleId" or "steps",
   * or when the active step lacks "actions" or "_id".
   */
  public static Job fromCursorRow(Cursor cursor)
    throws JSONException
  {
    Job job = new Job();
    job._id = cursor.getString(0);
    job.activeStepId = cursor.isNull(1) ? null : cursor.getString(1);
    job.activeStepState = cursor.isNull(2) ? null : cursor.getString(2);
    job.jobJson = new JSONObject(cursor.getString(3));
    job.isComplete = !cursor.isNull(4) && cursor.getInt(4) == 1;
    job.display = JsonHelper.optString(job.jobJson, "display");
    job.vehicleId = job.jobJson.getString("vehicleId");

    if (job.activeStepId != null)
    {
      job.stepJson = JobHelper.getStepOrFirst(job.jobJson, job.activeStepId);
      if (job.stepJson != null)
      {
        job.activeStepDisplay = JsonHelper.optString(job.stepJson, "display");
        String siteId = JsonHelper.optString(job.stepJson, "siteId");
        String siteName = JsonHelper.optString(job.stepJson, "siteName");
        job.activeStepSite = siteName != null ? siteName : siteId;
        job.activeStepSiteId = siteId;
        job.actions = Action.fromJson(job.stepJson.getJSONArray("actions"), job.activeStepState);

        JSONObject firstStep = job.jobJson.getJSONArray("steps").getJSONObject(0);

        // A job counts as started when its active step is past the first step or already has a
        // state. Example: with steps [s1, s2], active s1 with no state is not started, while s1
        // with state arrived, or active s2, is started.
        job.isStarted = !job.stepJson.getString("_id").equals(firstStep.getString("_id")) || job.activeStepState != null;
      }
      else
      {
        // With no resolvable active step, a job counts as started only when it is complete.
        job.isStarted = job.isComplete;
      }
    }
    else
    {
      job.isStarted = job.isComplete;
    }

    if (!cursor.isNull(5))
    {
      job.runId = cursor.getString(5);
      // The run's display is read only when the row has a run.
      job.runDisplay = cursor.isNull(6) ? null : cursor.getString(6);
    }
    else
    {
      job.runId = null;
      job.runDisplay = null;
    }

    job.whenAcknowledged = cursor.isNull(7) ? null : DateHelper.fromUtcTime(cursor.getLong(7));
    job.whenUpdateAcknowledged = cursor.isNull(8) ? null : DateHelper.fromUtcTime(cursor.getLong(8));
    job.runSequence = cursor.isNull(9) ? 0 : cursor.getFloat(9);
    job.runDisplaySequence = cursor.isNull(10) ? 0 : cursor.getFloat(10);
    return job;
  }

  @Override
  public String toString()
  {
    return display != null && !display.isEmpty() ? display : _id;
  }

  public String toStepString()
  {
    return activeStepDisplay != null && !activeStepDisplay.isEmpty() ? activeStepDisplay : activeStepId;
  }

  public String toRunString()
  {
    // Falls back to runId, which may be null, when there is no run or its display is empty.
    return runId != null && runDisplay != null && !runDisplay.isEmpty() ? runDisplay : runId;
  }

  /**
   * Equality and hashCode use _id alone, so two loads of the same job are equal, and _id must be
   * non-null.
   */
  @Override
  public boolean equals(Object object)
  {
    if (this == object)
    {
      return true;
    }
    if (object == null || getClass() != object.getClass())
    {
      return false;
    }

    Job job = (Job) object;

    if (!_id.equals(job._id))
    {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode()
  {
    return _id.hashCode();
  }
}
