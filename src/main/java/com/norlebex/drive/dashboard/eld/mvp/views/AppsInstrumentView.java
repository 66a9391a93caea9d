/*
 * Contract the presenter drives: one full draw from the ordered key-to-instrument map plus lock
 * flag, then single-slot updates by position and lock toggles.
 */
package com.norlebex.drive.dashboard.eld.mvp.views;

import com.hannesdorfmann.mosby.mvp.MvpView;
import com.norlebex.drive.dashboard.objects.InstrumentKey;

import java.util.LinkedHashMap;

public interface AppsInstrumentView extends MvpView {

    void displayInstruments(LinkedHashMap<String, InstrumentKey> instrumentPolicies, boolean policySetInstrumentsLock);

    void lockInstrumentsView(boolean policySetInstrumentsLock);

    void updateInstrument(int position, InstrumentKey instrumentKey);
}
