/*
 * Base Mosby MVP fragment that inflates a subclass layout and swaps its content view against a
 * progress bar while data loads. onCreateView finds both views by id, and displayLoading posts the
 * swap to the UI thread. startLoadingData records that loading began before asking the presenter
 * to load. The fragment also tracks at most one AlertDialog, dismissing the previous one when
 * another is registered and on every pause.
 */
package com.renrorel.drive.android.modules.shared.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrorel.drive.R;
import com.renrorel.drive.modules.shared.mvp.presenters.LoadingPresenter;
import com.renrorel.drive.modules.shared.mvp.views.LoadingView;
import com.hannesdorfmann.mosby.mvp.MvpFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class LoadingFragment<V extends LoadingView, P extends LoadingPresenter<V>> extends MvpFragment<V, P> implements LoadingView {

    private static final Logger log = LoggerFactory.getLogger(LoadingFragment.class);

    protected ContentLoadingProgressBar progressBar;
    protected View contentView;

    private AlertDialog currentDialog;

    /**
     * Set by startLoadingData and never reset here, so callers can check hasStartLoading before
     * loading again.
     */
    private boolean hasStartLoading = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(getLayoutId(), container, false);
        progressBar = fragmentView.findViewById(getProgressbarId());
        contentView = fragmentView.findViewById(getContentViewId());
        return fragmentView;
    }

    @Override
    public void displayLoading(boolean state, Throwable error) {
        // getActivity() is dereferenced, so this needs the fragment to be attached.
        getActivity().runOnUiThread(() -> {

            // A content view that is already GONE is left untouched, along with the bar, so
            // loading updates never reveal it. If the layout has no content view, only the bar is
            // toggled.
            if (contentView == null || contentView.getVisibility() != View.GONE) {

                if (state) {
                    if (contentView != null) contentView.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    if (contentView != null) contentView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }

            }

        });
    }

    public ActionBar getSupportActionBar() {
        // The host must be an AppCompatActivity, or this cast throws.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    protected int getProgressbarId() {
        return R.id.progress_bar;
    }

    protected abstract int getLayoutId();

    protected abstract int getContentViewId();

    public boolean hasStartLoading() {
        return hasStartLoading;
    }

    public void startLoadingData() {
        this.hasStartLoading = true;
        getPresenter().startLoadingData();
    }

    protected void addDialog(AlertDialog dialog) {
        // Only a dialog that is still showing is dismissed; the new one, even null, replaces the
        // reference either way.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }

        currentDialog = dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null dismisses any tracked dialog that is showing and drops the reference.
        addDialog(null);
    }

}
