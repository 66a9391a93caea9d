/*
 * Supplies list cells for choosing a status. Every view type inflates the same button layout, and
 * each cell shows the status name. Tapping a cell calls the action passed to the constructor with
 * that row's StatusDefinition, so the caller decides what selection does.
 */
package com.renrorel.drive.android.modules.eld.viewholders;

import android.view.View;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellResolver;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.modules.eld.data.EldRuleSet;
import com.norlebex.drive.lib.lambda.Action1;

public class StatusCellResolver extends RecyclerCellResolver<EldRuleSet.StatusDefinition, RecyclerCellView<EldRuleSet.StatusDefinition>> {
    /**
     * Called with the tapped row's StatusDefinition; it is set once and shared by every cell this
     * resolver creates.
     */
    private final Action1<EldRuleSet.StatusDefinition> onClick;

    public StatusCellResolver(Action1<EldRuleSet.StatusDefinition> onClick) {
        this.onClick = onClick;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_eld_status_select_button;
    }

    @Override
    public RecyclerCellView<EldRuleSet.StatusDefinition> createCellView(int viewType, View view) {
        return new RecyclerCellView<EldRuleSet.StatusDefinition>(view) {
            private TextView statusTextView;
            // This field shadows the holder's own itemView and is pointed at statusTextView, so
            // only the text view receives clicks.
            private View itemView;

            @Override
            protected void assignViews(View itemView) {
                statusTextView = itemView.findViewById(R.id.text_status);
                this.itemView = statusTextView;
            }

            @Override
            protected void populateViews(EldRuleSet.StatusDefinition item, int position) {
                statusTextView.setText(item.getName());
                // The listener is replaced on every bind, so a recycled cell always reports the
                // item it currently shows.
                itemView.setOnClickListener(v -> StatusCellResolver.this.onClick.act(item));
            }
        };
    }
}
