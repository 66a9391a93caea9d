/*
 * Turns a step's JSON action entries into Action objects and filters them by the job's current
 * step state. fromJson(JSONArray, String) parses each entry with fromJson(JSONObject), which reads
 * the state lists through toStringSet and the optional confirm block through fromConfirm. It then
 * keeps only the actions allowed for activeState.
 */
package com.norlebex.drive.jobs.models;

import com.norlebex.drive.lib.helpers.JsonHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Action
{
  public String _id;
  public String display;
  public String state;
  public Set<String> disableForStates;
  public Set<String> enableForStates;
  public Set<String> triggers;
  public String form;
  public Confirm confirm;

  /**
   * Keeps an action unless its disableForStates contains activeState, and, when enableForStates is
   * present, only if that list contains activeState. Example: enableForStates [arrived] with a
   * null activeState drops the action, while an action with neither list is always kept.
   */
  public static Action[] fromJson(JSONArray jsonActions, String activeState)
    throws JSONException
  {
    List<Action> actions = new ArrayList<>();
    for (int i = 0; i < jsonActions.length(); i++)
    {
      Action a = fromJson(jsonActions.getJSONObject(i));
      if (	(a.disableForStates == null || !a.disableForStates.contains(activeState))
        && (a.enableForStates == null || a.enableForStates.contains(activeState)))
      {
        actions.add(a);
      }
    }

    Action[] actionArray = new Action[actions.size()];
    actions.toArray(actionArray);

    return actionArray;
  }

  public static Action fromJson(JSONObject jsonAction)
    throws JSONException
  {
    Action a = new Action();
    a._id = jsonAction.getString("_id");
    a.display = JsonHelper.optString(jsonAction, "display");
    a.form = JsonHelper.optString(jsonAction, "form");
    a.state = JsonHelper.optString(jsonAction, "state");
    a.disableForStates = toStringSet(jsonAction.optJSONArray("disableForStates"));
    a.enableForStates = toStringSet(jsonAction.optJSONArray("enableForStates"));
    // Triggers are read from the singular "trigger" key.
    a.triggers = toStringSet(jsonAction.optJSONArray("trigger"));
    // A confirm block must hold "text", or JSONException is thrown.
    a.confirm = jsonAction.has("confirm") ? fromConfirm(jsonAction.getJSONObject("confirm")) : null;
    return a;
  }

  private static Confirm fromConfirm(JSONObject jsonConfirm)
    throws JSONException
  {
    Confirm conf = new Confirm();
    conf.text = jsonConfirm.getString("text");
    conf.positiveButton = JsonHelper.optString(jsonConfirm, "positiveButton");
    conf.negativeButton = JsonHelper.optString(jsonConfirm, "negativeButton");

    return conf;
  }

  /**
   * Returns null for an absent array, so callers can tell a missing list from an empty one. JSON
   * nulls are kept as null entries, which lets a list match a null activeState, and duplicate
   * entries collapse.
   */
  private static Set<String> toStringSet(JSONArray disabledForStatesJson)
    throws JSONException
  {
    if (disabledForStatesJson == null)
    {
      return null;
    }
    Set<String> disabledForStates = new HashSet<>();
    for(int i = 0; i < disabledForStatesJson.length(); i++)
    {
      disabledForStates.add(disabledForStatesJson.isNull(i) ? null : disabledForStatesJson.getString(i));
    }
    return disabledForStates;
  }

  @Override
  public String toString()
  {
    return display != null && !display.isEmpty() ? display : _id;
  }
}
