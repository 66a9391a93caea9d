/*
 * Plain fragment that inflates the forms shortcut layout without attaching it to the container; it
 * holds no state and registers no listeners.
 */
package com.norlebex.drive.dashboard.fragments.fragmentwidget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlebex.drive.R;

public class FormsShortcutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forms_shortcut, container, false);
    }
}
