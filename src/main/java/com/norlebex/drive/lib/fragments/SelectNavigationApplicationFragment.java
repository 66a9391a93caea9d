/*
 * Presents a full-screen picker of navigation apps and starts navigation to stored coordinates
 * with the app the user chooses. The caller fills the shortcut list with setNavigationShortcuts
 * and sets the target with setCoordinates before showing the dialog; onCreateView then builds the
 * grid adapter over that list. A grid tap only records the selection. The Once and Always buttons
 * act on that selection, and Always also saves it as the default app before navigating.
 */
package com.norlebex.drive.lib.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;

import com.norlebex.drive.R;
import com.norlebex.drive.lib.helpers.PackageHelper;
import com.norlebex.drive.lib.models.NavigationPackageDetail;
import com.norlebex.drive.lib.models.NavigationStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class SelectNavigationApplicationFragment extends DialogFragment {
    /**
     * Every setNavigationShortcuts call appends to this list and nothing clears it, so calling
     * that method twice lists each app twice.
     */
    private final List<NavigationShortcut> navigationShortcuts = new ArrayList<NavigationShortcut>();
    /**
     * Stays null until a grid cell is tapped; both buttons ignore clicks while it is null.
     */
    private NavigationShortcut selectedNavigationShortcut = null;
    /**
     * These are boxed, so they stay null when setCoordinates was never called; navigateTo receives
     * them unchanged.
     */
    public Double latitude;
    public Double longitude;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the title bar and stretches the window so the grid fills the screen.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.select_application, container, false);

        GridView gridView = view.findViewById(R.id.gridViewCustom);
        Button onceClicked = view.findViewById(R.id.onceClicked);
        Button alwaysClicked = view.findViewById(R.id.alwaysClicked);

        SelectNavigationApplicationAdapter adapter = new SelectNavigationApplicationAdapter(getActivity(), R.layout.select_application_row, R.id.textView, navigationShortcuts);

        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener((parent, clickedView, position, id) -> {
            final NavigationShortcut adapterNavigationShortcut = adapter.getItem(position);
            if (adapterNavigationShortcut == null) return;

            selectedNavigationShortcut = adapterNavigationShortcut;
            // Only marks the tapped view; navigation waits for one of the buttons.
            clickedView.setSelected(true);
        });

        onceClicked.setOnClickListener(v -> {
            if (selectedNavigationShortcut == null) return;

            NavigationStrategy.navigateTo(getActivity(), selectedNavigationShortcut.getPackageDetail(), latitude, longitude);
            dismiss();
        });


        alwaysClicked.setOnClickListener(v -> {
            if (selectedNavigationShortcut == null) return;

            // Saves the choice as the default, then navigates exactly as the Once button does.
            NavigationStrategy.setDefault(getActivity(), selectedNavigationShortcut.getPackageDetail());
            NavigationStrategy.navigateTo(getActivity(), selectedNavigationShortcut.getPackageDetail(), latitude, longitude);
            dismiss();
        });

        return view;
    }

    public void setCoordinates(final double latitude, final double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setNavigationShortcuts(final ContextWrapper context, final Set<NavigationPackageDetail> packages) {
        final NavigationPackageDetail[] navigationPackageDetails = new NavigationPackageDetail[packages.size()];
        packages.toArray(navigationPackageDetails);
        // Sorting uses the details' natural ordering, so NavigationPackageDetail must be
        // Comparable. The grid order follows that ordering, not the set's iteration order.
        Arrays.sort(navigationPackageDetails);

        for (NavigationPackageDetail navigationPackageDetail : navigationPackageDetails) {
            // Looks up each app's icon by package name, once per package, at the time this method
            // runs.
            final Drawable icon = PackageHelper.getIconFromPackageName(context, navigationPackageDetail.packageName);
            navigationShortcuts.add(new NavigationShortcut(navigationPackageDetail, icon));
        }
    }
}
