/*
 * Binds navigation shortcuts to grid cells, reusing the stock ArrayAdapter row inflation and then
 * filling in each cell's icon and app name.
 */
package com.norlebex.drive.lib.fragments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlebex.drive.R;

import java.util.List;

public class SelectNavigationApplicationAdapter extends ArrayAdapter<NavigationShortcut> {

    public SelectNavigationApplicationAdapter(final Context context, final int resourceId, final int textViewResourceId, final List<NavigationShortcut> navigationShortcuts) {
        super(context, resourceId, textViewResourceId, navigationShortcuts);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // The base adapter inflates or recycles the row layout and sets the text view from the
        // item's toString. Both views are then overwritten below, so the row layout must contain
        // the imageView and textView ids.
        View view = super.getView(position, convertView, parent);

        ((ImageView) view.findViewById(R.id.imageView)).setImageDrawable(getItem(position).getIcon());
        ((TextView) view.findViewById(R.id.textView)).setText(getItem(position).getPackageDetail().name);

        return view;
    }
}
