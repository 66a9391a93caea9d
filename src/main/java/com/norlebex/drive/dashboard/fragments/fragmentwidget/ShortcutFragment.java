/*
 * Base shortcut fragment that inflates the generic shortcut layout; subclasses in this package
 * either reuse that layout or override onCreateView with their own.
 */
package com.norlebex.drive.dashboard.fragments.fragmentwidget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlebex.drive.R;

public class ShortcutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shortcut, container, false);
    }
}
