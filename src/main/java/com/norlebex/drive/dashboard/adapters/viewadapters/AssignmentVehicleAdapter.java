/*
 * Lists vehicles using ArrayAdapter's default row inflation, then sets each row's name, a
 * position-based numbered icon and a click callback. setVehicles replaces the whole list and
 * refreshes the view.
 */
package com.norlebex.drive.dashboard.adapters.viewadapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlebex.drive.R;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.modules.vehicle.VehicleHelper;

import java.util.ArrayList;

public class AssignmentVehicleAdapter extends ArrayAdapter<Vehicle> {
    private final OnVehicleClickListener listener;

    public interface OnVehicleClickListener {
        void onVehicleClick(int position, Vehicle vehicle);
    }

    public AssignmentVehicleAdapter(Context context, int rowResource, int resourceId, OnVehicleClickListener listener) {
        super(context, rowResource, resourceId, new ArrayList<>());

        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        Vehicle vehicle = getItem(position);

        // Null items show the literal "unknown".
        String name = (vehicle != null) ? vehicle.toString() : "unknown";

        TextView vehicleName = view.findViewById(R.id.vehicle_name);
        if (vehicleName != null) {
            vehicleName.setText(name);
        }

        ImageView icon = view.findViewById(R.id.icon);

        if ((vehicle != null) && (icon != null)) {
            // Icons are numbered from 1 by position, but when the first vehicle's type is
            // "tractor" the second row's number drops by one. Example: with a tractor at 0, rows 0
            // and 1 get 1 and 1; with any other first vehicle they get 1 and 2. Only position 1
            // gets this adjustment, and rows from 2 on keep position + 1.
            int counter = position + 1;

            if (position == 1) {
                Vehicle firstItem = getItem(0);

                if (firstItem != null && "tractor".equals(firstItem.getType())) {
                    counter--;
                }
            }

            Drawable iconDrawable = VehicleHelper.getIconDrawable(getContext(), vehicle, counter);

            icon.setImageDrawable(iconDrawable);
        }

        if (listener != null) {
            // The listener is set on every bind, so a recycled view always reports the position
            // and vehicle it currently shows.
            view.setOnClickListener(v -> listener.onVehicleClick(position, vehicle));
        }

        return view;
    }

    public void setVehicles(Vehicle[] vehicles) {
        // Clears before adding, so old and new vehicles never mix.
        clear();
        this.addAll(vehicles);
        this.notifyDataSetChanged();
    }
}
