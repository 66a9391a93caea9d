/*
 * Lists one driver's log events for a given day, adding an edit mode and a missing-data hint to
 * each row on top of the shared list base. newInstance packs driverId and dayId into the
 * arguments; onViewCreated reads them back, and rows use them to open the missing-data resolver.
 * The host activity receives edit taps through EventEditListener. enableEditing flips a flag that
 * the inner view holder reads while binding, then rebinds every row so the change shows at once.
 */
package com.renrorel.drive.android.modules.eld.fragments.driverLogsListFragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.modules.eld.activities.EldMissingDataResolveActivity;
import com.renrorel.drive.android.modules.eld.viewholders.EldEventViewHolder;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.mvp.datas.EldEventViewData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldDriverLogListFragment extends EldDriverLogsListFragmentBase {

	private static final Logger log = LoggerFactory.getLogger(EldDriverLogListFragment.class);

	private static final String ARG_DRIVER_ID = "driverId";
	private static final String ARG_DAY_ID = "dayId";

	/**
	 * Assigned in onAttach; the edit click handler checks it for null before use.
	 */
	protected EventEditListener eventEditListener;
	/**
	 * Read by the inner view holder each time it binds a row.
	 */
	protected boolean isEditing = false;
	private Button logsFilter;
	private String driverId;
	private String dayId;

	public static EldDriverLogListFragment newInstance(String driverId, String dayId) {
		EldDriverLogListFragment fragment = new EldDriverLogListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_DRIVER_ID, driverId);
		args.putString(ARG_DAY_ID, dayId);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		logsFilter = view.findViewById(R.id.button_logs_filter);
		// The presenter applies the filter and calls back into displayFilter to update this
		// button's label.
		logsFilter.setOnClickListener(v -> getPresenter().filterLogs());

		// Requires the fragment to have been built with newInstance, since getArguments() is read
		// without a null check.
		driverId = getArguments().getString(ARG_DRIVER_ID);
		dayId = getArguments().getString(ARG_DAY_ID);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// On a failed cast the error is logged and the listener stays null, so edit taps are
			// ignored.
			this.eventEditListener = (EventEditListener) activity;
		} catch (ClassCastException ex) {
			log.error("Activity must implement interface of EventEditListener: ", ex);
		}
	}

	/**
	 * viewTitleEdit and adapter are set up by the base onCreateView, so this must be called after
	 * the view exists.
	 */
	public void enableEditing(boolean enable) {
		this.isEditing = enable;
		viewTitleEdit.setVisibility(isEditing ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void displayFilter(boolean filterStatus) {
		logsFilter.setText(filterStatus
			? getString(R.string.eld_logs_filter_status)
			: getString(R.string.eld_logs_filter_all)
		);
	}

	@Override
	protected int getDriverLogCellViewLayoutId() {
		return R.layout.item_eld_event_driver_logs;
	}

	@Override
	protected EldEventViewHolder createDriverLogCellViewHolder(View view) {
		return new EldEventListEditCellViewHolder(view);
	}

	/**
	 * A non-static inner class, so each holder reads the fragment's current isEditing, listener,
	 * driverId and dayId at bind time.
	 */
	public class EldEventListEditCellViewHolder extends EldEventViewHolder {

		private View editLinearLayout;

		private View detailLayout;
		private AppCompatImageView detailImageView;
		private TextView detailTextView;

		public EldEventListEditCellViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		protected void assignViews(View itemView) {
			super.assignViews(itemView);
			this.editLinearLayout = this.itemView.findViewById(R.id.linear_layout_edit_button);

			this.detailLayout = itemView.findViewById(R.id.detail_layout);
			this.detailImageView = itemView.findViewById(R.id.image_detail);
			this.detailTextView = itemView.findViewById(R.id.text_detail);
		}

		@Override
		protected void populateViews(EldEventViewData eventViewData, int index) {
			super.populateViews(eventViewData, index);

			EldEvent event = eventViewData.getEldEvent();
			boolean hasHosViolation = event.getHosViolation() != null;

			// Holders are recycled, so the old click listener is cleared before any new one is
			// set.
			this.editLinearLayout.setOnClickListener(null);
			this.editLinearLayout.setVisibility(isEditing ? View.VISIBLE : View.GONE);
			// Example: editing the latest status change gives INVISIBLE. Not editing but with an
			// HOS violation also gives INVISIBLE, overriding GONE. Only editing a non-latest event
			// with no violation leaves it VISIBLE.
			if ((isEditing && eventViewData.latestStatusChange()) || hasHosViolation)
				this.editLinearLayout.setVisibility(View.INVISIBLE);

			// Clickable under exactly the condition that left the button VISIBLE above.
			if (isEditing && !eventViewData.latestStatusChange() && !hasHosViolation)
				this.editLinearLayout.setOnClickListener(v -> {
					if (eventEditListener == null)
						return;

					eventEditListener.onEventEdit(eventViewData);
				});

			// Rows with invalid required fields show the missing-data hint and make the whole cell
			// open the resolver for this event. Valid rows clear both, because recycled holders
			// may still carry them.
			if (!event.getRequiredFieldsValid()) {
				this.detailTextView.setText(R.string.eld_missing_data_tap_to_resolve);
				this.detailImageView.setImageResource(R.drawable.ic_missing_data);
				this.detailLayout.setVisibility(View.VISIBLE);

				this.rootCell.setOnClickListener(v -> startActivity(EldMissingDataResolveActivity.newInstance(getContext(), driverId, dayId, event.getId(), eventViewData.getTimeZone())));
			} else {
				this.rootCell.setOnClickListener(null);
				this.detailLayout.setVisibility(View.GONE);
			}
		}
	}

	public interface EventEditListener {
		void onEventEdit(EldEventViewData eventViewData);
	}
}
