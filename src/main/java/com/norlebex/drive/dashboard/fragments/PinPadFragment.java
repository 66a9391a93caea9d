package com.norlebex.drive.dashboard.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlebex.drive.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class PinPadFragment extends Fragment {

    /**
     * Only inflates the PIN pad layout. It holds no state and takes no arguments.
     */
    public PinPadFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pin_pad, container, false);
    }

}
