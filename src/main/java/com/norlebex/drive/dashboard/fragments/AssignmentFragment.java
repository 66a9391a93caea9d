/*
 * Shows an assignment's vehicles in a linear list with an add button, and passes add and remove
 * taps to the host activity through OnAssignmentFragmentListener. onCreate builds the adapter and
 * fetches the vehicle and account models. setAssignment loads the vehicles into the adapter, and
 * onCreateView wires the views. Both then refresh the list and the button. setAssignment may run
 * before or after the views exist, so both refresh methods return early until views and an
 * assignment are present. Whichever call comes last paints the screen. setAssignment needs
 * onCreate to have run first, because it uses vehicleModel and adapter.
 */
package com.norlebex.drive.dashboard.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlebex.drive.R;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.dashboard.adapters.viewadapters.AssignmentVehicleAdapter;
import com.norlebex.drive.lib.Assignment;
import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.views.LinearAdapterView;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.modules.vehicle.VehicleModel;

public class AssignmentFragment extends Fragment {
    public static final String TAG = "assignment-fragment";

    private AssignmentVehicleAdapter adapter;
    private Assignment assignment;

    private LinearAdapterView listView;
    private View addVehicleView;

    private VehicleModel vehicleModel;
    private AccountModel accountModel;

    public AssignmentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The remove callback drops the position and vehicle it receives, so the activity is told
        // only that a remove was tapped and must decide what to remove itself.
        adapter = new AssignmentVehicleAdapter(
            getActivity(),
            R.layout.item_assignment_vehicle,
            R.id.vehicle_name,
            (position, vehicle) -> removeVehicle()
        );

        vehicleModel = LegacyApplication.getAppComponent(getActivity()).vehicleModel();
        accountModel = LegacyApplication.getAppComponent(getActivity()).accountModel();
    }

    public void setAssignment(Assignment assignment) {
        this.assignment = assignment;
        Vehicle[] vehicles = vehicleModel.getVehiclesLegacy(assignment);
        adapter.setVehicles(vehicles);

        setListVisibility();
        setAddText();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_assignment, container, false);

        listView = rootView.findViewById(R.id.list);
        listView.setAdapter(adapter);

        addVehicleView = rootView.findViewById(R.id.add);
        addVehicleView.setOnClickListener(view -> addVehicle());

        setListVisibility();
        setAddText();

        return rootView;
    }

    /**
     * A detached fragment has a null activity, which casts to null, so callers return without
     * acting. An activity that does not implement the interface is logged, then rethrown as a
     * ClassCastException.
     */
    private OnAssignmentFragmentListener getAssignmentListener() {
        try {
            return (OnAssignmentFragmentListener) getActivity();
        } catch (ClassCastException e) {
            RemoteLog.e(TAG, "onAttach", e);
            throw new ClassCastException(getActivity() + " must implement OnFragmentInteractionListener");
        }
    }

    protected void setListVisibility() {
        if (listView == null || assignment == null) {
            return;
        }

        // Scrolls the list so its last vehicle is in view whenever the list is refreshed.
        scrollListToEnd();

        // Example: an assignment with no primary vehicle hides the list entirely, even if the
        // adapter holds trailers.
        listView.setVisibility(assignment.primaryVehicleId == null? View.GONE : View.VISIBLE);
    }

    private void scrollListToEnd() {
        View rootView = getView();

        if (rootView == null) {
            return;
        }

        // The list's orientation picks which scroll container to look up. A layout without the
        // matching id skips the scroll silently.
        if (listView.getOrientation() == LinearLayout.HORIZONTAL) {
            horizontalScrollToRight(rootView);
        } else {
            verticalScrollToBottom(rootView);
        }
    }

    private void horizontalScrollToRight(View rootView) {
        View scrollView = rootView.findViewById(R.id.horizontalScrollView);
        if (scrollView == null) {
            return;
        }
        // Scroll once the view has been laid out
        scrollView.post(() -> scrollView.scrollTo(scrollView.getRight(), 0));
    }

    private void verticalScrollToBottom(View rootView) {
        View scrollView = rootView.findViewById(R.id.verticalScrollView);
        if (scrollView == null) {
            return;
        }

        // Scroll once the view has been laid out
        scrollView.post(() -> scrollView.scrollTo(0, scrollView.getBottom()));
    }

    protected void setAddText() {
        if (addVehicleView == null || assignment == null) {
            return;
        }

        TextView text = addVehicleView.findViewById(R.id.text);
        // Example: with no primary vehicle the button reads "Set Vehicle"; once one is set, the
        // same button reads "Add Trailer".
        text.setText(assignment.primaryVehicleId == null ? "Set Vehicle" : "Add Trailer");
    }

    protected void addVehicle() {
        if (getAssignmentListener() == null) {
            return;
        }

        getAssignmentListener().onAddVehicleClick();
    }

    protected void removeVehicle() {
        if (getAssignmentListener() == null) {
            return;
        }

        getAssignmentListener().onRemoveVehicleClick();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnAssignmentFragmentListener {

        void onAddVehicleClick();

        void onRemoveVehicleClick();
    }
}
