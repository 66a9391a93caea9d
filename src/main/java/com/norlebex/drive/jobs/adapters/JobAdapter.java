/*
 * Renders each `Job` as a list row. Current jobs are drawn at full opacity, and other jobs are
 * dimmed. The row shows the run, step and site, manual action buttons, a step icon and a
 * time-window panel. Icon, colour, navigation target and time window all come from the step JSON
 * found via `JobHelper.getStepOrFirst`. Tapping the row runs `ActionHelper.performDefaultAction`.
 * Action buttons and overflow menu items call `ActionHelper.perform`, going through a confirmation
 * dialog first when the action has a `confirm` block. Icon loading uses the same `ViewHolder` and
 * `PlaceholderDisplayListener` pairing as the form adapter.
 */
package com.norlebex.drive.jobs.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.norlebex.drive.R;
import com.norlebex.drive.jobs.helpers.ActionHelper;
import com.norlebex.drive.jobs.helpers.JobHelper;
import com.norlebex.drive.jobs.models.Action;
import com.norlebex.drive.jobs.models.Job;
import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.helpers.JsonHelper;
import com.norlebex.drive.lib.models.NavigationStrategy;
import com.norlebex.drive.lib.views.DynamicButton;
import com.norlebex.drive.lib.views.IconPlaceholderView;
import com.norlebex.drive.lib.views.ProgressView;
import com.norlebex.drive.modules.account.Core360Account;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JobAdapter extends ArrayAdapter<Job> {

    static final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    private static final String TAG = "job-adapter";

    private final Core360Account account;
    /**
     * The constructor's context, passed to action and confirmation callbacks; view building uses
     * `getContext()` instead.
     */
    private Context context;

    public JobAdapter(Context context, Core360Account account, int resId, int textViewResourceId) {
        super(context, resId, textViewResourceId, new ArrayList<>());
        this.context = context;
        this.account = account;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        final Job job = getItem(position);

        Resources resources = getContext().getResources();

        // Non-current jobs get the dim background and 65% opacity, so only the current job stands
        // out.
        v.setBackground(job.isCurrent ? resources.getDrawable(R.drawable.item_background) : resources.getDrawable(R.drawable.item_background_dim));
        v.setAlpha(job.isCurrent ? 1.0f : 0.65f);

        // Replaced on every bind, so a recycled row always acts on the job now at this position.
        v.setOnClickListener(view -> ActionHelper.performDefaultAction(context, account, job));

        // kick out run number
        TextView text = v.findViewById(R.id.textRun);

        if (text != null) {
            if (job.runId != null) {
                text.setText(job.toRunString());
                text.setVisibility(View.VISIBLE);
            } else {
                text.setVisibility(View.GONE);
            }
        }

        // step number
        text = v.findViewById(R.id.textStep);

        if (text != null) {
            // Completed jobs show the literal text "complete" in place of the step description.
            text.setText(!job.isComplete ? job.toStepString() : "complete");
        }

        // actions
        LinearLayout actions = v.findViewById(R.id.actionLayout);

        if (actions != null) {
            populateActions(v, job, actions);
            // `INVISIBLE` rather than `GONE` keeps the action area's space, so rows for
            // non-current jobs keep the same layout.
            actions.setVisibility(job.isCurrent ? View.VISIBLE : View.INVISIBLE);
        }

        // kick out the current site
        text = v.findViewById(R.id.textSite);

        if (text != null) {
            if (job.isComplete) {
                text.setVisibility(View.GONE);
            }
            else {
                text.setVisibility(View.VISIBLE);
                text.setText(job.activeStepSite);
            }
        }

        // grab details on how to display the current step
        JSONObject step = null;

        try {
            // On a `JSONException`, `step` stays null; the icon is then reset and the time window
            // hidden further down.
            step = JobHelper.getStepOrFirst(job.jobJson, job.activeStepId);
        } catch (JSONException e) {
            RemoteLog.e(TAG, "Parsing JSON job stetps", e);
        }

        // links the views to the holder
        ViewHolder holder = new ViewHolder();
        holder.image = v.findViewById(R.id.icon);
        holder.placeholder = v.findViewById(R.id.placeholder);
        
        v.setTag(holder);

        if (holder.placeholder != null) {

            if (job.isComplete) {
                // `INVISIBLE` keeps the icon's space for completed jobs so the text columns stay
                // aligned.
                holder.placeholder.setVisibility(View.INVISIBLE);
            }
            else {
                holder.placeholder.setVisibility(View.VISIBLE);
                holder.placeholder.setText(job.activeStepSite);

                if (step != null) {
                    // determine if location can be navigated to

                    JSONObject location = step.optJSONObject("location");

                    if (location != null) {
                        try {
                            double latitude = location.getDouble("latitude");
                            double longitude = location.getDouble("longitude");

                            holder.placeholder.setOnClickListener(view -> NavigationStrategy.navigateTo((Activity) getContext(), account, latitude, longitude));

                        } catch (JSONException e1) {
                            RemoteLog.e(TAG, "Can not parse location", e1);
                            holder.placeholder.setOnClickListener(null);
                        }
                    } else {
                        holder.placeholder.setOnClickListener(null);
                    }

                    // Each icon property is either set or explicitly reset to null, so a recycled
                    // row never keeps the previous job's colour, text or image.
                    String color = JsonHelper.optString(step, "iconColor");

                    if (color != null && !color.isEmpty()) {
                        try {
                            holder.placeholder.setColor(color);
                        } catch (Exception e) {
                            RemoteLog.e(TAG, "Can not apply color", e);
                            holder.placeholder.setColor(null);
                        }
                    }
                    else {
                        holder.placeholder.setColor(null);
                    }

                    String iconText = JsonHelper.optString(step, "iconText");

                    if (iconText != null && ! iconText.isEmpty()) {
                        try {
                            holder.placeholder.setIconText(iconText);
                        } catch (Exception e) {
                            RemoteLog.e(TAG, "Can not apply text", e);
                            holder.placeholder.setIconText(null);
                        }
                    }
                    else {
                        holder.placeholder.setIconText(null);
                    }

                    String imageUri = JsonHelper.optString(step, "iconUrl");

                    // Unlike the form adapter, the image is made visible before loading finishes;
                    // the listener hides the placeholder once the bitmap arrives.
                    if (imageUri != null && ! imageUri.isEmpty()) {
                        try {
                            if (holder.image != null) {
                                holder.image.setVisibility(View.VISIBLE);
                                PlaceholderDisplayListener listener = new PlaceholderDisplayListener(holder);

                                ImageLoader.getInstance().displayImage(imageUri, holder.image, options, listener);
                            }
                        } catch (Exception e) {
                            RemoteLog.e(TAG, "Can not apply color", e);
                            holder.image.setVisibility(View.GONE);
                        }
                    } else {
                        if (holder.image != null) {
                            holder.image.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // No step data: clear every icon property so nothing carries over from a
                    // recycled row.
                    holder.placeholder.setOnClickListener(null);
                    holder.placeholder.setColor(null);
                    holder.placeholder.setIconText(null);
                    if (holder.image != null) {
                        holder.image.setVisibility(View.GONE);
                    }
                }
            }
        }

        // finally, the time window if available
        View container = v.findViewById(R.id.timeWindow);

        // Shown only for incomplete jobs with a step; a step without a `timeWindow` object still
        // reaches `bindTimeWindow`, which hides every child.
        if (!job.isComplete && step != null) {
            bindTimeWindow(container, step.optJSONObject("timeWindow"));
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }

        return v;

    }

    /**
     * Picks one of six states from the optional ISO `from` and `to` dates, and the order of the
     * checks decides overlaps. A date that parses to null counts as absent. Example: from 10:00,
     * to 12:00, now 13:00 gives "closed" even though both dates are set. The same window at 09:00
     * gives "waiting", and at 11:00 it shows progress.
     */
    protected void bindTimeWindow(View container, JSONObject timeWindow) {

        TextView state = container.findViewById(R.id.textTimeWindowState);
        TextView details = container.findViewById(R.id.textTimeWindowDetails);
        TextView title = container.findViewById(R.id.textTimeWindowTitle);
        TextView late = container.findViewById(R.id.textTimeWindowLate);

        // setup progress
        ProgressView progress = container.findViewById(R.id.timeWindowProgress);

        if (timeWindow != null)
        {
            String fromStr = JsonHelper.optString(timeWindow, "from");
            String toStr = JsonHelper.optString(timeWindow, "to");

            Date from = DateHelper.parseIsoDate(fromStr);
            Date to = DateHelper.parseIsoDate(toStr);
            Date now = new Date();

            // Checked first, so a `to` in the past wins over every other combination.
            if (to != null && to.compareTo(now) <= 0) {
                // closed
                state.setText(R.string.job_closed_state);
                state.setVisibility(View.VISIBLE);
                details.setVisibility(View.GONE);
                late.setVisibility(View.VISIBLE);
                title.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
            } else if (from != null && from.compareTo(now) >= 0) {
                // waiting to open
                state.setText(R.string.job_open_state);
                state.setVisibility(View.VISIBLE);

                // output opening time
                title.setText(DateHelper.formatVague(getContext(), from));
                state.setVisibility(View.VISIBLE);

                // output exact time
                String timeStr = DateHelper.formatTime(getContext(), from);
                details.setText(timeStr);
                details.setVisibility(View.VISIBLE);

                late.setVisibility(View.GONE);
                title.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);

            } else if (to != null && from != null) {
                // open to close
                state.setText(R.string.job_now_state);
                state.setVisibility(View.VISIBLE);

                // output closing time
                details.setText(getContext().getResources().getString(R.string.job_until,
                        DateHelper.formatVague(getContext(), to)));
                details.setVisibility(View.VISIBLE);

                // output progress from open to close
                float intervalMs = to.getTime() - from.getTime();
                float passedMs = now.getTime() - from.getTime();

                progress.setProgress(passedMs / intervalMs);

                late.setVisibility(View.GONE);
                title.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            } else if (to != null && to.compareTo(now) >= 0) {
                // open until close
                state.setText(R.string.job_now_state);
                state.setVisibility(View.VISIBLE);

                title.setText(R.string.job_open_title);
                title.setVisibility(View.VISIBLE);

                // output closing time
                details.setText(getContext().getResources().getString(R.string.job_until,
                        DateHelper.formatVague(getContext(), to)));
                details.setVisibility(View.VISIBLE);

                late.setVisibility(View.GONE);
                title.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            } else if (from != null && from.compareTo(now) <= 0) {
                // open forever
                state.setText(R.string.job_now_state);
                state.setVisibility(View.VISIBLE);

                title.setText(R.string.job_open_title);
                title.setVisibility(View.VISIBLE);

                details.setVisibility(View.GONE);

                late.setVisibility(View.GONE);
                title.setVisibility(View.VISIBLE);

                progress.setVisibility(View.GONE);
            } else {
                // no usable window
                state.setVisibility(View.GONE);
                details.setVisibility(View.GONE);
                late.setVisibility(View.GONE);
                title.setVisibility(View.GONE);

                progress.setVisibility(View.GONE);
            }

        } else {
            state.setVisibility(View.GONE);
            details.setVisibility(View.GONE);
            late.setVisibility(View.GONE);
            title.setVisibility(View.GONE);

            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the action area from scratch because rows are recycled. Only actions whose
     * `triggers` are null or contain "manual" get a button or menu item. Buttons are never created
     * for index 0, and nothing is added unless there are at least two actions.
     */
    protected void populateActions(View container, final Job job, LinearLayout layout) {
        layout.removeAllViews();

        if (!job.isComplete && job.actions != null) {
            final Action[] actions = ActionHelper.getManualActions(job);

            // Maximum number of inline buttons, taken from a resource so it can vary by
            // configuration.
            int _actionCount = getContext().getResources().getInteger(R.integer.job_list_action_count);

            if (actions.length > 1) {
                int padding = (int) getContext().getResources().getDimension(R.dimen.quarter_margin);

                // When the candidates after index 0 exceed the slots, one slot goes to the
                // overflow button. Example: count 3 with 6 actions leaves 5 candidates, so count
                // becomes 2. Indices 1 and 2 get buttons, and indices 3 to 5 go to the menu.
                if (actions.length > 1 + _actionCount) {
                    _actionCount--;
                }

                int buttonHeight = (int) getContext().getResources().getDimension(R.dimen.ui_button_height);
                LinearLayout.LayoutParams _params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);

                int added = 0;
                // Stops after `_actionCount` buttons have been added, skipping non-manual actions
                // without using up a slot.
                for (int i = 1; i < actions.length && added < _actionCount; i++) {

                    final Action action = actions[i];

                    if (action.triggers == null || action.triggers.contains("manual")) {
                        Button button = new DynamicButton(getContext(), null);

                        button.setLayoutParams(_params);
                        button.setPadding(padding, 0, padding, 0);
                        button.setText(action.toString());
                        button.setBackgroundResource(R.drawable.button_action_background);
                        button.setOnClickListener(view -> {
                            if (action.confirm != null) {
                                displayConfirmationPopup(context, account, job, action);
                            } else {
                                ActionHelper.perform(context, account, job, action);
                            }
                        });

                        layout.addView(button);

                        added += 1;
                    }
                }
            }

            // Uses the possibly reduced `_actionCount`, so it matches the earlier decision to
            // reserve an overflow slot.
            if (actions.length > 1 + _actionCount) {
                Button button = new DynamicButton(getContext(), null, R.style.Theme_Ibright_Button);
                button.setText(R.string.job_action_overflow);
                button.setBackgroundResource(R.drawable.button_action_background);

                final List<Action> remainingActions = new ArrayList<>();

                // add the rest
                for (int i = 1 + _actionCount; i < actions.length; i++) {
                    Action action = actions[i];

                    if (action.triggers == null || action.triggers.contains("manual")) {
                        remainingActions.add(action);
                    }
                }

                button.setOnClickListener(view -> {
                    // Built fresh on every tap; all items share id 0, so each item's own listener
                    // identifies its action.
                    PopupMenu popup = new PopupMenu(getContext(), view);

                    for (final Action action : remainingActions)
                    {
                        MenuItem item = popup.getMenu().add(0, 0, 0, action.toString());
                        item.setOnMenuItemClickListener(menuItem -> {
                            if (action.confirm != null) {
                                displayConfirmationPopup(context, account, job, action);
                            } else {
                                ActionHelper.perform(context, account, job, action);
                            }

                            return true;
                        });
                    }

                    popup.show();
                });

                layout.addView(button);
            }
        }
    }

    /**
     * Shows `action.confirm.text` under a fixed "Confirm" title. The button labels fall back to
     * "Yes" and "No" when `confirm` supplies none. Only the positive button runs the action; the
     * negative one just dismisses the dialog.
     */
    private void displayConfirmationPopup(Context context, final Core360Account account, final Job job, final Action action) {
        new AlertDialog.Builder(context)
                .setTitle("Confirm")
                .setMessage(action.confirm.text)
                .setPositiveButton(action.confirm.positiveButton != null ? action.confirm.positiveButton : "Yes",
                        (dialog, which) -> ActionHelper.perform(context, account, job, action))
                .setNegativeButton(action.confirm.negativeButton != null ? action.confirm.negativeButton: "No", (dialog, which) -> {
                    // Do nothing.
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

}
