/*
 * Draws a fixed number of PIN digit slots, filled for the first numberEntered positions and empty
 * for the rest. The count comes from size, and each item is a Boolean derived from its position
 * rather than stored data. So setNumberEntered and setSize only change the two counters and ask
 * the list to redraw.
 */
package com.norlebex.drive.dashboard.adapters.viewadapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norlebex.drive.R;

public class PinDigitAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Context context;
    private final int resourceId;
    private int size;
    private int numberEntered;

    public PinDigitAdapter(Context context, int resourceId, int size) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resourceId = resourceId;
        this.size = size;
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public Boolean getItem(int position) {
        // Example: with size 4 and numberEntered 2, positions 0 and 1 are true and 2 and 3 are
        // false. numberEntered starts at 0, so all slots start empty, and any value at or above
        // size marks every slot filled.
        return position < numberEntered;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = createViewFromResource(convertView, parent);
        final Boolean item = getItem(position);
        final View digit = view.findViewById(R.id.digit);

        if (digit != null) {
            // A background is set on every bind, for filled and empty slots alike, so recycled
            // slot views never keep an earlier state.
            int drawableResId = (item) ? R.drawable.pin_digit_background : R.drawable.pin_digit_empty_background;
            Drawable drawable = context.getResources().getDrawable(drawableResId);

            digit.setBackground(drawable);
        }

        return view;
    }

    private View createViewFromResource(View convertView, ViewGroup parent) {
        // Reuses the recycled view when one is given. No holder is kept, so the digit view is
        // looked up on each bind.
        return (convertView != null) ? convertView : inflater.inflate(resourceId, parent, false);
    }

    public void setNumberEntered(int numberEntered) {
        this.numberEntered = numberEntered;
        notifyDataSetChanged();
    }

    public void setSize(int size) {
        this.size = size;
        notifyDataSetChanged();
    }
}
