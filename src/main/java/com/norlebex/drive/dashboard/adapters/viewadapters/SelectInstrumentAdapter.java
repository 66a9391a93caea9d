/*
 * Fills grid cells with an instrument's icon and title from the list given at construction.
 * getCount and getView both read that same list.
 */
package com.norlebex.drive.dashboard.adapters.viewadapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlebex.drive.R;
import com.norlebex.drive.dashboard.objects.Instrument;

import java.util.List;

public class SelectInstrumentAdapter extends ArrayAdapter<Instrument> {

    private Context context;
    /**
     * The same list is handed to the superclass, and this adapter reads it directly for the count
     * and the cells.
     */
    private List<Instrument> items;

    public SelectInstrumentAdapter(Context context, int resourceId, List<Instrument> items) {
        super(context, resourceId, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The context must be an Activity, since the cell inflater is taken from it; any other
            // context fails this cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // The cell layout is fixed here, and the resource id passed to the constructor only
            // reaches the superclass.
            convertView = inflater.inflate(R.layout.select_instrument_grid_cell, parent, false);
        }

        TextView textView = convertView.findViewById(R.id.textView);
        ImageView imageView = convertView.findViewById(R.id.imageView);

        imageView.setImageDrawable(items.get(position).icon);
        textView.setText(items.get(position).title);

        return convertView;
    }
}
