/*
 * Shows an ELD driver's selectable rule sets in a spinner, along with the current status, total
 * time and since-time text, all driven by EldRulesAvailabilityDetailPresenter. The driver id and
 * the read-only flag come from the host activity's intent in onCreateView. After that,
 * onViewCreated asks the presenter to load rules and onResume asks it for the current rule set id.
 * The presenter answers through updateSpinnerRules, selectRuleSetId and the display methods. A
 * shared ignoreRulesetChange flag separates selections made by code from user picks, so only user
 * picks open a confirmation dialog, and rule set changes are reported to the host activity through
 * RuleSetChangeListener.
 */
package com.renrorel.drive.android.modules.eld.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.modules.shared.fragments.LoadingFragment;
import com.renrorel.drive.lib.helper.DialogHelper;
import com.renrorel.drive.modules.eld.data.EldRuleSet;
import com.renrorel.drive.modules.eld.mvp.presenters.EldRulesAvailabilityDetailPresenter;
import com.renrorel.drive.modules.eld.mvp.views.EldRulesAvailabilityDetailView;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.modules.user.Core360User;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldRulesAvailabilityDetailFragment
   extends LoadingFragment<EldRulesAvailabilityDetailView, EldRulesAvailabilityDetailPresenter>
   implements EldRulesAvailabilityDetailView
{
   private static final Logger log = LoggerFactory.getLogger(EldRulesAvailabilityDetailFragment.class);

   /**
    * These intent extra keys are read from the host activity's intent, not from fragment
    * arguments.
    */
   private static final String EXTRA_DRIVER_ID  = "driver_id";
   private static final String EXTRA_READ_ONLY  = "read_only";
   private static final long   DIALOG_TIMEOUT_MS = 10 * 1000;

   private static final String TAG_FRAGMENT_SELECTION = "fragment_selection";

   private TextView                 textCurrentStatus;
   private TextView                 textTotalTime;
   private TextView                 textSinceTime;
   private ArrayAdapter<EldRuleSet> rulesSpinnerAdapter;
   private AppCompatSpinner         rulesSpinner;
   /**
    * Holds the position shown before the latest spinner callback; the cancel path of the change
    * dialog restores it.
    */
   private int                      lastSelectedItemPosition;
   /**
    * Starts true so the first onItemSelected callback, raised when the spinner settles on its
    * initial item, is not treated as a user choice; each callback then resets it to false.
    */
   private boolean                  ignoreRulesetChange = true;
   private DialogHelper             dialogHelper;
   private RuleSetChangeListener    ruleSetChangeListener;
   private String                   driverId;
   private String                   ruleSetId;
   private boolean                  readOnly;

   /**
    * The host activity implements this. The boolean is true when the user has just applied a rule
    * set and false when code is only syncing the spinner to an existing one.
    */
   public interface RuleSetChangeListener
   {
      void onRuleSetChanged(EldRuleSet ruleSet, boolean local);
   }

   @Override
   public void onAttach(Activity activity)
   {
      super.onAttach(activity);
      // If the activity does not implement the interface, the error is only logged and the
      // listener stays null, so displayOptionsMenu does nothing.
      try
      {
         ruleSetChangeListener = (RuleSetChangeListener) activity;
      }
      catch (ClassCastException e)
      {
         log.error("Activity must implement interface of RuleSetChagneListener: ", e);
      }
   }

   @Nullable
   @Override
   public View onCreateView(LayoutInflater inflater,
                            @Nullable ViewGroup container,
                            @Nullable Bundle savedInstanceState)
   {
      View view = super.onCreateView(inflater, container, savedInstanceState);

      dialogHelper = new DialogHelper(getActivity());

      setupRulesSpinner(view);

      textCurrentStatus = view.findViewById(R.id.text_current_status);
      textTotalTime = view.findViewById(R.id.text_total_time);
      textSinceTime = view.findViewById(R.id.text_since);
      // Read here so driverId is set before onViewCreated and onResume pass it to the presenter.
      driverId = getActivity().getIntent().getStringExtra(EXTRA_DRIVER_ID);
      readOnly = getActivity().getIntent().getBooleanExtra(EXTRA_READ_ONLY, false);

      // In read-only mode no listener is attached, so spinner changes never prompt or reach the
      // presenter.
      if (!readOnly)
         rulesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
         {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
               // A suppressed callback, from initial layout or a programmatic setSelection, still
               // updates lastSelectedItemPosition below, which keeps the restore target in step
               // with what is shown.
               if (!ignoreRulesetChange)
               {
                  final EldRuleSet ruleSet = rulesSpinnerAdapter.getItem(i);

                  showRulesetChangeDialog(ruleSet);
               }

               ignoreRulesetChange = false;
               lastSelectedItemPosition = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
         });

      return view;
   }

   /**
    * This is called from onItemSelected before lastSelectedItemPosition is overwritten, so the
    * local copy holds the position that was showing before the user's pick; for example, moving
    * from item 0 to item 2 and cancelling puts the spinner back on item 0.
    */
   private void showRulesetChangeDialog(EldRuleSet ruleSet)
   {
      int selectedItemPosition = lastSelectedItemPosition;

      AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppTheme))
            .setMessage(R.string.message_ruleset_changing_prompt)
            .setPositiveButton(R.string.action_apply, ((dialog, which) ->
            {
               getPresenter().changeRuleSet(ruleSet);
               displayOptionsMenu(ruleSet, true);
            }))
            .setNegativeButton(R.string.action_cancel, ((dialog, which) ->
            {
               // Set first so the onItemSelected fired by the reverting setSelection is swallowed
               // instead of reopening this dialog.
               ignoreRulesetChange = true;
               rulesSpinner.setSelection(selectedItemPosition);
            }))
            .setCancelable(false)
            .show();
      // The message view exists only once show() has built the dialog, so it is looked up
      // afterwards.
      TextView messageView = alert.findViewById(android.R.id.message);
      messageView.setGravity(Gravity.CENTER);
   }

   /**
    * The confirmation is cancelable and its negative button does nothing, so dismissing it submits
    * no event.
    */
   public void showShortHaulBigDayDialog()
   {
      AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppTheme))
            .setMessage(R.string.rules_availability_big_day_confirm_prompt_text)
            .setPositiveButton(R.string.action_apply, ((dialog, which) ->
            {
               getPresenter().submitBigDayElectedEvent();
               ActivityHelper.showToast(getContext(), getString(R.string.big_day_activated));
            }))
            .setNegativeButton(R.string.action_cancel, ((dialog, which) ->
            {
            }))
            .setCancelable(true)

            .show();
      TextView messageView = alert.findViewById(android.R.id.message);
      messageView.setGravity(Gravity.CENTER);
   }

   protected int getLayoutId()
   {
      return R.layout.fragment_eld_ruleavailability_detail;
   }

   protected int getContentViewId()
   {
      return R.id.content;
   }

   @NonNull
   public EldRulesAvailabilityDetailPresenter createPresenter()
   {
      return new EldRulesAvailabilityDetailPresenter(DriveApplication.getAppComponent(this));
   }

   public void displayDriverInfo(Core360User core360User)
   {
      getSupportActionBar().setSubtitle(core360User.getName());
   }

   public void selectRuleSetId(String ruleSetId, boolean selectDefault)
   {
      // The spinner is enabled only when there is a real choice (more than one rule set) and the
      // screen is editable, and it is hidden when the list is empty.
      rulesSpinner.setEnabled(rulesSpinnerAdapter.getCount() > 1 && !readOnly);
      rulesSpinner.setVisibility(rulesSpinnerAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);

      // A null or empty id falls back to the first item without notifying the listener.
      if (StringHelper.isNullOrEmpty(ruleSetId))
      {
         rulesSpinner.setSelection(0);
         lastSelectedItemPosition = 0;
         return;
      }

      for (int idx = 0; idx < rulesSpinnerAdapter.getCount(); idx++)
      {
         EldRuleSet ruleSet = rulesSpinnerAdapter.getItem(idx);
         if (ruleSet.getId().equals(ruleSetId))
         {
            this.ruleSetId = ruleSetId;
            // Spinner only fires onItemSelected when the position actually changes, so the
            // suppress flag is raised only then; raising it otherwise would swallow the user's
            // next real pick.
            if (rulesSpinner.getSelectedItemPosition() != idx)
               ignoreRulesetChange = true;
            rulesSpinner.setSelection(idx);
            lastSelectedItemPosition = idx;
            // Passing false marks this as a sync rather than a user-applied change.
            displayOptionsMenu(ruleSet, false);
            return;
         }
      }

      // Reached when the id is not in the list. With items [A, B], id "C" and default B, the
      // recursive call selects index 1 and notifies the listener, then the presenter is told to
      // switch to B. Passing false stops further recursion, and if the default is also not in the
      // list, nothing is selected.
      if (selectDefault && rulesSpinnerAdapter.getCount() > 0)
      {
         EldRuleSet defaultSet = presenter.getDefaultRuleset();
         if (defaultSet != null)
         {
            // Invoke self recursively with default ruleset id
            selectRuleSetId(defaultSet.getId(), false);
            presenter.changeRuleSet(defaultSet);
         }
      }
   }

   public void displayTotalTime(String totalTime)
   {
      textTotalTime.setVisibility(View.VISIBLE);
      textTotalTime.setText(totalTime);
   }

   public void displaySinceTime(String sinceTime)
   {
      textSinceTime.setVisibility(View.VISIBLE);
      textSinceTime.setText(sinceTime);
   }

   @Override
   public void displayCurrentStatus(String currentStatus)
   {
      textCurrentStatus.setVisibility(View.VISIBLE);
      textCurrentStatus.setText(currentStatus);
   }

   public void displayOptionsMenu(EldRuleSet ruleSet, boolean applied)
   {
      if (ruleSetChangeListener != null)
         ruleSetChangeListener.onRuleSetChanged(ruleSet, applied);
   }

   @Override
   public void updateSpinnerRules(List<EldRuleSet> rules)
   {
      // With one or no rule sets there is nothing to pick.
      if (rules.size() <= 1)
         rulesSpinner.setClickable(false);
      rulesSpinnerAdapter.clear();
      rulesSpinnerAdapter.addAll(rules);
      rulesSpinnerAdapter.notifyDataSetChanged();
      // The spinner stays disabled until selectRuleSetId recomputes its enabled state from the
      // refreshed item count.
      rulesSpinner.setEnabled(false);
   }

   private void setupRulesSpinner(View view)
   {
      rulesSpinner = view.findViewById(R.id.spinner_rules);
      // This is a plain ArrayAdapter, so each row shows the rule set's toString() using
      // item_rules_spinner.
      rulesSpinnerAdapter = new ArrayAdapter<EldRuleSet>(getActivity(), R.layout.item_rules_spinner)
      {
      };
      rulesSpinner.setAdapter(rulesSpinnerAdapter);
   }

   @Override
   public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
   {
      super.onViewCreated(view, savedInstanceState);

      // Rules load once per view creation; the current selection is refreshed separately on each
      // resume.
      getPresenter().loadRules(view.getContext(), driverId);
   }

   public void displayAnnotationDialog()
   {
      AnnotationDialogFragment annotationDialog = AnnotationDialogFragment.newInstance(false, true);
      // Request code 123 is what onActivityResult checks to recognise the annotation dialog's
      // result.
      annotationDialog.setTargetFragment(this, 123);
      annotationDialog.show(getActivity().getSupportFragmentManager(), TAG_FRAGMENT_SELECTION);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      // Only results for the annotation dialog are handled here. An empty comment submits no
      // adverse driving condition event and shows the not-activated toast.
      if (requestCode == 123)
      {
         String comment = data.getStringExtra("comment");
         if (!comment.isEmpty())
         {
            getPresenter().submitAdverseDrivingConditionEvent(comment);
         }
         ActivityHelper.showToast(getContext(), comment.isEmpty() ? getString(R.string.adverse_conditions_not_activated) : getString(R.string.adverse_conditions_activated));
      }
   }

   @Override
   public void onPause()
   {
      super.onPause();

      // Dismisses any progress dialog so it does not outlive the paused screen.
      dialogHelper.dismissProgressDialog();
   }

   @Override
   public void onResume()
   {
      super.onResume();
      // Runs on every resume, so the spinner is re-synced with the presenter's current rule set
      // each time the screen returns.
      getPresenter().retrieveCurrentRuleSetId(driverId);
   }
}
