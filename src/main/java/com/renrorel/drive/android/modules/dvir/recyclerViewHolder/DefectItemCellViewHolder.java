/*
 * Renders one inspection item as a row with an OK checkbox, a has-defect checkbox, a horizontal
 * list of its defects that ends in an add button, and a line of previously reported defect names.
 * populateViews copies the card's state into the checkboxes with their listeners detached, then
 * reattaches them, so rebinding a recycled row does not call the DefectItemPresenter. The two
 * checkbox listeners drive each other: setting one box from the other's listener can fire its
 * listener, so checking OK clears the defect side and checking has-defect clears OK. A defect
 * added from the trailing button is appended to the nested adapter and reported to the card
 * through notifyDefectChanged.
 */
package com.renrorel.drive.android.modules.dvir.recyclerViewHolder;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.framework.ui.list.RecyclerAdapter;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellPresenter;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellResolver;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.android.framework.ui.widget.CheckedBackgroundCheckbox;
import com.renrorel.drive.android.modules.dvir.fragments.AddDefectDialogFragment;
import com.renrorel.drive.lib.helper.AnimationHelper;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.dvir.data.DvirDefect;
import com.renrorel.drive.modules.dvir.data.DvirReportedDefect;
import com.renrorel.drive.modules.dvir.models.OutstandingCard;
import com.renrorel.drive.modules.dvir.mvp.presenters.DefectItemPresenter;
import com.renrorel.drive.modules.dvir.mvp.presenters.DefectPresenter;
import com.renrorel.drive.modules.dvir.mvp.views.DefectCellView;
import com.renrorel.drive.modules.dvir.mvp.views.DefectItemCellView;
import com.norlebex.drive.lib.helpers.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class DefectItemCellViewHolder extends RecyclerCellView<OutstandingCard> implements DefectItemCellView {
	private CheckedBackgroundCheckbox checkBoxHasDefect;
	private CheckedBackgroundCheckbox checkBoxOk;
	private TextView previousDefectsTextView;
	private TextView previousDefectsTitleView;
	private RecyclerView defectsRecyclerView;
	private DefectRecyclerViewAdapter defectsAdapter;
	private TextView titleTextView;
	private CompoundButton.OnCheckedChangeListener checkOkListener;
	private CompoundButton.OnCheckedChangeListener checkBoxHasDefectListener;
	private OutstandingCard defectItem;


	/**
	 * checkBoxOk is used right after super(cellView), so assignViews must already have assigned it
	 * during base construction.
	 */
	public DefectItemCellViewHolder(View cellView, boolean hideOkCheckBox) {
		super(cellView);
		checkBoxOk.setVisibility(hideOkCheckBox ? View.GONE : View.VISIBLE);
	}


	/**
	 * Defect list with one extra trailing slot for the add-defect button: with 2 defects
	 * getItemCount is 3, positions 0 and 1 are defects and position 2 is the button.
	 */
	public static class DefectRecyclerViewAdapter extends RecyclerAdapter<DvirReportedDefect> {
		DefectRecyclerViewAdapter(List<DvirReportedDefect> list) {
			super();
			// Keeps the given list itself as the backing items; nothing is copied here.
			items = list;
		}


		DefectRecyclerViewAdapter() {
			this(new ArrayList<>());
		}


		@Override
		public DvirReportedDefect getItem(int position) {
			// The trailing slot has no backing defect, so it gets a new empty DvirReportedDefect
			// and never reads past the end of items.
			return position < items.size() ? super.getItem(position) : new DvirReportedDefect();
		}


		@Override
		public int getItemViewType(int position) {
			// For the trailing slot the base lookup is bypassed and the resolver is asked
			// directly; DefectCellResolver maps that index to CELL_TYPE_BUTTON.
			return position < items.size() ? super.getItemViewType(position) : cellResolver.getHolderType(position, getItem(position));
		}


		@Override
		public int getItemCount() {
			// A null list shows nothing, not even the button, while an empty list still shows the
			// button alone.
			return items == null ? 0 : items.size() + 1;
		}
	}


	@Override
	protected void assignViews(View cellView) {
		titleTextView = cellView.findViewById(R.id.text_location_title);
		previousDefectsTextView = cellView.findViewById(R.id.text_previous_defects);
		previousDefectsTitleView = cellView.findViewById(R.id.text_previous_defects_title);
		checkBoxOk = cellView.findViewById(R.id.checkbox_ok);
		checkBoxHasDefect = cellView.findViewById(R.id.checkbox_has_defect);
		defectsRecyclerView = cellView.findViewById(R.id.recycler_view_defects);
		defectsRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
		defectsAdapter = new DefectRecyclerViewAdapter();
		defectsAdapter.setCellResolver(new DefectCellResolver());
		// After recording OK, the nested list is redrawn and has-defect is set to the opposite
		// value; that can fire checkBoxHasDefectListener, which clears the defects when OK is
		// checked or opens the list when OK is unchecked.
		checkOkListener = (compoundButton, checked) -> {
			((DefectItemPresenter)presenter).setOk(checked);
			if (checked) {
				defectsAdapter.notifyDataSetChanged();
			}
			checkBoxHasDefect.setChecked(!checked);
		};
		checkBoxHasDefectListener = (compoundButton, checked) -> {
			if (checked) {
				// If OK was checked, unchecking it lets checkOkListener tell the presenter;
				// otherwise the presenter is told directly, so setOk(false) is reached either way.
				if (checkBoxOk.isChecked()) {
					checkBoxOk.setChecked(false);
				}
				else {
					((DefectItemPresenter)presenter).setOk(false);
				}
			}
			else {
				((DefectItemPresenter)presenter).clearDefects();
				// Redraws the nested list after the presenter has cleared the card's defects.
				defectsAdapter.notifyDataSetChanged();
			}
			// The defect list is shown or hidden with an animation that follows the new checked
			// state.
			AnimationHelper.animateViewTransition(checked, defectsRecyclerView);
		};
	}


	@Override
	protected void populateViews(OutstandingCard defectItem, int position) {
		this.defectItem = defectItem;
		titleTextView.setText(this.defectItem.getName());
		// Listeners are detached before restoring state, so setChecked on a recycled row neither
		// calls the presenter nor toggles the other box.
		checkBoxOk.setOnCheckedChangeListener(null);
		checkBoxHasDefect.setOnCheckedChangeListener(null);
		// A null isOk means the item has not been answered yet, so both boxes start unchecked and
		// the defect list is hidden.
		if (defectItem.isOk() != null) {
			checkBoxOk.setChecked(defectItem.isOk());
			// has-defect is checked only when at least one defect is checked; with 0 checked
			// defects it stays off even when OK is false.
			checkBoxHasDefect.setChecked(defectItem.getDefectsCheckedNum() != 0);
			defectsRecyclerView.setVisibility(defectItem.isProblematic() ? View.VISIBLE : View.GONE);
		}
		else {
			checkBoxOk.setChecked(false);
			checkBoxHasDefect.setChecked(false);
			defectsRecyclerView.setVisibility(View.GONE);
			checkBoxHasDefect.setOnCheckedChangeListener(checkBoxHasDefectListener);
		}
		checkBoxHasDefect.setOnCheckedChangeListener(checkBoxHasDefectListener);
		checkBoxOk.setOnCheckedChangeListener(checkOkListener);
		// The nested adapter is rebound to this card's defects on every bind, because the holder
		// is reused across cards.
		defectsAdapter.bindItems(defectItem.getDefects());
		defectsRecyclerView.setAdapter(defectsAdapter);

		// Previous-defect views are reset first so a recycled row keeps no text from another card;
		// they reappear only for a non-empty list, e.g. names Brakes and Lights show as "Brakes,
		// Lights".
		previousDefectsTitleView.setVisibility(View.GONE);
		previousDefectsTextView.setVisibility(View.GONE);
		previousDefectsTextView.setText("");
		if (!CollectionHelper.nullOrEmpty(defectItem.getPreviousDefectList())) {
			String list = StringHelper.join(", ", defectItem.getPreviousDefectList(), DvirReportedDefect::getName);
			previousDefectsTextView.setText(list);
			previousDefectsTitleView.setVisibility(View.VISIBLE);
			previousDefectsTextView.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Trailing button cell of the nested list; the empty defect it is bound to is not read.
	 */
	private class NextItemCellView extends RecyclerCellView<DvirReportedDefect> {
		TextView textView;


		NextItemCellView(View cellView) {
			super(cellView);
		}


		@Override
		protected void assignViews(View cellView) {
			textView = (TextView)cellView;
		}


		@Override
		protected void populateViews(DvirReportedDefect item, int position) {
			textView.setOnClickListener(this::onTextClicked);
		}


		void onTextClicked(View view) {
			AddDefectDialogFragment dialog = new AddDefectDialogFragment();
			// On success the new defect starts checked, with HIGH severity when the dialog's flag
			// is set and NORMAL otherwise, and is appended after the existing defects, just before
			// the button.
			dialog.setOnSuccessAction((description, isHighSeverity) -> {
				DvirReportedDefect defect = new DvirReportedDefect(description, isHighSeverity ? DvirDefect.Severity.HIGH : DvirDefect.Severity.NORMAL);
				defect.setChecked(true);
				defectsAdapter.addItem(defect);
				defectItem.notifyDefectChanged();
			});
			// The dialog is shown only when an activity is available; otherwise the click does
			// nothing.
			FragmentActivity activity = (FragmentActivity)getActivity();
			if (activity != null) {
				dialog.show(activity.getSupportFragmentManager(), "defect create");
			}
		}
	}


	/**
	 * Gives the index past the last defect the button layout, a NextItemCellView and a plain
	 * presenter, and gives every other index the defect checkbox cell with a DefectPresenter.
	 */
	private class DefectCellResolver extends RecyclerCellResolver<DvirReportedDefect, DefectCellViewHolder> {
		static final int CELL_TYPE_BUTTON = 1;


		@Override
		public int getLayoutId(int type) {
			return type == CELL_TYPE_BUTTON ? R.layout.button_create_defect : R.layout.item_dvir_defect;
		}


		@Override
		public int getHolderType(int index, DvirReportedDefect item) {
			return index < defectsAdapter.getItems().size() ? super.getHolderType(index, item) : CELL_TYPE_BUTTON;
		}


		@Override
		public RecyclerCellView<DvirReportedDefect> createCellView(int type, View view) {
			return type == CELL_TYPE_BUTTON ? new NextItemCellView(view) : new DefectCellViewHolder(view);
		}


		@Override
		public RecyclerCellPresenter<DvirReportedDefect, DefectCellViewHolder> createPresenter(int type) {
			return type == CELL_TYPE_BUTTON ? new RecyclerCellPresenter<>() : new DefectPresenter<>();
		}
	}


	/**
	 * The whole cell is one checkbox whose user toggles go to the DefectPresenter;
	 * setDefectChecked and setDefectName are the DefectCellView calls that update it.
	 */
	private class DefectCellViewHolder extends RecyclerCellView<DvirReportedDefect> implements DefectCellView {
		private DvirReportedDefect defect;
		private CheckedBackgroundCheckbox checkBox;


		DefectCellViewHolder(View view) {
			super(view);
		}


		@Override
		protected void assignViews(View cellView) {
			checkBox = (CheckedBackgroundCheckbox)itemView;
			checkBox.setOnCheckedChangeListener((view, checked) -> ((DefectPresenter)presenter).setDefectChecked(checked));
		}


		@Override
		protected void populateViews(DvirReportedDefect item, int position) {
			defect = item;
		}


		@Override
		public void setDefectChecked(boolean checked) {
			checkBox.setChecked(checked);
		}


		@Override
		public void setDefectName(String string) {
			checkBox.setText(string);
		}
	}
}
