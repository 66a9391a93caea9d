/*
 * Shows a dashboard shortcut icon for the current account's primary vehicle, or a fixed
 * change-vehicle drawable when there is no such vehicle. The models are fetched from the app
 * component in onCreate. A receiver is registered with the assignment model when the view is
 * created and removed when the view is destroyed. Each assignment-change broadcast redraws the
 * icon on the current view.
 */
package com.norlebex.drive.dashboard.fragments.fragmentwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norlebex.drive.R;
import com.norlebex.drive.android.LegacyApplication;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.vehicle.Vehicle;
import com.norlebex.drive.modules.vehicle.VehicleHelper;

public class ChangeVehicleFragment extends ShortcutFragment {
    private AssignmentModel assignmentModel;
    private AccountModel accountModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both models must be set here, before onCreateView registers the receiver and calls
        // setIcon.
        assignmentModel = LegacyApplication.getAppComponent(getActivity()).assignmentModel();
        accountModel = LegacyApplication.getAppComponent(getActivity()).accountModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_shortcut, container, false);
        // Registration is paired with the unregister in onDestroyView, so a recreated view
        // registers once again without duplicates.
        assignmentModel.registerAssignmentChangedReceiver(assignmentChanged);
        setIcon(layout);
        return layout;
    }

    private final BroadcastReceiver assignmentChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws against the fragment's current root view rather than the layout inflated in
            // onCreateView.
            setIcon(getView());
        }
    };

    protected void setIcon(View layout) {
        ImageView icon = layout.findViewById(R.id.icon);
        // A layout without an icon view is left untouched.
        if (icon != null) {
            Core360Account account = accountModel.getCurrentAccountLegacy();
            Vehicle vehicle = assignmentModel.getPrimaryVehicleLegacy(account);
            if (vehicle != null) {
                icon.setImageDrawable(VehicleHelper.getIconDrawable(getActivity(), vehicle, 0));
            } else {
                icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_dashboard_change_vehicle));
            }
        }
    }

    @Override
    public void onDestroyView() {
        assignmentModel.unregisterAssignmentChangedReceiver(assignmentChanged);
        super.onDestroyView();
    }
}
