/*
 * Gathers static helpers for jobs held as JSON and for the dashboard cards about jobs. The step
 * lookups walk a job's "steps" array by "_id". setActiveStepValues uses getStepOrFirst and
 * getStepOrNull to fill the active-step columns of a job row, and getActiveStepIdFromState picks
 * the first unfinished step from a state document. readJobJSON and readJobStateJSON read one JSON
 * column of a job row through the content resolver. The display methods build PendingIntentCard
 * objects and pass them to the card model, and hideSiteCard and hideJobUpdatesCard remove cards
 * using the same key string and id that those display methods use.
 */
package com.norlebex.drive.jobs.helpers;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.renrorel.drive.android.modules.cards.PendingIntentCard;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.jobs.JobListActivity;
import com.norlebex.drive.jobs.models.Job;
import com.norlebex.drive.jobs.models.Site;
import com.norlebex.drive.jobs.services.JobService;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.lib.ContentUri;
import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.helpers.JsonHelper;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.vehicle.Vehicle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JobHelper
{
  private static final Logger log = LoggerFactory.getLogger(JobHelper.class);
  /**
   * Fixed card id shared by displayJobUpdatesCard and hideJobUpdatesCard, so the removal targets
   * the same key and id the display used.
   */
  private static final int CARD_ID_JOBS = 0;

  private JobHelper()
  {

  }

  /**
   * Returns the step whose "_id" equals stepId, or the first step when stepId is null. Returns
   * null when jobJson is null, the steps array is empty, or nothing matches, and a missing "steps"
   * array throws JSONException. Example: steps [a, b] give a for a null stepId, b for "b" and null
   * for "c".
   */
  public static JSONObject getStepOrFirst(JSONObject jobJson, String stepId)
    throws JSONException
  {
    if (jobJson == null)
    {
      return null;
    }

    JSONArray steps = jobJson.getJSONArray("steps");
    for(int i = 0; i < steps.length(); i++)
    {
      JSONObject step =  steps.getJSONObject(i);

      // If stepId is null, the first one is returned
      // Otherwise only returns a step if its id matches stepId
      if (stepId == null || stepId.equals(step.getString("_id")))
      {
        return step;
      }
    }

    return null;
  }

  /**
   * Like getStepOrFirst but with no fallback, so a null stepId gives null rather than the first
   * step. It is used on both job JSON and job status JSON, since both carry a "steps" array keyed
   * by "_id".
   */
  public static JSONObject getStepOrNull(JSONObject jobJson, String stepId)
    throws JSONException
  {
    if (stepId == null)
    {
      return null;
    }

    JSONArray steps = jobJson.getJSONArray("steps");
    for(int i = 0; i < steps.length(); i++)
    {
      JSONObject step =  steps.getJSONObject(i);
      if (stepId.equals(step.getString("_id")))
      {
        return step;
      }
    }

    return null;
  }

  /**
   * Writes the active-step columns of a job row into values. The isComplete column is only touched
   * when a status document is given, and it is written as 1 or null, never 0. When the job is
   * complete, or no step is found for activeStepId, all five active-step columns are set to null.
   * A null activeStepId falls back to the first step. Example: status {isComplete:false}, a null
   * id and a first step s1 with no timeWindow give activeStepId s1, its siteId, s1's state from
   * the status steps, and null times.
   */
  public static void setActiveStepValues(JSONObject jobJson, JSONObject jobStatusJson, String activeStepId, ContentValues values) throws JSONException
  {
    boolean isComplete = (
      jobStatusJson != null
        && jobStatusJson.optBoolean("isComplete", false));

    if (jobStatusJson != null)
    {
      values.put("isComplete", isComplete ? 1 : null);
    }

    JSONObject activeStep = JobHelper.getStepOrFirst(jobJson, activeStepId);
    if (!isComplete && activeStep != null)
    {
      // Overwrites the argument so that a null input resolves to the first step's id, which the
      // status lookup below then uses.
      activeStepId = activeStep.getString("_id");
      values.put("activeStepId", activeStepId);
      values.put("activeStepSiteId", JsonHelper.optString(activeStep, "siteId"));

      if (jobStatusJson != null)
      {
        JSONObject activeStepState = JobHelper.getStepOrNull(jobStatusJson, activeStepId);
        values.put("activeStepState", JsonHelper.optString(activeStepState, "state"));
      }

      JSONObject timeWindow = activeStep.optJSONObject("timeWindow");
      if (timeWindow != null)
      {
        values.put("activeStepWhenFrom", DateHelper.isoDateStringToLong(JsonHelper.optString(timeWindow, "from")));
        values.put("activeStepWhenTo", DateHelper.isoDateStringToLong(JsonHelper.optString(timeWindow, "to")));
      }
      else
      {
        // The (Integer) casts select a ContentValues.put overload, because a bare null would be an
        // ambiguous call.
        values.put("activeStepWhenFrom", (Integer)null);
        values.put("activeStepWhenTo", (Integer)null);
      }
    }
    else
    {
      values.put("activeStepId", (String) null);
      values.put("activeStepSiteId", (String) null);
      values.put("activeStepState", (String) null);
      values.put("activeStepWhenFrom", (Integer)null);
      values.put("activeStepWhenTo", (Integer)null);
    }
  }


  /**
   * Returns the id of the first step, in the job's own order, whose state in stateJson isn't
   * "complete". Steps absent from the state, or without a state value, count as unfinished.
   * Example: steps [a, b, c] with states {a: complete, b: arrived} give b. If all three are
   * complete the result is null, as it is when either argument is null.
   */
  public static String getActiveStepIdFromState(JSONObject jobJson, JSONObject stateJson)
    throws JSONException
  {
    if (jobJson == null || stateJson == null)
    {
      return null;
    }

    JSONArray activeSteps = jobJson.getJSONArray("steps");
    JSONArray activeStepState = stateJson.getJSONArray("steps");

    // Maps each step id to its state so each job step needs one lookup rather than a rescan of the
    // state array.
    Map<String, String> stepStates = new HashMap<>();
    for(int i = 0; i < activeStepState.length(); i++)
    {
      JSONObject state = activeStepState.getJSONObject(i);
      String id = state.getString("_id");
      String s = JsonHelper.optString(state, "state");
      if (s != null)
      {
        stepStates.put(id, s);
      }
    }

    for(int i = 0; i < activeSteps.length(); i++)
    {
      String id = activeSteps.getJSONObject(i).getString("_id");
      String state = stepStates.containsKey(id) ? stepStates.get(id) : null;
      if (!"complete".equals(state))
      {
        return id;
      }
    }

    return null;
  }

  /**
   * Finds an entry of the job's "actions" array by "_id", returning null when actionId is null or
   * nothing matches.
   */
  public static JSONObject getActionOrNull(JSONObject jobJson, String actionId)
    throws JSONException
  {
    if (actionId == null)
    {
      return null;
    }

    JSONArray actions = jobJson.getJSONArray("actions");
    for (int i = 0; i < actions.length(); i++)
    {
      JSONObject action = actions.getJSONObject(i);
      if (actionId.equals(action.getString("_id")))
      {
        return action;
      }
    }

    return null;
  }

  /**
   * readJobJSON and readJobStateJSON differ only in the column they read, "jobJson" or
   * "jobStepJson".
   */
  public static JSONObject readJobJSON(Context ctx, Core360Account acct, String jobId)
  {
    return readJSON(ctx, acct, jobId, "jobJson");
  }

  public static JSONObject readJobStateJSON(Context ctx, Core360Account acct, String jobId)
  {
    return readJSON(ctx, acct, jobId, "jobStepJson");
  }

  /**
   * Queries one column of one job row and parses it. Returns null when the resolver gives no
   * cursor, there is no row, the column is null, or the text isn't valid JSON, which is logged
   * remotely. Only the first row is read, and the finally block closes the cursor on every path,
   * including the early return.
   */
  private static JSONObject readJSON(Context ctx, Core360Account acct, String jobId, String columnId)
  {
    Uri uri = ContentUri.getJobUri(acct, jobId);
    String[] projection = new String[] { columnId };
    Cursor cursor = ctx.getContentResolver().query(uri, projection, null, null, null);
    if (cursor == null)
    {
      return null;
    }
    try
    {
      if (cursor.moveToFirst())
      {
        if (!cursor.isNull(0))
        {
          return new JSONObject(cursor.getString(0));
        }
      }
    }
    catch (JSONException ex)
    {
      RemoteLog.e("job-helper", "Reading JSON from database", ex);
    }
    finally
    {
      cursor.close();
    }
    return null;
  }

  /**
   * Shows a card for arriving at a site, with one text line per job using its active step's
   * "display" or else its "_id". Each job's stepJson must be set. A step lacking both keys throws
   * JSONException, which is logged, and no card is shown. Example: two jobs give subtitle "2 jobs
   * here" and quantity 2.
   */
  public static void displayArriveSiteCard(Context context, Site site, Job[] jobsAtSite)
  {
    try
    {
      // The ".site" key plus the hash of the site id is the pair hideSiteCard passes to
      // removeCard.
      PendingIntentCard card = new PendingIntentCard(context, JobService.class.getPackage().getName() + ".site", site._id.hashCode());
      card.source = "Jobs";
      card.priority = 10;
      card.title = site.toString();
      card.quantity = jobsAtSite.length;
      String jobsAtSiteString = jobsAtSite.length == 1 ? "1 job" : jobsAtSite.length + " jobs";
      card.subtitle = jobsAtSiteString + " here";
      card.color = 0xffff8800;
      card.sound = context.getApplicationContext().getPackageName() + "|audio/audio_new_job.ogg";
      // Speech is left null when the site has no display name.
      card.speech = site.display != null ? "Arrived at " + site.display + ". " + jobsAtSiteString + " to do here." : null;
      List<String> jobNames = new ArrayList<>();
      for(Job job : jobsAtSite)
      {
        JSONObject stepJson = job.stepJson;
        jobNames.add(stepJson.getString(stepJson.has("display") ? "display" : "_id"));
      }
      card.text = StringHelper.join("\n", jobNames);

      Intent intent = new Intent(context, JobListActivity.class);
      intent.putExtra("siteIdFilter", site._id);
      // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same request
      // code, so the list opens filtered to this site.
      card.clickAction = PendingIntent.getActivity(context, site.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

      card.longClickAction = PendingIntentCard.createRemoveCardAction(context, card);

      log.trace(card.title + "\n" + card.text + "\n" + card.speech);
      LegacyApplication.getAppComponent(context).cardModel().displayCard(card);
    }
    catch (JSONException ex)
    {
      RemoteLog.e(TAG, "Error displaying card for site " + site._id, ex);
    }

  }

  /**
   * Shows the card for leaving a site with unfinished jobs. It is built the same way as the arrive
   * card, but with priority 100 and its own title, subtitle and speech. Both site cards use the
   * key and id that hideSiteCard passes to removeCard.
   */
  public static void displayDepartSiteCard(Context context, Site site, Job[] incompleteJobsAtSite)
  {
    try
    {
      PendingIntentCard card = new PendingIntentCard(context, JobService.class.getPackage().getName() + ".site", site._id.hashCode());
      card.source = "Jobs";
      card.priority = 100;
      String jobsAtSiteString = incompleteJobsAtSite.length == 1 ? "1 job" : incompleteJobsAtSite.length + " jobs";
      card.title = "Please complete";
      card.quantity = incompleteJobsAtSite.length;
      card.subtitle = jobsAtSiteString + " at " + site.toString();
      card.color = 0xffff0000;
      card.sound = context.getApplicationContext().getPackageName() + "|audio/audio_new_job.ogg";
      card.speech = site.display != null ? "Please complete " + jobsAtSiteString + " before departing from " + site.display + "." : null;
      List<String> jobNames = new ArrayList<>();
      for(Job job : incompleteJobsAtSite)
      {
        JSONObject stepJson = job.stepJson;
        jobNames.add(stepJson.getString(stepJson.has("display") ? "display" : "_id"));
      }
      card.text = StringHelper.join("\n", jobNames);

      Intent intent = new Intent(context, JobListActivity.class);
      intent.putExtra("siteIdFilter", site._id);
      card.clickAction = PendingIntent.getActivity(context, site.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
      card.longClickAction = PendingIntentCard.createRemoveCardAction(context, card);

      log.trace(card.title + "\n" + card.text + "\n" + card.speech);
      LegacyApplication.getAppComponent(context).cardModel().displayCard(card);
    }
    catch (JSONException ex)
    {
      RemoteLog.e(TAG, "Error displaying card for site " + site._id, ex);
    }
  }

  /**
   * Shows or refreshes the job-updates card, or hides it when the counts sum to zero or less. The
   * text gets one line per nonzero count, in the order removed, new, updated. Example: new 2,
   * updated 0 and removed 1 give text "1 removed\n2 new", title "3 Job Updates", quantity 3 and
   * the plural speech. A total of 1 gives the singular title and speech.
   */
  public static void displayJobUpdatesCard(Context context, Core360Account account, Assignment assignment, int newJobCount, int updatedJobCount, int removedJobCount)
  {
    int totalJobUpdates = newJobCount + updatedJobCount + removedJobCount;
    if (totalJobUpdates > 0)
    {
      StringBuilder textBuilder = new StringBuilder();
      if (removedJobCount > 0)
      {
        textBuilder.append(removedJobCount).append(" removed");
      }
      if (newJobCount > 0)
      {
        // A newline is added only between entries, so the text never starts with a blank line.
        if (textBuilder.length() > 0)
        {
          textBuilder.append("\n");
        }
        textBuilder.append(newJobCount).append(" new");
      }
      if (updatedJobCount > 0)
      {
        if (textBuilder.length() > 0)
        {
          textBuilder.append("\n");
        }
        textBuilder.append(updatedJobCount).append(" updated");
      }

      StringBuilder speechBuilder = new StringBuilder();
      if (totalJobUpdates == 1)
      {
        speechBuilder.append("Job update received.\n");
      }
      else
      {
        speechBuilder.append("Job updates received.\n");
      }

      PendingIntentCard card = new PendingIntentCard(context, JobService.class.getPackage().getName(), CARD_ID_JOBS);
      card.source = "Jobs";
      card.priority = CARD_ID_JOBS;
      card.text = textBuilder.toString();
      card.color = 0xffff8800;
      card.speech = speechBuilder.toString();
      card.sound = context.getApplicationContext().getPackageName() + "|audio/audio_new_job.ogg";
      card.quantity = totalJobUpdates;
      // The subtitle falls back to the raw primary vehicle id when the vehicle model returns no
      // vehicle for it.
      Vehicle vehicle = LegacyApplication.getAppComponent(context).vehicleModel().getVehicleLegacy(assignment.primaryVehicleId);
      card.subtitle = "For " + (vehicle == null ? assignment.primaryVehicleId : vehicle.getDisplay());
      if (totalJobUpdates != 1)
      {
        card.title = totalJobUpdates + " Job Updates";
      }
      else
      {
        card.title = "Job Update";
      }

      // The intent carries no siteIdFilter extra, so this card opens the job list unfiltered.
      card.clickAction = PendingIntent.getActivity(context, 0, new Intent(context, JobListActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

      log.trace(card.title + "\n" + card.text + "\n" + card.speech);
      LegacyApplication.getAppComponent(context).cardModel().displayCard(card);
    }
    else
    {
      log.trace("No New Messages");
      hideJobUpdatesCard(context);
    }
  }

  /**
   * Removes the card registered under the ".job" key with the hash of the job id, so jobId must be
   * non-null.
   */
  public static void hideJobCard(Context context, String jobId)
  {
    LegacyApplication.getAppComponent(context).cardModel().removeCard(JobService.class.getPackage().getName() + ".job", jobId.hashCode());
  }

  public static void hideSiteCard(Context context, String siteId)
  {
    LegacyApplication.getAppComponent(context).cardModel().removeCard(JobService.class.getPackage().getName() + ".site", siteId.hashCode());
  }

  public static void hideJobUpdatesCard(Context context)
  {
    LegacyApplication.getAppComponent(context).cardModel().removeCard(JobService.class.getPackage().getName(), CARD_ID_JOBS);
  }
  /**
   * Static, so the card methods above can use it even though it is declared after them.
   */
  private static final String TAG = "job-helper";
}
