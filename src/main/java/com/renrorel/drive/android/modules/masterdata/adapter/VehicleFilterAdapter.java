/*
 * Backs a dropdown of vehicles whose entries come from the vehicle model's search rather than from
 * filtering a local list. Typed text reaches VehicleFilter, which queries searchVehicle off the UI
 * thread and swaps the shown list in publishResults. getView and getItem then read that list.
 * getCurrentVehicle turns a display string into one vehicle, reusing the latest results before
 * asking the model. Both paths pass vehiclePosition as the first search argument, so set it
 * through setVehicleTypeTrailer before filtering starts.
 */
package com.renrorel.drive.android.modules.masterdata.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.context.data.ADT;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.modules.vehicle.VehicleModel;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VehicleFilterAdapter extends BaseAdapter implements Filterable {
    private static final Logger log = LoggerFactory.getLogger(VehicleFilterAdapter.class);
    private final int layoutId;
    private final ADT adt;
    private final Context context;
    private final VehicleModel vehicleModel;
    private VehicleFilter filter = new VehicleFilter();
    /**
     * 0 by default and 1 after setVehicleTypeTrailer(true); passed unchanged as the first argument
     * of every searchVehicle call.
     */
    private int vehiclePosition = 0;
    /**
     * Replaced as a whole by publishResults and never changed in place; it starts empty, so
     * getCount is 0 before the first query.
     */
    private List<Vehicle> vehicles = new ArrayList<>();

    public VehicleFilterAdapter(int layoutId, ADT adt, Context context) {
        this.layoutId = layoutId;
        this.adt = adt;
        this.context = context;
        // The model is looked up once, so the context must be able to reach the application's
        // component.
        this.vehicleModel = DriveApplication.getAppComponent(context).vehicleModel();
    }

    public VehicleFilterAdapter(int layoutId, Context context) {
        this(layoutId, null, context);
    }

    public void setVehicleTypeTrailer(boolean vehicleTypeTrailer) {
        this.vehiclePosition = vehicleTypeTrailer ? 1 : 0;
    }

    @Override
    public int getCount() {
        return this.vehicles.size();
    }

    @Override
    public Object getItem(int position) {
        return this.vehicles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable across queries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused and a row is only inflated when none is given; attachToRoot is
        // false because the AdapterView adds the row itself.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(layoutId, parent, false);
        }
        // The row layout must contain a TextView with the id android.R.id.text1, or findViewById
        // returns null and setText throws.
        TextView displayTextView = convertView.findViewById(android.R.id.text1);
        displayTextView.setText(vehicles.get(position).getDisplay());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return this.filter;
    }

    public Maybe<Vehicle> getCurrentVehicle(String vehicleDisplay, boolean isTrailer) {
        if (StringHelper.isNullOrEmpty(vehicleDisplay))
            return Maybe.empty();
        // An exact, case-sensitive match against the current results avoids a model query when the
        // user picked a shown suggestion.
        Vehicle vehicle = CollectionHelper.findItemByPredicate(vehicles, (item) -> vehicleDisplay.equals(item.getDisplay()));
        if (vehicle != null)
            return Maybe.just(vehicle);
        // Otherwise the model is asked, and a result is kept only when exactly one vehicle comes
        // back; for example, zero or three matches give an empty Maybe.
        return this.vehicleModel.searchVehicle(vehiclePosition, null, vehicleDisplay, isTrailer? 1: 2, 1)
                .toList()
                .filter(vehicles -> vehicles.size() == 1)
                .map(vehicles -> vehicles.get(0));
    }

    private class VehicleFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null constraint clears the list without querying the model.
            if (constraint == null) {
                results.values = new ArrayList<Vehicle>();
                results.count = 0;
            } else {

                try {
                    // performFiltering runs on the Filter's worker thread, so blockingGet waits
                    // there and does not block the UI.
                    List<Vehicle> vehicles = vehicleModel.searchVehicle(vehiclePosition, null, constraint.toString(), 10, 1).toList().blockingGet();
                    results.values = vehicles;
                    results.count = vehicles.size();
                } catch (Exception e) {
                    log.error("performFiltering", e);
                    results.values = new ArrayList<Vehicle>();
                    results.count = 0;
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Now we have to inform the adapter about the new list filtered
            vehicles = (List<Vehicle>) results.values;
            // publishResults runs on the UI thread, and notifyDataSetChanged makes the dropdown
            // redraw from the new list.
            notifyDataSetChanged();
        }
    }
}
