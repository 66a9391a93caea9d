/*
 * Edits up to three trailer references as rows of autocomplete fields. Each row's text changes are
 * resolved against a trailer-only vehicle filter and written straight back into the bound
 * EldReference, so getAllTrailers returns the live, edited objects. Validation errors are kept by
 * row position and cleared whenever items are added, removed or replaced. The filter adapter of
 * the last created view holder is remembered so that getVehicleAt can resolve a row's name to a
 * vehicle.
 */
package com.renrorel.drive.android.modules.eld.adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.framework.ui.UiHelper;
import com.renrorel.drive.android.modules.masterdata.adapter.VehicleFilterAdapter;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.lib.helper.Optional;
import com.renrorel.drive.lib.helper.RxStringChangeReceiver;
import com.renrorel.drive.modules.eld.data.EldReference;
import com.norlebex.drive.lib.helpers.RxHelper;
import com.norlebex.drive.modules.vehicle.Vehicle;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrailersEditAdapter extends RecyclerView.Adapter<TrailersEditAdapter.ViewHolder> {

    private static final Logger log = LoggerFactory.getLogger(TrailersEditAdapter.class);

    /**
     * Caps the list at three rows; addItem ignores further additions without any signal.
     */
    private final static int MAX_NUM_ITEMS = 3;

    private final ArrayList<EldReference> items = new ArrayList<>(MAX_NUM_ITEMS);
    private final Map<Integer, String> errors = new HashMap<>(MAX_NUM_ITEMS);
    /**
     * Holds the adapter of the most recently created view holder, read by getVehicleAt.
     */
    private VehicleFilterAdapter vehicleAdapter;
    private Context context;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The context must be stored before the ViewHolder constructor runs, because that
        // constructor builds its filter adapter from this field.
        this.context = parent.getContext();

        return new ViewHolder(LayoutInflater.from(context)
            .inflate(R.layout.item_eld_event_edit_dialog_trailer, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // A recycled holder still carries the previous row's subscription and click listener.
        // Without cleaning, typing would keep writing into the old reference.
        holder.clean();

        EldReference eldReference = items.get(position);

        holder.editText.setText(eldReference.name);

        // Typing updates the reference in place: no matching vehicle → no id and an empty name,
        // otherwise the vehicle's id and display name.
        holder.disposable = holder.observeVehicleChange().subscribe(opt -> {
            if (!opt.isPresent()) {
                eldReference.id = null;
                eldReference.name = "";
            } else {
                eldReference.id = opt.get().getId();
                eldReference.name = opt.get().getDisplay();
            }
        }, e -> log.error("observeVehicleChange", e));

        // Removal goes by object rather than position, so the click still targets its own
        // reference after other rows shift.
        holder.imageViewRemove.setOnClickListener(v -> {
            removeItem(eldReference);
        });

        // Errors are looked up by the current position, and a null error clears any earlier error
        // shown on a reused field.
        String error = errors.get(position);
        if (error != null) {
            holder.editText.setError(error);
        } else {
            holder.editText.setError(null);
        }
    }

    /**
     * The error stays until the next add, remove, setItems or resetErrors, all of which clear
     * every error.
     */
    public void addErrors(int position, String error) {
        errors.put(position, error);
        notifyDataSetChanged();
    }

    public void addItem(EldReference eldReference) {
        if (items.size() >= MAX_NUM_ITEMS) return;

        resetErrors();

        items.add(eldReference);
        notifyDataSetChanged();
    }

    public void removeItem(EldReference eldReference) {
        // ArrayList.remove(Object) drops only the first element equal to the reference, and does
        // nothing if there is none.
        items.remove(eldReference);

        resetErrors();

        notifyDataSetChanged();
    }

    /**
     * Copies the elements into the internal list. A null or empty argument leaves the adapter
     * empty.
     */
    public void setItems(ArrayList<EldReference> newlist) {
        items.clear();

        resetErrors();

        if (!CollectionHelper.nullOrEmpty(newlist)) {
            items.addAll(newlist);
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself, so callers see the in-place edits made by typing.
     */
    public ArrayList<EldReference> getAllTrailers() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Gives an empty Maybe until some view holder has been created. The lookup uses the row's
     * current name, not its id.
     */
    public Maybe<Vehicle> getVehicleAt(int index) {
        if (vehicleAdapter == null) return Maybe.empty();

        return vehicleAdapter.getCurrentVehicle(items.get(index).name, true);
    }

    /**
     * Does not notify the view, so errors already shown stay visible until the next rebind.
     */
    public void resetErrors() {
        errors.clear();
    }

    /**
     * This is an inner class so that its constructor can read the adapter's context and publish
     * its filter adapter to the outer field.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public AutoCompleteTextView editText;
        public AppCompatImageView imageViewRemove;
        public VehicleFilterAdapter vehicleAdapter;
        public Disposable disposable;

        ViewHolder(View v) {
            super(v);
            editText = v.findViewById(R.id.edit_text_trailer);
            imageViewRemove = v.findViewById(R.id.img_button_trailer);

            UiHelper.setupAutocompleteTextView(editText);

            // Each holder gets its own filter adapter, restricted to trailers. The most recently
            // built one replaces the adapter-wide reference used by getVehicleAt.
            vehicleAdapter = new VehicleFilterAdapter(android.R.layout.simple_spinner_item, context);
            TrailersEditAdapter.this.vehicleAdapter = vehicleAdapter;

            vehicleAdapter.setVehicleTypeTrailer(true);
            editText.setAdapter(vehicleAdapter);
        }

        public void clean() {
            if (disposable != null) {
                disposable.dispose();
            }
            editText.setText(null);
            imageViewRemove.setOnClickListener(null);
        }

        /**
         * Maps every text change to an Optional vehicle: RxHelper.toOpt turns the Maybe lookup
         * into a single value, so a name with no match emits an empty Optional instead of being
         * skipped.
         */
        public Observable<Optional<Vehicle>> observeVehicleChange() {

            return RxStringChangeReceiver.create(editText)
                .flatMapSingle(s -> RxHelper.toOpt(vehicleAdapter.getCurrentVehicle(s, false)));
        }

    }

}
