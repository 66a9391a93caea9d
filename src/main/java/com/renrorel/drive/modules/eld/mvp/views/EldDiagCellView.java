/*
 * Recycler cell that binds one EldEvent to date, type, sequence and address texts. Tapping the
 * cell opens a dialog titled with the event type that shows the event's toString. Each text view
 * is null-checked because the layout may lack that id.
 */
package com.renrorel.drive.modules.eld.mvp.views;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.models.EldEventDisplayHelper;
import com.norlebex.drive.lib.helpers.DateHelper;

public class EldDiagCellView extends RecyclerCellView<EldEvent> {

    private final EldEventDisplayHelper displayHelper;

    /**
     * Any of these may be null when the layout has no matching id; populateViews checks each
     * before use.
     */
    private TextView dateText, typeText, subtitleText, strapText;

    private View separator;
    private View view;

    public EldDiagCellView(EldEventDisplayHelper displayHelper, View itemView) {
        super(itemView);
        this.displayHelper = displayHelper;
    }

    @Override
    protected void assignViews(View itemView) {
        this.view = itemView;
        dateText = itemView.findViewById(R.id.text_date);
        typeText = itemView.findViewById(R.id.text_type);
        subtitleText = itemView.findViewById(R.id.text_subtitle);
        strapText = itemView.findViewById(R.id.text_strap);
        separator = itemView.findViewById(R.id.separator);
    }

    @Override
    protected void populateViews(final EldEvent eldEvent, int position) {
        // The listener is set again on every bind, so a recycled cell's dialog shows the event it
        // currently holds.
        view.setOnClickListener(v -> new AlertDialog.Builder(view.getContext())
                .setTitle(eldEvent.getEventType())
                .setMessage(eldEvent.toString())
                .setNeutralButton("Close", (dialog, which) -> dialog.dismiss())
                .show());
        if (typeText != null) {
            typeText.setText(displayHelper.eventDetails(eldEvent, null));
        }

        if (dateText != null && eldEvent.getWhenOccurred() != null) {
            dateText.setText(DateHelper.uiLogDate.format(eldEvent.getWhenOccurred()));
        }

        if (strapText != null) {
            if (eldEvent.getSequence() != null) {
                // Shows "0x", then getHex(), then getNumber() in parentheses, for example "0x1A
                // (26)" when those return "1A" and 26; a missing sequence shows "?".
                strapText.setText("0x" + eldEvent.getSequence().getHex() + " (" + eldEvent.getSequence().getNumber() + ")");
            } else {
                strapText.setText("?");
            }
        }

        if (subtitleText != null) {
            if (eldEvent.getAddress() != null) {
                subtitleText.setText(eldEvent.getAddress().getText());
            } else {
                // Shown when the event has no address.
                subtitleText.setText("Address unknown");
            }
        }
    }
}
