/*
 * Lists ELD events for diagnostics, using its own layout, presenter and history row layout with
 * plain holders. Loading starts from onViewCreated, with no arguments needed. The filter button
 * asks the presenter to filter, and the presenter reports back through displayFilter. Edit mode
 * and the EventEditListener host link follow the same pattern as the driver log list.
 */
package com.renrorel.drive.android.modules.eld.fragments.driverLogsListFragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.modules.eld.viewholders.EldEventViewHolder;
import com.renrorel.drive.modules.eld.mvp.datas.EldEventViewData;
import com.renrorel.drive.modules.eld.mvp.presenters.EldEventDiagnosticsListPresenter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldEventDiagnosticsListFragment extends EldDriverLogsListFragmentBase {

	private static final Logger log = LoggerFactory.getLogger(EldEventDiagnosticsListFragment.class);

	protected EventEditListener eventEditListener;
	protected boolean isEditing = false;
	private Button logsFilter;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		logsFilter = view.findViewById(R.id.button_logs_filter);
		logsFilter.setOnClickListener(v -> getPresenter().filterLogs());

		// Runs after super.onViewCreated and after the filter button is wired, so the views exist
		// when results arrive.
		getPresenter().startLoadingData();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_eld_event_list_diagnostics;
	}

	@Override
	protected int getContentViewId() {
		return R.id.recycler_view;
	}

	@NonNull
	@Override
	public EldEventDiagnosticsListPresenter createPresenter() {
		return new EldEventDiagnosticsListPresenter(DriveApplication.getAppComponent(getContext()));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// On a failed cast the error is logged and the listener stays null.
			this.eventEditListener = (EventEditListener) activity;
		} catch (ClassCastException ex) {
			log.error("Activity must implement interface of EventEditListener: ", ex);
		}
	}

	public void enableEditing(boolean enable) {
		this.isEditing = enable;
		// viewTitleEdit comes from the base onCreateView, so this must be called after the view is
		// created.
		viewTitleEdit.setVisibility(isEditing ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void displayFilter(boolean filterStatus) {
		// The label reads local-unidentified when the filter is on, and all otherwise.
		logsFilter.setText(filterStatus
			? getString(R.string.eld_logs_filter_local_unidentified)
			: getString(R.string.eld_logs_filter_all)
		);
	}

	@Override
	protected int getDriverLogCellViewLayoutId() {
		return R.layout.item_eld_event_driver_logs_history;
	}

	@Override
	protected EldEventViewHolder createDriverLogCellViewHolder(View view) {
		return new EldEventViewHolder(view);
	}

	/**
	 * A separate nested type from EldDriverLogListFragment.EventEditListener, so the host must
	 * implement this one for the cast in onAttach to succeed.
	 */
	public interface EventEditListener {
		void onEventEdit(EldEventViewData eventViewData);
	}
}
