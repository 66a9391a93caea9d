/*
 * Shows one outstanding item as a repair card: a title built from the first defect's location and
 * the item name, a horizontal row of the names of its defective defects, a coloured stripe, and
 * three checkboxes that act as a single choice of repair status. populateViews restores the boxes
 * from the card's repair status with listeners detached. onCheckedChanged writes the chosen
 * status, modified flag and checked flag back to the card, unchecks the other boxes and passes
 * each change on to OnRepairCheckListener.
 */
package com.renrorel.drive.android.modules.dvir.recyclerViewHolder;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.framework.ui.list.RecyclerAdapter;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellResolver;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.android.framework.ui.widget.CheckedBackgroundCheckbox;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.dvir.data.DvirReportedDefect;
import com.renrorel.drive.modules.dvir.models.OutstandingCard;
import com.hannesdorfmann.mosby.mvp.MvpView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OutstandingCellViewHolder extends RecyclerCellView<OutstandingCard> implements MvpView,
		CompoundButton.OnCheckedChangeListener {

	private static final Logger log = LoggerFactory.getLogger(OutstandingCellViewHolder.class);

	/**
	 * Called once for each handled checkbox change, after the card has been updated.
	 */
	private final OnRepairCheckListener onRepairCheckListener;

	private CheckedBackgroundCheckbox checkBoxFixed;
	private CheckedBackgroundCheckbox checkBoxNotNeeded;
	private CheckedBackgroundCheckbox checkBoxNotYetFixed;
	private TextView titleTextView;
	private View cardStripe;
	private RecyclerView defectsRecyclerView;
	private RecyclerAdapter<DvirReportedDefect>  defectsAdapter;
	private OutstandingCard defectItem;


	public OutstandingCellViewHolder(View view, OnRepairCheckListener onRepairCheckListener) {
		super(view);
		this.onRepairCheckListener = onRepairCheckListener;
	}


	@Override
	protected void assignViews(View cellView) {
		checkBoxFixed = cellView.findViewById(R.id.radio_fixed);
		checkBoxNotNeeded = cellView.findViewById(R.id.radio_not_need);
		checkBoxNotYetFixed = cellView.findViewById(R.id.radio_pending);
		titleTextView = cellView.findViewById(R.id.text_location_title);
		cardStripe = cellView.findViewById(R.id.stripe);
		defectsRecyclerView = cellView.findViewById(R.id.recycler_view_defects);
		defectsAdapter = new RecyclerAdapter<>();
		// Each nested cell is a plain text button showing a defect name, and there is a single
		// view type.
		defectsAdapter.setCellResolver(new RecyclerCellResolver<DvirReportedDefect, RecyclerCellView<DvirReportedDefect>>() {
			@Override
			public int getLayoutId(int type) {
				return R.layout.button_text_view;
			}


			@Override
			public RecyclerCellView<DvirReportedDefect> createCellView(int type, View cellView) {
				return new DefectCellButtonViewHolder(cellView);
			}
		});
		defectsRecyclerView.setAdapter(defectsAdapter);
		defectsRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
	}


	@Override
	protected void populateViews(OutstandingCard defectItem, int position) {
		// Reads the first defect's location, so the card must have at least one defect.
		titleTextView.setText(context.getString(R.string.inspection_item_repair_cell_title_format, defectItem.getDefects().get(0).getLocation(),  defectItem.getName()));
		// Only defects for which isDefective returns true are listed, taken from a filtered list.
		defectsAdapter.bindItems(CollectionHelper.pureFilter(defectItem.getDefects(), DvirReportedDefect::isDefective));
		this.defectItem = defectItem;
		// The stripe is red for a defective item and green otherwise, until a checkbox change
		// recolours it.
		cardStripe.setBackgroundColor(ContextCompat.getColor(context, defectItem.isDefective() ? R.color.danger : R.color.success));
		// Listeners are detached while restoring state, so rebinding neither marks the card
		// modified nor calls onRepairCheckListener.
		setOnCheckedChangeListener(null);
		if (TextUtils.equals(defectItem.getRepairStatus(), "completed")) {
			checkBoxFixed.setChecked(true);
			checkBoxNotNeeded.setChecked(false);
			checkBoxNotYetFixed.setChecked(false);

		}
		else if (TextUtils.equals(defectItem.getRepairStatus(), "not_required")) {
			checkBoxFixed.setChecked(false);
			checkBoxNotNeeded.setChecked(true);
			checkBoxNotYetFixed.setChecked(false);

		}
		else {
			checkBoxFixed.setChecked(false);
			checkBoxNotNeeded.setChecked(false);
			// With no finished status, not-yet-fixed is checked only if the card was checked
			// before; a pending card that was never checked shows all three boxes empty.
			if (defectItem.isCardChecked()) {
				checkBoxNotYetFixed.setChecked(true);
			}
			else {
				checkBoxNotYetFixed.setChecked(false);
			}
		}
		setOnCheckedChangeListener(this);
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking a box detaches the listeners so that unchecking the other two does not re-enter
		// here; e.g. tapping Fixed while Not yet fixed is checked sets completed, clears Not yet
		// fixed silently and makes one listener call with true.
		if (isChecked) {
			setOnCheckedChangeListener(null);
			defectItem.setModified(true);
			// The event comes from the inner checkbox of a CheckedBackgroundCheckbox, so the
			// source is matched against getCheckbox() and not the wrapper.
			if (checkBoxFixed.getCheckbox() == buttonView) {
				defectItem.setRepairStatus("completed");
				checkBoxNotNeeded.setChecked(false);
				checkBoxNotYetFixed.setChecked(false);
				cardStripe.setBackgroundColor(ContextCompat.getColor(context, R.color.success));
			}
			else if (checkBoxNotNeeded.getCheckbox() == buttonView) {
				defectItem.setRepairStatus("not_required");
				checkBoxFixed.setChecked(false);
				checkBoxNotYetFixed.setChecked(false);
				cardStripe.setBackgroundColor(ContextCompat.getColor(context, R.color.success));
			}
			else if (checkBoxNotYetFixed.getCheckbox() == buttonView) {
				defectItem.setRepairStatus("pending");
				checkBoxFixed.setChecked(false);
				checkBoxNotNeeded.setChecked(false);
				cardStripe.setBackgroundColor(ContextCompat.getColor(context, R.color.danger));
			}
			setOnCheckedChangeListener(this);
		}
		else {
			// Unchecking the selected box leaves no choice: the card goes back to pending and
			// unmodified with a red stripe, and because cardChecked becomes false a later bind
			// shows all boxes empty.
			defectItem.setModified(false);
			defectItem.setRepairStatus("pending");
			cardStripe.setBackgroundColor(ContextCompat.getColor(context, R.color.danger));
		}
		defectItem.setCardChecked(isChecked);
		onRepairCheckListener.onRepairCheckChanged(isChecked);
	}


	/**
	 * Applies one listener, or null, to all three boxes so they are attached or detached together.
	 */
	private void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		checkBoxFixed.setOnCheckedChangeListener(listener);
		checkBoxNotNeeded.setOnCheckedChangeListener(listener);
		checkBoxNotYetFixed.setOnCheckedChangeListener(listener);
	}


	/**
	 * Shows a defect's name as text and has no click handling of its own.
	 */
	private static class DefectCellButtonViewHolder extends RecyclerCellView<DvirReportedDefect> {
		private TextView textView;


		DefectCellButtonViewHolder(View cellView) {
			super(cellView);
		}


		@Override
		protected void assignViews(View cellView) {
			textView = (TextView)cellView;
		}


		@Override
		protected void populateViews(DvirReportedDefect item, int position) {
			textView.setText(item.getName());
		}
	}


	/**
	 * Receives the new checked state after each user change that onCheckedChanged handles.
	 */
	public interface OnRepairCheckListener {
		void onRepairCheckChanged(boolean checked);
	}
}
