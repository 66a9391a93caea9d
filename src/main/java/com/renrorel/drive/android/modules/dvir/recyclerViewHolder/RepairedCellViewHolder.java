/*
 * Binds one RepairedInfoCard to its card views. assignViews looks the views up once per holder,
 * and populateViews fills them on each bind. Optional fields (repairer, time, notes) are hidden
 * when they are absent, so a reused card never shows a previous repair's text.
 */
package com.renrorel.drive.android.modules.dvir.recyclerViewHolder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.norlebex.drive.lib.helpers.ColorHelper;
import com.renrorel.drive.modules.dvir.models.RepairedInfoCard;
import com.norlebex.drive.lib.helpers.DateHelper;

/**
 * Read-only card for an earlier repair of a check item. Only repairs that are no longer pending
 * reach it, so the status shows as fixed or not needed.
 */
public class RepairedCellViewHolder extends RecyclerCellView<RepairedInfoCard> {

	private TextView titleTextView;
	private TextView defectNameTextView;
	private TextView repairStatusTextView;
	private TextView repairerTextView;
	private TextView repairTimeTextView;
	private TextView notesTextView;


	public RepairedCellViewHolder(View view) {
		super(view);
	}


	@Override
	protected void assignViews(View cellView) {
		titleTextView = cellView.findViewById(R.id.text_location_title);
		defectNameTextView = cellView.findViewById(R.id.text_defect_name);
		repairStatusTextView = cellView.findViewById(R.id.text_repair_status);
		repairerTextView = cellView.findViewById(R.id.text_repairer);
		repairTimeTextView = cellView.findViewById(R.id.text_repair_time);
		notesTextView = cellView.findViewById(R.id.text_description);
	}


	@Override
	protected void populateViews(RepairedInfoCard repair, int position) {
		// The title joins the location and check item names through a format string resource.
		titleTextView.setText(context.getString(R.string.inspection_item_repair_cell_title_format, repair.getLocation(), repair.getCheckItem()));
		defectNameTextView.setText(repair.getName());
		// Only the exact status "not_required" reads as not needed. Any other value, null
		// included, reads as fixed, and comparing from the literal side keeps null from throwing.
		repairStatusTextView.setText("not_required".equals(repair.getStatus())
				? R.string.inspection_defect_repair_status_not_needed
				: R.string.inspection_defect_repair_status_fixed);
		// The status badge uses the success color in both cases.
		ColorHelper.setBackgroundColor(context, repairStatusTextView, R.color.success);
		repairerTextView.setText(repair.getRepairer());
		// A null or empty repairer hides the line.
		repairerTextView.setVisibility(TextUtils.isEmpty(repair.getRepairer()) ? View.GONE : View.VISIBLE);
		repairTimeTextView.setText(DateHelper.toDateTimeString(repair.getWhenRepaired()));
		// The timestamp line is hidden when there is no repair time. Its text is set before that
		// check.
		repairTimeTextView.setVisibility(repair.getWhenRepaired() == null ? View.GONE : View.VISIBLE);
		notesTextView.setText(repair.getNotes());
		// Notes follow the same rule: null or empty hides the view.
		notesTextView.setVisibility(TextUtils.isEmpty(repair.getNotes()) ? View.GONE : View.VISIBLE);
	}
}
