/*
 * Holds references to one driver row's views (name text, arc progress, remaining-hours text and
 * primary-driver icon) and offers setters that write straight into them. Unlike the list cells, it
 * extends nothing; the constructor looks up the views once, and the setters are only usable after
 * that.
 */
package com.renrorel.drive.android.modules.eld.viewholders;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.norlebex.drive.lib.views.ArcProgressView;

public class BurnDownItem {
    public View itemView;

    public TextView driverNameTextView;
    public ArcProgressView remainingHourProgressView;
    public TextView remainHourTextView;
    public AppCompatImageView primaryDriverImgView;

    /**
     * The constructor calls the overridable assignViews, so a subclass override runs before the
     * subclass's own field initializers.
     */
    public BurnDownItem(View itemView) {
        assignViews(itemView);
    }

    protected void assignViews(View itemView) {
        this.itemView = itemView;
        this.driverNameTextView = itemView.findViewById(R.id.text_driver_name);
        this.remainingHourProgressView = itemView.findViewById(R.id.progress_remaining_hour);
        this.remainHourTextView = itemView.findViewById(R.id.text_remaining_hour);
        this.primaryDriverImgView = itemView.findViewById(R.id.image_primary_driver);
    }

    public void setText(String text) {
        driverNameTextView.setText(text);
    }

    public void setIsPrimary(boolean isPrimary) {
        // INVISIBLE rather than GONE keeps the icon's space, so the name and progress views stay
        // in the same place whether or not the driver is primary.
        primaryDriverImgView.setVisibility(isPrimary ? View.VISIBLE : View.INVISIBLE);
    }

    public void setProgress(float sweepAngle, boolean isGaining) {
        // The gaining flag is set before the progress value, so any redraw triggered by
        // setProgress already uses the current flag.
        remainingHourProgressView.setGaining(isGaining);
        remainingHourProgressView.setProgress(sweepAngle);
    }

    public void setRemainHourText(String remainHourText) {
        remainHourTextView.setText(remainHourText);
    }
}
