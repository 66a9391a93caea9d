/*
 * Presents the driver's selectable duty statuses at login, as a list or a two-column grid chosen
 * by a boolean resource. The presenter is built with the driver id from the activity intent and
 * supplies status definitions through displayStatuses. That method appends in-charge and sign-out
 * entries when they are enabled. Tapping a status routes to an annotation dialog, sign-out,
 * in-charge or a plain status change, depending on the definition, and close ends the host
 * activity.
 */
package com.renrorel.drive.android.modules.eld.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.list.RecyclerAdapter;
import com.renrorel.drive.android.modules.eld.viewholders.StatusCellResolver;
import com.renrorel.drive.android.modules.shared.fragments.LoadingFragment;
import com.renrorel.drive.modules.eld.data.EldRuleSet;
import com.renrorel.drive.modules.eld.mvp.presenters.StatusSelectionAtLoginPresenter;
import com.renrorel.drive.modules.eld.mvp.views.StatusSelectionAtLoginView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatusSelectionAtLoginFragment
 extends LoadingFragment<StatusSelectionAtLoginView, StatusSelectionAtLoginPresenter>
 implements StatusSelectionAtLoginView
{
   private static final Logger log = LoggerFactory.getLogger(StatusSelectionAtLoginFragment.class);

   private static final String ARG_IN_CHARGE = "inChargeOptionEnabled";
   private static final String ARG_SIGN_OUT = "signOutOptionEnabled";
   private static final String ARG_STATUS = "statuses";
   private static final String TAG_FRAGMENT_SELECTION = "fragment_selection";

   private RecyclerView statusRecyclerView;

   private RecyclerAdapter<EldRuleSet.StatusDefinition> statusSelectAdapter;

   /**
    * Ids for the entries added in displayStatuses; the tap handler recognises them by id and
    * routes them to the presenter's dedicated calls.
    */
   private static final String IN_CHARGE_STATUS = "IN_CHARGE_STATUS";
   private static final String LOGOUT_STATUS = "LOGOUT_STATUS";

   @Nullable
   @Override
   public View onCreateView(LayoutInflater inflater,
                            @Nullable ViewGroup container,
                            @Nullable Bundle savedInstanceState)
   {
      View view = super.onCreateView(inflater, container, savedInstanceState);

      statusRecyclerView = view.findViewById(R.id.recycler_view_status);

      statusSelectAdapter = new RecyclerAdapter<>();

      statusSelectAdapter.setCellResolver(new StatusCellResolver(statusType ->
      {
         // The checks run in this order, so a status flagged for annotation opens the dialog even
         // if its id is one of the added ones. A required annotation takes precedence over a
         // prompt, and only statuses with neither flag and an ordinary id go to setStatus, with a
         // null second argument.
         if (statusType.getRequiresAnnotation())
         {
            AnnotationDialogFragment annotationDialog = AnnotationDialogFragment.newInstance(false);
            annotationDialog.show(getFragmentManager(), TAG_FRAGMENT_SELECTION);
         }
         else if (statusType.getPromptForAnnotation())
         {
            AnnotationDialogFragment annotationDialog = AnnotationDialogFragment.newInstance(true);
            annotationDialog.show(getFragmentManager(), TAG_FRAGMENT_SELECTION);
         }
         else if (statusType.getId().equals(LOGOUT_STATUS))
         {
            getPresenter().proposeSignOut();
         }
         else if (statusType.getId().equals(IN_CHARGE_STATUS))
         {
            getPresenter().setInChargeStatus();
         }
         else
         {
            getPresenter().setStatus(statusType, null);
         }
      }));

      statusRecyclerView.setAdapter(statusSelectAdapter);
      // The resource lets each layout configuration choose a two-column grid; false gives a
      // vertical list.
      if (!getResources().getBoolean(R.bool.eld_status_selection_grid))
      {
         LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
         layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
         statusRecyclerView.setLayoutManager(layoutManager);
      }
      else
      {
         GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
         statusRecyclerView.setLayoutManager(layoutManager);

      }

      return view;
   }

   protected int getLayoutId()
   {
      return R.layout.fragment_eld_status_selection;
   }

   @Override
   protected int getContentViewId()
   {
      return R.id.recycler_view_status;
   }

   public StatusSelectionAtLoginPresenter createPresenter()
   {
      // Read when the presenter is created, so the activity's intent must carry the id by then.
      String driverId = getActivity().getIntent().getStringExtra("extra_driver_id");

      return new StatusSelectionAtLoginPresenter(DriveApplication.getAppComponent(this), getActivity(), driverId);
   }

   public void displayStatuses(List<EldRuleSet.StatusDefinition> statuses, String defaultAvailableStatus,
                               boolean inChargeEnabled,
                               boolean signOutEnabled,
                               String statusId
                               )
   {
      // Appends to the list the caller passed in, so that list must be mutable and is changed in
      // place; in-charge is added before sign-out at the end.
      if (inChargeEnabled)
         statuses.add(new EldRuleSet.StatusDefinition(IN_CHARGE_STATUS, getString(R.string.action_in_charge_label)));

      if (signOutEnabled)
         statuses.add(new EldRuleSet.StatusDefinition(LOGOUT_STATUS, getString(R.string.action_sign_out_label)));

      statusSelectAdapter.setItems(statuses);
   }

   public void displayStatus(String status)
   {
   }

   @Override
   public void close()
   {
      // Ends the whole host activity, not just this fragment.
      getActivity().finish();
   }
}
