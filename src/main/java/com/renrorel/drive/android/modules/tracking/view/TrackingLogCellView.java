/*
 * Recycler cell that shows one TrackingLogViewModel. assignViews binds the child views once, and
 * populateViews copies the model's time, provider, position and type into them.
 */
package com.renrorel.drive.android.modules.tracking.view;

import android.view.View;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.modules.tracking.mvp.models.TrackingLogViewModel;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.helpers.StringHelper;

public class TrackingLogCellView extends RecyclerCellView<TrackingLogViewModel> {

    private TextView dateText;
    private TextView providerText;
    private TextView locationText;
    private TextView typeText;
    private View separator;

    public TrackingLogCellView(View view) {
        super(view);
    }

    @Override
    protected void assignViews(View view) {
        dateText = view.findViewById(R.id.text_date);
        typeText = view.findViewById(R.id.text_type);
        locationText = view.findViewById(R.id.text_subtitle);
        providerText = view.findViewById(R.id.text_strap);
        separator = view.findViewById(R.id.separator);
    }

    @Override
    protected void populateViews(TrackingLogViewModel viewModel, int position) {
        // Each view is null-checked, so a layout that lacks one of these ids still binds without
        // crashing.
        if (dateText != null) {
            dateText.setText(DateHelper.uiShortTime.format(viewModel.whenCreated));
        }
        if (providerText != null) {
            providerText.setText(viewModel.provider);
            // INVISIBLE rather than GONE keeps the space the provider text takes up, so the row's
            // layout does not shift when the provider is empty.
            providerText.setVisibility(StringHelper.isNullOrEmpty(viewModel.provider) ? View.INVISIBLE : View.VISIBLE);
        }
        if (locationText != null) {
            locationText.setText(viewModel.getPosition(context));
        }
        if (typeText != null) {
            typeText.setText(viewModel.type);
        }
    }
}
