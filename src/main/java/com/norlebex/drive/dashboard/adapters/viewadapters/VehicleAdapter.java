/*
 * Lists vehicles with a name and an icon on top of ArrayAdapter's default row views. The name is
 * the vehicle's display text, or its id when that text is null or empty. The icon is always
 * requested with 0 as the number, unlike the position-numbered icons in the assignment list.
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
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.modules.vehicle.VehicleHelper;

import java.util.ArrayList;

public class VehicleAdapter extends ArrayAdapter<Vehicle> {
    public VehicleAdapter(Context context, int rowResource, int resourceId) {
        super(context, rowResource, resourceId, new ArrayList<>());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        Vehicle vehicle = getItem(position);

        // Example: an empty display with id "V12" shows "V12", while a non-empty display is shown
        // as is.
        String name = StringHelper.isNullOrEmpty(vehicle.getDisplay()) ? vehicle.getId() : vehicle.getDisplay();

        TextView vehicleName = view.findViewById(R.id.vehicle_name);
        if (vehicleName != null) {
            vehicleName.setText(name);
        }

        ImageView icon = view.findViewById(R.id.icon);

        if (icon != null) {
            // Passes 0 for every row, so icons here do not vary with position.
            Drawable iconDrawable = VehicleHelper.getIconDrawable(getContext(), vehicle, 0);

            icon.setImageDrawable(iconDrawable);
        }

        return view;
    }
}
