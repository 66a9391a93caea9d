/*
 * Shows a grid of instrument slots that the user can fill, launch or clear, and keeps the chosen
 * instrument keys across restarts. onCreateView reads keys from the saved Bundle or, on a fresh
 * start, from a file. It resolves them to instruments, pads or trims the list to the slot count
 * and builds one InstrumentView per slot. A tap launches a filled slot or opens
 * SelectInstrumentFragment for an empty unlocked one; a long press marks a slot, and the next tap
 * on it clears it. Each change is written to the file only when the non-policy keys differ from
 * the last stored list. The presenter drives policy updates through updateInstrument,
 * lockInstrumentsView and displayInstruments.
 */
package com.norlebex.drive.dashboard.shared.android.ui.fragments;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.norlebex.drive.dashboard.InstrumentsGridLayout;
import com.norlebex.drive.dashboard.R;
import com.norlebex.drive.dashboard.eld.mvp.presenters.AppInstrumentsPresenter;
import com.norlebex.drive.dashboard.eld.mvp.views.AppsInstrumentView;
import com.norlebex.drive.dashboard.fragments.SelectInstrumentFragment;
import com.norlebex.drive.dashboard.objects.Instrument;
import com.norlebex.drive.dashboard.objects.InstrumentKey;
import com.norlebex.drive.dashboard.objects.InstrumentKeyFileManager;
import com.norlebex.drive.dashboard.objects.InstrumentRepository;
import com.norlebex.drive.dashboard.objects.InstrumentViewManager;
import com.norlebex.drive.dashboard.objects.WebsiteInstrument;
import com.norlebex.drive.dashboard.objects.enums.InstrumentType;
import com.norlebex.drive.dashboard.views.InstrumentView;
import com.norlebex.drive.lib.helpers.UrlHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppsInstrumentFragment extends MvpFragment<AppsInstrumentView, AppInstrumentsPresenter>
        implements SelectInstrumentFragment.OnInstrumentSelectedListener, AppsInstrumentView {

    /**
     * File name handed to InstrumentKeyFileManager in onCreateView, which uses it both to read and
     * to write the slot keys.
     */
    private static final String INSTRUMENTS_SAVE_FILE = "InstrumentSave_01";

    private static final Logger log = LoggerFactory.getLogger(AppsInstrumentFragment.class);
    /**
     * Default slot count, used when the layout gives no count attribute.
     */
    public static final int MAX_NUMBER_INSTRUMENTS = 12;
    private static final String STATE_INSTRUMENTS = "state_instruments";
    private static final String STATE_SELECTED_INSTRUMENT = "state_selected_instrument";
    /**
     * One view per slot in grid order; its index is the slot position used by updateInstrument and
     * by the saved selection index.
     */
    private final ArrayList<InstrumentView> instrumentViews = new ArrayList<>();

    private InstrumentViewManager instrumentViewManager;
    /**
     * Replaced by onInflate with the XML attribute value when the fragment comes from a layout.
     */
    private int countInstruments = MAX_NUMBER_INSTRUMENTS;
    /**
     * Slot currently showing the clear icon after a long press, or null when none is marked.
     */
    private InstrumentView instrumentViewToClear;
    /**
     * Slot waiting for a result from the selection dialog or the website dialog; it is restored by
     * index after recreation.
     */
    private InstrumentView selectedInstrumentView;
    private InstrumentKeyFileManager instrumentKeyFileManager;
    /**
     * Keys last loaded or saved, used as the baseline in storeInstrumentsState; a null entry
     * stands for an empty or policy slot.
     */
    private ArrayList<InstrumentKey> storedInstrumentKeys;


    private View.OnClickListener createSingleClickListener() {
        return view -> {
            InstrumentView instrumentView = (InstrumentView) view;
            if (instrumentView == null) {
                return;
            }

            // If the current tapped view is the current instrument marked as to be deleted,
            // then clear this instrument.  Otherwise, send the 'undelete' command to the
            // original 'to be deleted' instrument.
            if (instrumentViewToClear != null) {
                // Example: long-press A, then tap A, and A is cleared and saved. Long-press A,
                // then tap B, and only A's icon is hidden; B is neither launched nor selected by
                // that tap.
                if (instrumentViewToClear == instrumentView) {
                    instrumentView.setInstrument(null);
                    storeInstrumentsState();
                } else {
                    instrumentViewToClear.hideClearIcon();
                }
                instrumentViewToClear = null;
                return;
            }

            // An empty slot that is locked ignores the tap.
            if (instrumentView.getInstrument() == null) {
                // An empty instrument location was clicked.  Bring up instrument list selector
                // to choose a new instrument.
                if (!instrumentView.isLocked) {
                    selectInstrument(instrumentView);
                }
            } else {
                // A filled slot launches its instrument even when it is locked or comes from
                // policy.
                instrumentView.getInstrument().launch();
            }
        };
    }

    /**
     * Records the target slot before showing the dialog; the choice comes back through
     * onInstrumentSelected.
     */
    public void selectInstrument(InstrumentView instrumentView) {
        SelectInstrumentFragment selectInstrumentLayoutFrag = new SelectInstrumentFragment();
        selectInstrumentLayoutFrag.setInstrumentSelectListener(this);
        selectedInstrumentView = instrumentView;
        // The dialog fragment is retained across configuration changes, so onCreateView sets the
        // listener again on the new fragment.
        selectInstrumentLayoutFrag.setRetainInstance(true);
        selectInstrumentLayoutFrag.show(getFragmentManager(), selectInstrumentLayoutFrag.getClass().getSimpleName());
    }

    /**
     * Writes only when the keys differ from those last loaded or saved. storedInstrumentKeys is
     * updated after a save, so later comparisons use the saved list.
     */
    private void storeInstrumentsState() {
        // Policy slots are recorded as null, so instruments assigned by policy are never written
        // to the file.
        final ArrayList<InstrumentKey> currentInstrumentKeys = getInstrumentKeysExcludingPolicySet();
        if (!checkListContentsAreEqual(currentInstrumentKeys, storedInstrumentKeys)) {
            instrumentKeyFileManager.saveInstrumentKeysToFile(currentInstrumentKeys);
            storedInstrumentKeys = currentInstrumentKeys;
        }
    }

    private View.OnLongClickListener createLongClickListener() {
        return view -> {
            InstrumentView instrumentView = (InstrumentView) view;
            if (instrumentView == null) {
                return false;
            }

            // Returning true consumes the long press, so locked, policy and empty slots are
            // neither marked nor clicked.
            if (instrumentView.isLocked || instrumentView.isPolicy || instrumentView.getInstrument() == null) {
                return true;
            }

            // A second long press while any slot is marked only cancels the mark. It returns
            // false, so Android also delivers a click, which now takes the normal launch or select
            // path.
            if (instrumentViewToClear != null) {
                instrumentViewToClear.hideClearIcon();
                instrumentViewToClear = null;
                return false;
            }

            // Mark this instrument to be cleared on the next tap
            instrumentView.showClearIcon();
            instrumentViewToClear = instrumentView;

            return true;
        };
    }

    private ArrayList<InstrumentKey> getInstrumentKeysExcludingPolicySet() {
        final ArrayList<InstrumentKey> currentInstrumentKeys = new ArrayList<>();
        for (InstrumentView iv : instrumentViews) {
            // A null entry keeps the list aligned with the slot positions.
            InstrumentKey instrumentKey = iv.isPolicy ? null : iv.getInstrumentKey();
            currentInstrumentKeys.add(instrumentKey);
        }
        return currentInstrumentKeys;
    }

    /**
     * Compares the lists element by element, with nulls handled. Order matters: [a, null] equals
     * [a, null] but not [null, a], and lists of different sizes are never equal.
     */
    private boolean checkListContentsAreEqual(List list1, List list2) {
        if (list1.size() != list2.size()) {
            return false;
        }

        for (int i = 0; i < list1.size(); i++) {
            if (list1.get(i) == null) {
                if (list2.get(i) != null) {
                    return false;
                }
                continue;
            }

            if (list2.get(i) == null) {
                return false;
            }

            if (!list1.get(i).equals(list2.get(i))) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        // Reads the first attribute of the AppsInstrumentFragment styleable as the slot count; 12
        // when it is absent.
        TypedArray a = activity.obtainStyledAttributes(attrs, R.styleable.AppsInstrumentFragment);
        if (a != null) {
            countInstruments = a.getInt(0, MAX_NUMBER_INSTRUMENTS);
        }
        a.recycle();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup parent, Bundle savedState) {
        View rootView = layoutInflater.inflate(R.layout.fragment_apps_instrument, parent, false);

        instrumentKeyFileManager = new InstrumentKeyFileManager(getActivity(), INSTRUMENTS_SAVE_FILE);
        // Keys must be restored before the instruments are resolved below, and the result also
        // becomes the baseline for later saves.
        storedInstrumentKeys = restoreInstrumentsState(savedState, instrumentKeyFileManager);

        InstrumentsGridLayout instrumentsGridLayout =
                (InstrumentsGridLayout) rootView.findViewById(R.id.instrumentsGridLayout);

        // Customize the locations layout based on how many locations we want to show
        if (countInstruments <= 4) {
            instrumentsGridLayout.setColumns(1);
            instrumentsGridLayout.setRows(countInstruments);
            instrumentsGridLayout.setStartAtColumn(0);
            instrumentsGridLayout.setStartAtRow(0);
        }

        View.OnClickListener singleClickListener = createSingleClickListener();
        View.OnLongClickListener longClickListener = createLongClickListener();

        instrumentViewManager = new InstrumentViewManager(getActivity(), singleClickListener, longClickListener,
                getChildFragmentManager());
        ArrayList<Instrument> instruments = InstrumentRepository.getInstruments(getActivity().getApplication(),
                storedInstrumentKeys);
        // Example: with 3 stored keys and 12 slots, 9 nulls are appended; with 15 keys, the last 3
        // are dropped. A null becomes an empty slot.
        adjustListToFixedSize(instruments, countInstruments);

        // Cleared first so that a second onCreateView on the same instance doesn't add new views
        // after the old ones.
        instrumentViews.clear();
        instrumentViewManager.createInstrumentViews(getActivity(), instruments, instrumentViews);

        instrumentViewManager.addInstrumentViews(instrumentsGridLayout, instrumentViews);

        // If the selection dialog survived recreation, it is pointed back at this fragment and the
        // pending slot is restored. An index of -1 or one out of range leaves no slot selected.
        if (savedState != null) {
            int selectedIndex = savedState.getInt(STATE_SELECTED_INSTRUMENT, -1);
            Object dialog = getFragmentManager().findFragmentByTag(SelectInstrumentFragment.class.getSimpleName());
            if (dialog instanceof SelectInstrumentFragment && selectedIndex >= 0
                    && selectedIndex < instrumentViews.size()) {
                selectedInstrumentView = instrumentViews.get(selectedIndex);
                ((SelectInstrumentFragment) dialog).setInstrumentSelectListener(this);
            }
        }

        return rootView;
    }

    @Override
    public AppInstrumentsPresenter createPresenter() {
        return new AppInstrumentsPresenter(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys are saved as strings with nulls kept, so each key goes back to its own slot
        // position.
        final ArrayList<InstrumentKey> currentInstrumentKeys = getInstrumentKeysExcludingPolicySet();

        final ArrayList<String> savedKeys = new ArrayList<>();
        for (InstrumentKey instrumentKey : currentInstrumentKeys) {
            savedKeys.add(instrumentKey != null ? instrumentKey.toString() : null);
        }
        outState.putStringArrayList(STATE_INSTRUMENTS, savedKeys);
        // indexOf gives -1 when no slot is pending, which onCreateView then ignores.
        outState.putInt(STATE_SELECTED_INSTRUMENT, instrumentViews.indexOf(selectedInstrumentView));

        super.onSaveInstanceState(outState);
    }

    /**
     * Resizes the list in place by appending nulls or removing from the end.
     */
    private void adjustListToFixedSize(List elements, int size) {
        while (elements.size() < size) {
            elements.add(null);
        }
        while (elements.size() > size) {
            elements.remove(elements.size() - 1);
        }
    }

    private ArrayList<InstrumentKey> restoreInstrumentsState(Bundle savedState,
                                                             InstrumentKeyFileManager instrumentKeyFileManager) {

        ArrayList<InstrumentKey> restoredInstrumentKeys = new ArrayList<>();

        // A fresh start reads the file; a recreation rebuilds the keys from the Bundle instead.
        if (savedState == null) {
            // The list of instruments to retrieve will be read from the instruments save file.
            restoredInstrumentKeys = instrumentKeyFileManager.readInstrumentKeysFromFile();
        } else {
            // Restore the list of instruments from when the fragment was last created.
            final ArrayList<String> savedKeys = savedState.getStringArrayList(STATE_INSTRUMENTS);
            // With no saved key list, an empty list is returned, and padding then leaves every
            // slot empty.
            if (savedKeys == null) {
                return restoredInstrumentKeys;
            }

            for (String key : savedKeys) {
                // Turns the toString form written in onSaveInstanceState back into a key.
                restoredInstrumentKeys.add(key != null ? InstrumentKey.create(key) : null);
            }
        }

        return restoredInstrumentKeys;
    }

    @Override
    public void onInstrumentSelected(Instrument instrument) {
        if (selectedInstrumentView == null) {
            log.debug("Selected InstrumentView is null");
            return;
        }
        // A website choice needs a URL first, so the slot stays selected until the dialog's OK
        // accepts a valid one.
        if (instrument instanceof WebsiteInstrument) {
            showCreateWebsiteInstrumentDialog();
        } else {
            selectedInstrumentView.setInstrument(instrument);
            storeInstrumentsState();
            selectedInstrumentView = null;
        }
    }

    @Override
    public List<Instrument> getCurrentInstruments() {
        ArrayList<Instrument> instruments = new ArrayList<>();
        for (InstrumentView instrumentView : instrumentViews) {
            // Only filled slots are returned, so list indices need not match slot positions.
            if (instrumentView.getInstrument() != null) {
                instruments.add(instrumentView.getInstrument());
            }
        }
        return instruments;
    }

    private void showCreateWebsiteInstrumentDialog() {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(contextThemeWrapper);

        alertDialog.setCancelable(true);
        alertDialog.setTitle(R.string.instrument_website_select_title);
        alertDialog.setMessage(R.string.instrument_message_website_select);

        final EditText url = new EditText(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT
        );
        url.setLayoutParams(lp);

        // Prefills the field with a URL found on the clipboard, or leaves it empty.
        String clipboardUrl = UrlHelper.getUrlFromClipboard(getActivity());
        url.setText(clipboardUrl == null ? "" : clipboardUrl);
        alertDialog.setView(url);

        alertDialog.setPositiveButton("OK",
                (dialog, which) -> {
                    String website = url.getText().toString();
                    // When the URL is invalid the dialog closes with no change, and the slot stays
                    // selected, as it also does after Cancel.
                    if (UrlHelper.isValidUrl(website)) {
                        InstrumentKey instrumentKey = new InstrumentKey(website, InstrumentType.Website);
                        Instrument instrument = InstrumentRepository.getInstrument(getActivity().getApplication(),
                                instrumentKey);
                        selectedInstrumentView.setInstrument(instrument);
                        storeInstrumentsState();
                        selectedInstrumentView = null;
                    }
                });
        alertDialog.setNegativeButton("Cancel", null);
        AlertDialog alert = alertDialog.create();
        // Keeps the soft keyboard hidden when the dialog first opens.
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        alert.show();
    }

    @Override
    public void updateInstrument(int position, InstrumentKey instrumentKey) {
        // Positions at or past the slot count are ignored.
        if (position >= instrumentViews.size()) {
            return;
        }
        InstrumentView instrumentView = instrumentViews.get(position);
        // Delegates to InstrumentViewManager to show the policy-set key in that slot.
        instrumentViewManager.updateToCurrentPolicySetInstrument(instrumentView, instrumentKey, true);
    }

    @Override
    public void lockInstrumentsView(boolean lock) {
        // Applies the lock state to every slot view; a locked empty slot then ignores taps and a
        // locked slot ignores long presses.
        instrumentViewManager.setLock(instrumentViews, lock);
    }

    @Override
    public void displayInstruments(LinkedHashMap<String, InstrumentKey> keys, boolean isPolicySet) {
        // Delegates building the policy-set views from the ordered keys to InstrumentViewManager.
        instrumentViewManager.createPolicySetInstrumentViews(keys, isPolicySet, instrumentViews);
    }

}
