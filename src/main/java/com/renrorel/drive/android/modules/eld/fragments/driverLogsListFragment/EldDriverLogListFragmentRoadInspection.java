/*
 * Road-inspection variant of the driver-log list: it uses its own screen layout, row layout and
 * presenter, and plain EldEventViewHolder rows. The caller pushes the driver, locale, time zone
 * and day through update.
 */
package com.renrorel.drive.android.modules.eld.fragments.driverLogsListFragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.modules.eld.viewholders.EldEventViewHolder;
import com.renrorel.drive.modules.eld.mvp.presenters.EldDriverLogListRoadInspectionPresenter;
import com.norlebex.drive.modules.user.Core360User;

import java.util.Locale;
import java.util.TimeZone;

public class EldDriverLogListFragmentRoadInspection extends EldDriverLogsListFragmentBase {

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_eld_road_inspec_event_list;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		certCheckBox = view.findViewById(R.id.checkbox_cert);
		certDateTextView = view.findViewById(R.id.text_cert_date);

		return view;
	}

	@NonNull
	@Override
	public EldDriverLogListRoadInspectionPresenter createPresenter() {
		// The return type is narrowed from the base's EldDriverLogsListPresenter, so the
		// road-inspection presenter must be a subtype of it.
		return new EldDriverLogListRoadInspectionPresenter(DriveApplication.getAppComponent(getContext()));
	}

	/**
	 * Locale and time zone are stored before loading starts, so that displayCertifiedInfo formats
	 * the certification date with them when the presenter reports it.
	 */
	public void update(Core360User driver, Locale locale, TimeZone timeZone, String dayId) {
		this.locale = locale;
		this.timeZone = timeZone;
		getPresenter().startLoading(driver, dayId, timeZone);
	}

	@Override
	protected int getDriverLogCellViewLayoutId() {
		return R.layout.item_eld_event_rd_inspec;
	}

	@Override
	protected EldEventViewHolder createDriverLogCellViewHolder(View view) {
		// Plain holders with no edit or missing-data handling.
		return new EldEventViewHolder(view);
	}
}
