/*
 * Lists unidentified driving records for one vehicle with checkboxes, so the user can accept the
 * selected records through EldUnidentifiedRecordsPresenter, or also reject them when the records
 * are local. newInstance packs the vehicle, user, day and local flag into arguments that
 * onCreateView unpacks. onResume starts loading with them, and the presenter hands results back
 * through displayRecords. Checked state lives on the record objects, so the selected count is
 * recomputed by scanning the adapter's items, except that the select-all box uses the item count
 * directly. displayNumSelected enables the accept and reject buttons when that count is above zero
 * and disables them otherwise.
 */
package com.renrorel.drive.android.modules.eld.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.list.LoadingRecyclerFragment;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellResolver;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.eld.data.UnidentifiedEldRecord;
import com.renrorel.drive.modules.eld.models.UnidentifiedType;
import com.renrorel.drive.modules.eld.mvp.presenters.EldUnidentifiedRecordsPresenter;
import com.renrorel.drive.modules.eld.mvp.views.EldDrivingRecordsListView;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.helpers.DistanceHelper;

import java.text.DateFormat;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldUnidentifiedRecordsListFragment
      extends LoadingRecyclerFragment<UnidentifiedEldRecord, EldDrivingRecordsListView, EldUnidentifiedRecordsPresenter>
      implements EldDrivingRecordsListView
{
   private static final Logger log = LoggerFactory.getLogger(EldUnidentifiedRecordsListFragment.class);

   /**
    * Argument key for the local flag; the other argument keys are literal strings shared by
    * newInstance and onCreateView.
    */
   public static final String EXTRA_LOCAL_EVENT = "EXTRA_LOCAL_EVENT";

   private View                 acceptButton;
   private View                 rejectButton;
   private AppCompatTextView    numSelectedTextView;
   private String               vehicleId;
   private String dayId;
   private String               userId;
   /**
    * Stays ALL unless the local flag argument is true; it decides both what the presenter loads
    * and whether the reject button shows.
    */
   private UnidentifiedType     unidentifyType = UnidentifiedType.ALL;

   /**
    * Only vehicleId is mandatory, since onCreateView throws IllegalArgumentException if it is
    * null; the user and day ids may be null and are passed through as they are.
    */
   public static final EldUnidentifiedRecordsListFragment newInstance(String vehicleId, String userId, String dayId, boolean isLocal)
   {
      final EldUnidentifiedRecordsListFragment fragment = new EldUnidentifiedRecordsListFragment();
      final Bundle args = new Bundle();
      args.putString("EXTRA_VEHICLE_ID", vehicleId);
      args.putString("EXTRA_USER_ID", userId);
      args.putString("EXTRA_DAY_ID", dayId);
      args.putBoolean(EXTRA_LOCAL_EVENT, isLocal);

      fragment.setArguments(args);

      return fragment;
   }

   @Override
   protected int getLayoutId()
   {
      return R.layout.fragment_eld_driving_records_list;
   }

   @Override
   public int getListEmptyStringId()
   {
      return R.string.list_records_empty;
   }

   @Nullable
   @Override
   public View onCreateView(LayoutInflater inflater,
                            @Nullable ViewGroup container,
                            @Nullable Bundle savedInstanceState)
   {
      View view = super.onCreateView(inflater, container, savedInstanceState);
      Bundle args = getArguments();
      vehicleId = args.getString("EXTRA_VEHICLE_ID");
      userId = args.getString("EXTRA_USER_ID");
        dayId = args.getString("EXTRA_DAY_ID");
      boolean isLocal = args.getBoolean(EXTRA_LOCAL_EVENT);
      if (isLocal)
      {
         unidentifyType = UnidentifiedType.LOCAL;
      }


      // Fails at view creation, because every load is keyed by the vehicle id.
      if (vehicleId == null)
         throw new IllegalArgumentException("No vehicle id found");

      acceptButton = view.findViewById(R.id.button_assign);
      acceptButton.setOnClickListener(buttonView -> getPresenter().acceptSelectedRecords());

      numSelectedTextView = view.findViewById(R.id.text_num_selected);
      rejectButton = view.findViewById(R.id.button_reject);
      rejectButton.setOnClickListener(buttonView -> getPresenter().rejectSelectedRecords());
      AppCompatCheckBox selectAll = view.findViewById(R.id.check_box_select);
      // Writes the same checked value to every record, redraws all rows, and reports the whole
      // item count when checked or zero when unchecked; with 5 records, checking the box gives 5
      // without rescanning.
      selectAll.setOnCheckedChangeListener((buttonView, isChecked) ->
      {
         CollectionHelper.each(adapter.getItems(), record -> record.setChecked(isChecked));
         adapter.notifyDataSetChanged();
         displayNumSelected(isChecked ? adapter.getItemCount() : 0);
      });

      return view;
   }

   @Override
   public EldUnidentifiedRecordsPresenter createPresenter()
   {
      return new EldUnidentifiedRecordsPresenter(DriveApplication.getAppComponent(getContext()));
   }

   @Override
   public void onResume()
   {
      super.onResume();
      // Reloads on every resume with the arguments captured in onCreateView, which has already run
      // by then.
      getPresenter().startLoading(vehicleId, userId, dayId, unidentifyType);

      // Rejecting is offered only for local records; in ALL mode the button is hidden.
      switch(unidentifyType)
      {
         case ALL:
            rejectButton.setVisibility(View.GONE);
            break;
         case LOCAL:
            rejectButton.setVisibility(View.VISIBLE);
            break;
      }
   }

   @Override
   public void displayRecords(List<UnidentifiedEldRecord> records)
   {
      refreshList(records);
      // Records may arrive already checked, so the count is rescanned rather than reset to zero.
      displayNumSelected(countSelected());
   }

   @Override
   public void displayLoading(boolean loading, Throwable error)
   {
      super.displayLoading(loading, error);

      // The buttons follow the loading flag only when an error is passed; otherwise their enabled
      // state is left to displayNumSelected.
      if (error != null)
      {
         acceptButton.setEnabled(!loading);
         rejectButton.setEnabled(!loading);
      }
   }

   private int countSelected()
   {
      // Scans every adapter item on each call.
      return CollectionHelper.countPredicate(adapter.getItems(), record -> record.isChecked());
   }

   @Override
   protected RecyclerCellResolver<UnidentifiedEldRecord, ? extends RecyclerCellView<UnidentifiedEldRecord>> createCellResolver()
   {
      return new RecyclerCellResolver<UnidentifiedEldRecord, RecyclerCellView<UnidentifiedEldRecord>>()
      {
         public int getLayoutId(int viewType)
         {
            return R.layout.item_eld_driving_record;
         }

         public RecyclerCellView<UnidentifiedEldRecord> createCellView(int viewType, View view)
         {
            return new UnidentifiedEldRecordCellView(view);
         }
      };
   }

   /**
    * A count of zero disables both buttons; any positive count enables them.
    */
   private void displayNumSelected(int countSelected)
   {
      acceptButton.setEnabled(countSelected > 0);
      rejectButton.setEnabled(countSelected > 0);

      numSelectedTextView.setText(getString(R.string.eld_unidentified_records_num_selected, countSelected));
   }

   /**
    * Binds one record row. The checkbox, a tap on the row, and the select-all box all change the
    * same checked flag on the record.
    */
   private class UnidentifiedEldRecordCellView extends RecyclerCellView<UnidentifiedEldRecord>
   {
      private TextView dateTimeTextView;
      private TextView fromTextView;
      private TextView toTextView;
      private TextView durationTextView;
      private TextView distanceTextView;
      private CheckBox selectCheckBox;
      private View             localIndicator;
      private View             separator;

      UnidentifiedEldRecordCellView(View view)
      {
         super(view);
      }

      @Override
      protected void assignViews(View view)
      {
         dateTimeTextView = view.findViewById(R.id.text_date_time);
         fromTextView = view.findViewById(R.id.text_view_from);
         toTextView = view.findViewById(R.id.text_view_to);
         durationTextView = view.findViewById(R.id.text_view_duration);
         distanceTextView = view.findViewById(R.id.text_view_distance);
         selectCheckBox = view.findViewById(R.id.checkbox_select);
         localIndicator = view.findViewById(R.id.indicator_local);
         separator = view.findViewById(R.id.separator);
      }

      @Override
      protected void populateViews(UnidentifiedEldRecord record, int position)
      {
         // The date and the time both use short style in the locale of the device configuration.
         final DateFormat format = DateFormat.getDateTimeInstance(
               DateFormat.SHORT,
               DateFormat.SHORT,
               view.getResources().getConfiguration().locale);

         dateTimeTextView.setText(format.format(record.getDate()));
         toTextView.setText(record.getAddressTo());
         fromTextView.setText(record.getAddressFrom());
         // A negative duration shows as unknown. Otherwise the minutes are rounded to a whole
         // number, so 12.6 becomes 13, then formatted as hours and minutes.
         durationTextView.setText(
               record.getDurationMin() >= 0
                     ? DateHelper.formatDurationHoursMinutes(context, (int) Math.round(record.getDurationMin()))
                     : view.getContext().getString(R.string.unknown));
         // A negative distance also shows as unknown.
         distanceTextView.setText(
               record.getDistance() >= 0
                     ? DistanceHelper.distanceToString(context, record.getDistance())
                     : view.getContext().getString(R.string.unknown));

         // The listener is attached before setChecked so that, when a recycled checkbox is reset
         // for this record, the callback writes this record's own value back to it; in the other
         // order, the previous record's listener would receive the new state.
         selectCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
         {
            record.setChecked(isChecked);
            displayNumSelected(countSelected());
         });

         selectCheckBox.setChecked(record.isChecked());

         // Local records show the indicator in place of the separator, so exactly one of the two
         // is visible.
         localIndicator.setVisibility(record.isLocal() ? View.VISIBLE : View.GONE);
         separator.setVisibility(record.isLocal() ? View.GONE : View.VISIBLE);

         view.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               // A toggle through the row rather than the checkbox needs the full refresh so the
               // checkbox redraws with the new state.
               record.setChecked(!record.isChecked());
               displayNumSelected(countSelected());
               adapter.notifyDataSetChanged();
            }
         });
      }
   }
}
