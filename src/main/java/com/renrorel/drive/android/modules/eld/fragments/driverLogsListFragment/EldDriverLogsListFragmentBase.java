/*
 * Abstract base for ELD event lists, built on LoadingRecyclerFragment with an
 * EldDriverLogsListPresenter, and implementing the view callbacks that presenter drives. Event
 * lists pass through the presenter's reverseEvents before they reach the adapter, and tapping the
 * time header reverses the current items in place. It also shows the certification checkbox and
 * date, formatted with the stored locale and time zone. Subclasses supply only the row layout and
 * holder, through two abstract hooks used by the cell resolver.
 */
package com.renrorel.drive.android.modules.eld.fragments.driverLogsListFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.list.LoadingRecyclerFragment;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellResolver;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.android.modules.eld.viewholders.EldEventViewHolder;
import com.renrorel.drive.modules.eld.mvp.datas.EldEventViewData;
import com.renrorel.drive.modules.eld.mvp.presenters.EldDriverLogsListPresenter;
import com.renrorel.drive.modules.eld.mvp.views.EldDriverLogListView;
import com.norlebex.drive.modules.user.Core360User;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public abstract class EldDriverLogsListFragmentBase extends LoadingRecyclerFragment<EldEventViewData, EldDriverLogListView, EldDriverLogsListPresenter> implements EldDriverLogListView {

	/**
	 * Set by displayInfo or a subclass before loading; when either is null, the date formatting
	 * below falls back to defaults.
	 */
	protected Locale locale;
	protected TimeZone timeZone;
	protected AppCompatCheckBox certCheckBox;
	protected TextView certDateTextView;
	protected TextView viewTimeOrder;
	protected View viewTitleEdit;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		certCheckBox = rootView.findViewById(R.id.checkbox_cert);
		certDateTextView = rootView.findViewById(R.id.text_cert_date);
		viewTitleEdit = rootView.findViewById(R.id.title_edit);
		viewTimeOrder = rootView.findViewById(R.id.text_time);
		// Reorders the items already in the adapter, passing false, while fresh data from
		// displayEldEvents passes true.
		viewTimeOrder.setOnClickListener(v -> adapter.setItems(getPresenter().reverseEvents(adapter.getItems(), false)));

		return rootView;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_eld_driver_logs_event_list;
	}

	@Override
	protected int getContentViewId() {
		return R.id.recycler_view;
	}

	@Override
	public EldDriverLogsListPresenter createPresenter() {
		return new EldDriverLogsListPresenter(DriveApplication.getAppComponent(getContext()));
	}

	@Override
	public void displayInfo(Core360User driver, Locale locale, TimeZone timeZone, String dayId) {
		this.locale = locale;
		this.timeZone = timeZone;
		getPresenter().startLoading(driver, dayId, timeZone);
	}

	@Override
	public void displayEldEvents(List<EldEventViewData> eldEvents) {
		adapter.setItems(getPresenter().reverseEvents(eldEvents, true));
	}

	@Override
	public void displayTimeSortingIcon() {
		// Shows the up arrow while the presenter reports the list as reversed, and the down arrow
		// otherwise.
		viewTimeOrder.setCompoundDrawablesWithIntrinsicBounds(getPresenter().isListReversed() ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down, 0, 0, 0);
	}

	@Override
	public void displayCertifiedInfo(boolean certified, Date certDate) {
		certCheckBox.setChecked(certified);
		certCheckBox.setText(certified
			? R.string.check_box_certified_label_true
			: R.string.check_box_certified_label_false
		);

		// A missing date clears any earlier text and skips formatting.
		if (certDate == null) {
			certDateTextView.setText(null);
			return;
		}

		// Without a locale, the device's date format from the activity is used; with one, the FULL
		// style in that locale, which includes the weekday name.
		DateFormat dateFormat = (locale == null)
			? android.text.format.DateFormat.getDateFormat(getActivity())
			: DateFormat.getDateInstance(DateFormat.FULL, locale);

		// Without a time zone the formatter keeps its default zone.
		if (timeZone != null)
			dateFormat.setTimeZone(timeZone);

		certDateTextView.setText(dateFormat.format(certDate));
	}

	@Override
	protected RecyclerCellResolver<EldEventViewData, ? extends RecyclerCellView<EldEventViewData>> createCellResolver() {
		// Every position gets the same layout and holder kind; the position argument is ignored.
		return new RecyclerCellResolver<EldEventViewData, RecyclerCellView<EldEventViewData>>() {
			@Override
			public int getLayoutId(int i) {
				return getDriverLogCellViewLayoutId();
			}

			@Override
			public RecyclerCellView<EldEventViewData> createCellView(int i, View view) {
				return createDriverLogCellViewHolder(view);
			}
		};
	}

	protected abstract int getDriverLogCellViewLayoutId();

	protected abstract EldEventViewHolder createDriverLogCellViewHolder(View view);

	/**
	 * No-op by default; subclasses with a filter button override it to update the label.
	 */
	@Override
	public void displayFilter(boolean filterStatus) {}
}
