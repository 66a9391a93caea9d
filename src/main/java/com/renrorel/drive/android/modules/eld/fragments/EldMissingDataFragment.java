/*
 * Lists the fields an ELD event is missing (address, odometer and engine hours) as a two-column
 * grid of text inputs, and writes what the user types back into the edit data. The edit data must
 * be set, usually through newInstance, before the views and cells are built. populateViews uses it
 * to decide which fields to list, and each cell reads the edit rule from it. saveEdit copies each
 * cell's text into the edit data and passes it to the presenter. The presenter's result comes back
 * through onSaveComplete and goes on to the host activity's listener.
 */
package com.renrorel.drive.android.modules.eld.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.android.framework.ui.UiHelper;
import com.renrorel.drive.android.framework.ui.list.BaseRecyclerFragment;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellResolver;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.lib.helper.GridSpacingItemDecoration;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.mvp.datas.EldEventEditViewData;
import com.renrorel.drive.modules.eld.mvp.presenters.EldMissingDataPresenter;
import com.renrorel.drive.modules.eld.mvp.views.EldMissingDataView;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.lib.helpers.DistanceHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldMissingDataFragment extends BaseRecyclerFragment<Integer, EldMissingDataView, EldMissingDataPresenter> implements EldMissingDataView {

    private static final Logger log = LoggerFactory.getLogger(EldMissingDataFragment.class);

    /**
     * Codes stored as adapter items. Each code selects a field's label, error text, input type and
     * the way saveEdit parses its value.
     */
    private static final int REQUIRED_LOCATION = 0;
    private static final int REQUIRED_ODOMETER = 1;
    private static final int REQUIRED_ENGINE_HOUR = 2;

    private EldMissingDataEditListener missingDataEditListener;
    private TextView missingElementsTitleText;
    private EldEventEditViewData editViewData;

    public static EldMissingDataFragment newInstance(EldEventEditViewData editViewData){
        EldMissingDataFragment missingDataFragment = new EldMissingDataFragment();
        missingDataFragment.setEldEventEditViewData(editViewData);
        return missingDataFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener is only logged. The listener stays null, and
        // onSaveComplete then does nothing.
        try {
            missingDataEditListener = (EldMissingDataEditListener) context;
        } catch (ClassCastException e) {
            log.error("Activity must implement interface of EldMissingDataEditListener: ", e);
        }
    }

    @Override
    protected void assignViews(View rootView) {
        super.assignViews(rootView);
        this.missingElementsTitleText = rootView.findViewById(R.id.missing_elements_title);
    }

    @Override
    protected void populateViews(Bundle savedInstanceState) {
        super.populateViews(savedInstanceState);

        // The spacing matches the two-column GridLayoutManager built in
        // buildRecyclerLayoutManager.
        this.recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, getResources().getDimensionPixelSize(R.dimen.margin), false));

        if(this.editViewData == null){
            return;
        }

        EldEvent eldEvent = this.editViewData.getOriginalEvent().getEldEvent();
        if(eldEvent == null){
            return;
        }

        // Items are pushed in a fixed order (location, odometer, engine hours), and saveEdit walks
        // the positions in the same order.
        displayLocation(eldEvent);
        displayOdometer(eldEvent);
        displayEngineHour(eldEvent);

        // When nothing is missing, the section title is hidden and the grid stays empty.
        if(this.adapter.getItemCount() == 0){
            this.missingElementsTitleText.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_eld_missing_data;
    }

    @Override
    protected RecyclerView.LayoutManager buildRecyclerLayoutManager() {
        return new GridLayoutManager(getContext(), 2);
    }

    @Override
    protected RecyclerCellResolver<Integer, ? extends RecyclerCellView<Integer>> createCellResolver() {
        return new RecyclerCellResolver<Integer, RecyclerCellView<Integer>>() {
            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_eld_missing_data;
            }

            @Override
            public RecyclerCellView<Integer> createCellView(int viewType, View rootView) {
                return new EldMissingDataViewHolder(rootView);
            }
        };
    }

    @Override
    public EldMissingDataPresenter createPresenter() {
        return new EldMissingDataPresenter(DriveApplication.getAppComponent(getContext()));
    }

    public void setEldEventEditViewData(EldEventEditViewData eldEventEditViewData) {
        this.editViewData = eldEventEditViewData;
    }

    public void saveEdit(){
        log.debug("validate saved missing edit data.");
        // The keyboard is hidden before the inputs are read. This call goes through the activity,
        // so the fragment must be attached.
        UiHelper.hideKeyboard(getActivity().getCurrentFocus());

        if(!validateData()){
            return;
        }

        // Each position's holder is looked up in the RecyclerView to read its text, so every cell
        // is expected to be bound at this point.
        for(int i = 0; i < this.adapter.getItemCount(); ++i){
            EldMissingDataViewHolder holder = (EldMissingDataViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
            String value = holder.editText.getText().toString();
            switch (adapter.getItem(i)){
                case REQUIRED_LOCATION:
                    // An empty address leaves the existing address as it is, while an empty
                    // odometer or engine-hour input sets that value to null.
                    if(!TextUtils.isEmpty(value)) {
                        this.editViewData.setAddress(value);
                    }
                    break;
                case REQUIRED_ODOMETER:
                    // A typed odometer value is converted through DistanceHelper and then
                    // multiplied by 1000.
                    this.editViewData.setOdometer(TextUtils.isEmpty(value) ? null : DistanceHelper.convertDistance(getContext(), Double.parseDouble(value), false) * 1000);
                    break;
                case REQUIRED_ENGINE_HOUR:
                    // Typed engine hours are multiplied by 3600; for example, 2.5 becomes 9000.
                    this.editViewData.setEngineHour(TextUtils.isEmpty(value) ? null : Double.parseDouble(value) * 3600);
            }
        }

        log.debug("save edit: {}", this.editViewData);
        getPresenter().saveEdit(this.editViewData);
    }

    private void displayLocation(@NonNull EldEvent eldEvent) {
        if(eldEvent.getAddress() == null) {
            pushItem(REQUIRED_LOCATION);
        }
    }

    private void displayOdometer(@NonNull EldEvent eldEvent) {
        // The odometer is asked for only on events with origin "auto" that name a primary vehicle
        // and have no total distance. Engine hours below use the same test with total engine time.
        if(TextUtils.equals(eldEvent.getEventOrigin(), "auto")
                && !TextUtils.isEmpty(eldEvent.getPrimaryVehicleId())
                && eldEvent.getVehicleTotalDistanceMeters() == null) {
            pushItem(REQUIRED_ODOMETER);
        }
    }

    private void displayEngineHour(@NonNull EldEvent eldEvent) {
        if(TextUtils.equals(eldEvent.getEventOrigin(), "auto")
                && !TextUtils.isEmpty(eldEvent.getPrimaryVehicleId())
                && eldEvent.getVehicleTotalEngineTimeSeconds() == null) {
            pushItem(REQUIRED_ENGINE_HOUR);
        }
    }

    /**
     * Clears the error shown on each cell's input and returns true, which lets saveEdit go on.
     */
    private boolean validateData() {
        boolean validate = true;

        for(int i = 0; i < adapter.getItemCount(); ++i){
            EldMissingDataViewHolder holder = (EldMissingDataViewHolder) recyclerView.findViewHolderForAdapterPosition(i);

            holder.textInputLayout.setError(null);
        }

        return validate;
    }

    @Override
    public void onSaveComplete(boolean success) {
        // Without a listener the result is dropped, including a failure, so no toast appears
        // either.
        if(missingDataEditListener == null){
            return;
        }

        if(success){
            missingDataEditListener.onSaveSubmitted();
        }
        else {
            // Show failure information
            log.warn("save eld missing data edit failed.");
            ActivityHelper.showToast(getContext(), R.string.save_missing_data_fail);
        }
    }

    public interface EldMissingDataEditListener {
        void onSaveSubmitted();
    }

    /**
     * Binds one missing-field code to a label, an error hint shown from the start, an input type
     * and a unit. Editing is enabled only where the edit rule allows it.
     */
    public class EldMissingDataViewHolder extends RecyclerCellView<Integer>{

        /**
         * Read from the outer fragment's edit data when the holder is constructed, so editViewData
         * must be non-null before any cell is created.
         */
        private EldEventEditViewData.EditRule editRule = editViewData.getEditRule();

        private TextView labelTextView, unitTextView;
        private TextInputLayout textInputLayout;
        private AppCompatEditText editText;

        public EldMissingDataViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void assignViews(View rootView) {
            labelTextView = rootView.findViewById(R.id.text_view_label);
            textInputLayout = rootView.findViewById(R.id.text_input_layout);
            editText = rootView.findViewById(R.id.edit_text);
            unitTextView = rootView.findViewById(R.id.text_unit);
        }

        @Override
        protected void populateViews(Integer item, int position) {
            switch (item){
                case REQUIRED_LOCATION:
                    labelTextView.setText(R.string.eld_dialog_eld_event_edit_location_label);
                    textInputLayout.setError(getString(R.string.location_required));
                    editText.setEnabled(editRule.canChangeAddress());
                    unitTextView.setVisibility(View.INVISIBLE);
                    break;
                case REQUIRED_ODOMETER:
                    labelTextView.setText(R.string.eld_dialog_eld_event_edit_odometer_label);
                    textInputLayout.setError(getString(R.string.odometer_required));
                    editText.setEnabled(editRule.canChangeOdometer());
                    // Numeric input applies only to odometer and engine hours; the location field
                    // keeps the input type from the layout.
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    unitTextView.setText(R.string.distance_unit);
                    unitTextView.setVisibility(View.VISIBLE);
                    break;
                case REQUIRED_ENGINE_HOUR:
                    labelTextView.setText(R.string.eld_dialog_eld_event_edit_engine_hour_label);
                    textInputLayout.setError(getString(R.string.engine_hour_required));
                    editText.setEnabled(editRule.canChangeEngineHours());
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    unitTextView.setText(R.string.eld_event_edit_engine_hour_unit);
                    unitTextView.setVisibility(View.VISIBLE);
                    break;
            }

            // The last cell's keyboard action is Done, so the final field finishes input instead
            // of moving to another field.
            if(position == adapter.getItemCount()-1) {
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
        }
    }
}
