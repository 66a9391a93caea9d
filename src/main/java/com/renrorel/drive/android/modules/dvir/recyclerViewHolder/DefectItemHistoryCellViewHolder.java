/*
 * Shows one inspection item in a read-only history list: its name and, when the item was reported
 * defective, a vertical list of those defects with repair status, time and repairers. Each nested
 * cell falls back to pending when the defect has no repair or no status, and otherwise maps the
 * status string to a label and colour. The divider under the row is hidden on the last row of the
 * parent list, which the holder reaches through a weak reference.
 */
package com.renrorel.drive.android.modules.dvir.recyclerViewHolder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.framework.ui.list.RecyclerAdapter;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellResolver;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.dvir.data.DvirReportedDefect;
import com.renrorel.drive.modules.dvir.models.OutstandingCard;
import com.renrorel.drive.modules.masterdata.data.Core360UserData;
import com.norlebex.drive.lib.helpers.ColorHelper;
import com.norlebex.drive.lib.helpers.DateHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public class DefectItemHistoryCellViewHolder extends RecyclerCellView<OutstandingCard> {
	private TextView titleTextView;
	private RecyclerView defectsRecyclerView;
	private RecyclerAdapter<DvirReportedDefect> adapter;
	private View dividerView;

	/**
	 * Held weakly so this holder does not keep the parent adapter alive; once it has been
	 * collected, the divider keeps its previous visibility.
	 */
	private WeakReference<RecyclerAdapter> parentAdapterReference;

	public DefectItemHistoryCellViewHolder(View cellView, RecyclerAdapter parentAdapter) {
		super(cellView);
		parentAdapterReference = new WeakReference<>(parentAdapter);
	}


	@Override
	protected void assignViews(View cellView) {
		titleTextView = cellView.findViewById(R.id.text_location_title);
		dividerView = cellView.findViewById(R.id.divider);
		setupDefectRecyclerView(cellView);
	}


	@Override
	protected void populateViews(OutstandingCard defectItem, int position) {
		titleTextView.setText(defectItem.getName());

		if (defectItem.isReportedDefective()) {
			// Only defects reported defective are listed. The filter works on a copy, so the
			// inspection keeps its other defects.
			adapter.bindItems(CollectionHelper.pureFilter(defectItem.getDefects(), DvirReportedDefect::isReportedDefective));
			defectsRecyclerView.setVisibility(View.VISIBLE);
		}
		else {
			// Only hidden here, so the nested adapter keeps the items it last had until a
			// defective card binds again.
			defectsRecyclerView.setVisibility(View.GONE);
		}
		RecyclerAdapter parentAdapter = parentAdapterReference.get();
		if (parentAdapter != null) {
			// The divider is hidden only on the last row: with 4 rows in the parent, position 3
			// has none and positions 0 to 2 show one.
			dividerView.setVisibility(parentAdapter.getItemCount() - 1 != position ? View.VISIBLE : View.GONE);
		}
	}


	private void setupDefectRecyclerView(View cellView) {
		defectsRecyclerView = cellView.findViewById(R.id.recycler_view_defects);
		defectsRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
		// One nested adapter per holder, created once and rebound with the filtered defects on
		// each populateViews.
		adapter = new RecyclerAdapter<>();
		defectsRecyclerView.setAdapter(adapter);
		adapter.setCellResolver(new RecyclerCellResolver<DvirReportedDefect, RecyclerCellView<DvirReportedDefect>>() {
			@Override
			public int getLayoutId(int type) {
				return R.layout.item_dvir_history_defect;
			}


			@Override
			public RecyclerCellView<DvirReportedDefect> createCellView(int type, View cellView) {
				return new RecyclerCellView<DvirReportedDefect>(cellView) {
					private TextView defectNameTextView;
					private LinearLayout defectLayout;
					private TextView repairStatusTextView;
					private TextView repairTimeTextView;
					private TextView repairerTextView;


					@Override
					protected void assignViews(View cellView) {
						defectLayout = (LinearLayout)cellView;
						defectNameTextView = cellView.findViewById(R.id.text_defect_name);
						repairStatusTextView = cellView.findViewById(R.id.text_repair_status);
						repairTimeTextView = cellView.findViewById(R.id.text_repair_time);
						repairerTextView = cellView.findViewById(R.id.text_repairer);
					}


					@Override
					protected void populateViews(DvirReportedDefect defect, int position) {
						defectNameTextView.setText(defect.getName());
						// Every defect row gets the same light danger background, whatever its
						// repair status.
						ColorHelper.setBackgroundColor(context, defectLayout, R.color.danger_transparent_20);
						// No repair, or a repair without a status, counts as pending: red label,
						// no repairer or time, and the switch below is skipped.
						if (defect.getRepair() == null || defect.getRepair().getStatus() == null) {
							repairStatusTextView.setText(R.string.inspection_defect_repair_status_pending);
							ColorHelper.setBackgroundColor(context, repairStatusTextView, R.color.danger);
							repairerTextView.setVisibility(View.GONE);
							repairTimeTextView.setVisibility(View.GONE);
							return;
						}
						repairTimeTextView.setText(DateHelper.toDateTimeString(defect.getRepair().getWhenRepaired()));
						// The time text comes from the repair, while its visibility follows the
						// defect's own getWhenRepaired.
						repairTimeTextView.setVisibility(defect.getWhenRepaired() != null ? View.VISIBLE : View.GONE);
						if (CollectionHelper.nullOrEmpty(defect.getRepairers())) {
							repairerTextView.setVisibility(View.GONE);
						}
						else {
							repairerTextView.setVisibility(View.VISIBLE);
							// The plural form is chosen by the total count and shows the first
							// repairer plus the number of others; e.g. 3 repairers give quantity
							// 3, the first name and 2. The first repairer is cast to
							// Core360UserData, so it must be one.
							repairerTextView.setText(context.getResources().getQuantityString(R.plurals.inspection_repairer_quantity_format,
									defect.getRepairers().size(),
									((Core360UserData)defect.getRepairers().iterator().next()).getName(),
									defect.getRepairers().size() - 1));
						}
						// Any other status string matches no case, so the status label keeps the
						// text and colour from an earlier binding.
						switch (defect.getRepair().getStatus()) {
							case "completed":
								ColorHelper.setBackgroundColor(context, repairStatusTextView, R.color.success);
								repairStatusTextView.setText(context.getString(R.string.inspection_defect_repair_status_fixed));
								break;
							case "pending":
								ColorHelper.setBackgroundColor(context, repairStatusTextView, R.color.danger);
								repairStatusTextView.setText(context.getString(R.string.inspection_defect_repair_status_pending));
								// An explicit pending status hides the repairer and time set
								// above, just as the early return does.
								repairerTextView.setVisibility(View.GONE);
								repairTimeTextView.setVisibility(View.GONE);
								break;
							case "not_required":
								ColorHelper.setBackgroundColor(context, repairStatusTextView, R.color.success);
								repairStatusTextView.setText(context.getString(R.string.inspection_defect_repair_status_not_needed));
								break;
						}
					}
				};
			}
		});
	}
}
