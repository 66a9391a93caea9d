/*
 * Shows a full-screen dialog with a grid of instruments not already in use. Tapping one hands it
 * to a listener and closes the dialog. onCreateView wires the grid's click handler and starts a
 * background task. The task loads all instruments from InstrumentRepository, removes those the
 * listener reports as current, and sorts the rest. It then binds an adapter on the UI thread. The
 * listener comes from setInstrumentSelectListener or, failing that, the host activity. It must be
 * set before the task runs. applicationList is shared by the task and the click handler and stays
 * empty until the task replaces it.
 */
package com.norlebex.drive.dashboard.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.norlebex.drive.R;
import com.norlebex.drive.dashboard.adapters.viewadapters.SelectInstrumentAdapter;
import com.norlebex.drive.dashboard.objects.Instrument;
import com.norlebex.drive.dashboard.objects.InstrumentRepository;
import com.norlebex.drive.lib.RemoteLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectInstrumentFragment extends DialogFragment {
    private static final String TAG = "SelectInstrument";
    private static final Logger log = LoggerFactory.getLogger(SelectInstrumentFragment.class);

    private WeakReference<PopulateInstruments> populateInstrumentWeakRef;
    private OnInstrumentSelectedListener callback;
    private List<Instrument> applicationList = new ArrayList<>();

    private ProgressBar progressBar;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if(callback != null) return;

        try {
            callback = (OnInstrumentSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnInstrumentSelectedListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(STYLE_NO_TITLE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    public void setInstrumentSelectListener(OnInstrumentSelectedListener listener) {
        this.callback = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.instrument_select_title);

        View dialogContainer = inflater.inflate(R.layout.select_instrument_grid, container, false);

        GridView gridview = dialogContainer.findViewById(R.id.gridViewCustom);

        progressBar = dialogContainer.findViewById(R.id.progress_bar);

        gridview.setOnItemClickListener((parent, v, position, id) -> {

            // Taps that arrive before loading finishes, or that point past the list or at a null
            // entry, close the dialog without calling the listener.
            if(applicationList == null) {
                log.debug("applicationList is null");

                dismiss();
                return;
            }

            if(position >= applicationList.size()) {
                log.debug("applicationList is an out of bounds list");

                dismiss();
                return;
            }

            Instrument selectedApp = applicationList.get(position);

            if(selectedApp == null) {
                log.debug("selectedApp is null");

                dismiss();
                return;
            }

            callback.onInstrumentSelected(selectedApp);

            dismiss();
        });

        startPopulateInstumentAsyncTask(gridview);

        return dialogContainer;
    }

    private void startPopulateInstumentAsyncTask(GridView gridView) {
        // A second onCreateView, for example after the view is recreated, does not start a new
        // load while the earlier task is pending or running.
        if (!isAsyncTaskPendingOrRunning()) {
            PopulateInstruments task = new PopulateInstruments(gridView);
            populateInstrumentWeakRef = new WeakReference<>(task);
            task.execute();
        }
    }

    private boolean isAsyncTaskPendingOrRunning() {
        // The task is held weakly. Once it is garbage collected, get() returns null and the check
        // reports no task running, so a new one may start.
        return this.populateInstrumentWeakRef != null && this.populateInstrumentWeakRef.get() != null &&
                !this.populateInstrumentWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
    }

    private void sortApplicationList(List<Instrument> list) {
        // Orders by instrument key type first, then by title within a type. Example: two
        // instruments of the same type titled "Clock" and "Atlas" sort as Atlas, Clock.
        Collections.sort(list, (lhs, rhs) -> {

            int d1 = lhs.getInstrumentKey().type.compareTo(rhs.getInstrumentKey().type);
            if (d1 == 0)
                return lhs.title.compareTo(rhs.title);
            else
                return d1;
        });
    }

    private void filterApplicationList(List<Instrument> applicationList, List<Instrument> usedInstruments)
    {
        for (Instrument usedInstrument : usedInstruments)
        {
            // Matching uses Instrument.equals, and remove drops only the first equal entry, so
            // duplicates in the full list survive one pass.
            if (applicationList.contains(usedInstrument))
                applicationList.remove(usedInstrument);
        }
    }

    private class PopulateInstruments extends AsyncTask<Void, Void, Boolean> {
        Exception e;
        GridView gridView;

        PopulateInstruments(GridView gridView) {
            this.gridView = gridView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Replaces the shared list outright rather than filling the existing one. Any
                // failure here, including a null activity, is caught and reported in
                // onPostExecute.
                applicationList = InstrumentRepository.getAllInstruments(getActivity().getApplication());
                filterApplicationList(applicationList, callback.getCurrentInstruments());
                sortApplicationList(applicationList);
                return true;
            } catch (Exception e) {
                this.e = e;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success){
            progressBar.setVisibility(View.GONE);

            if(success) {
                // The dialog may have been dismissed or detached while loading. Binding is then
                // skipped, though the progress bar is still hidden.
                if(getActivity() != null) {
                    SelectInstrumentAdapter listAdapter = new SelectInstrumentAdapter(getActivity(), R.layout.select_instrument_grid_cell, applicationList);
                    gridView.setAdapter(listAdapter);
                }
            } else {
                RemoteLog.e(TAG, "Select Instrument", e);
            }
        }
    }

    public interface OnInstrumentSelectedListener {
        void onInstrumentSelected(Instrument instrument);
        List<Instrument> getCurrentInstruments();
    }
}
