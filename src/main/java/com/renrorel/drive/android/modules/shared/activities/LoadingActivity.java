/*
 * Base activity for Mosby MVP screens that swap a content view against a
 * ContentLoadingProgressBar. onCreate inflates the subclass layout, looks up both views by ids
 * that a subclass may override, and then calls the assignView hook. displayLoading posts its work
 * with runOnUiThread, so it can be called from any thread.
 */
package com.renrorel.drive.android.modules.shared.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;

import com.renrorel.drive.R;
import com.renrorel.drive.modules.shared.mvp.presenters.LoadingPresenter;
import com.renrorel.drive.modules.shared.mvp.views.LoadingView;
import com.hannesdorfmann.mosby.mvp.MvpActivity;

public abstract class LoadingActivity<V extends LoadingView, P extends LoadingPresenter<V>> extends MvpActivity<V, P> implements LoadingView {

    ContentLoadingProgressBar progressBar;
    View contentView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        progressBar = findViewById(getProgressBarId());
        contentView = findViewById(getContentViewId());

        // Runs after both views are found, so overrides can rely on them.
        assignView();
    }

    @Override
    public void displayLoading(final boolean state, final Throwable error) {
        runOnUiThread(() -> {
            if (state) {
                // While loading, the content is INVISIBLE and keeps its layout space; when done,
                // the bar is GONE and the content is visible again.
                contentView.setVisibility(View.INVISIBLE);
                progressBar.show();
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.hide();
                progressBar.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            }
        });

    }

    protected int getContentViewId() {
        return R.id.content;
    }

    protected int getProgressBarId() {
        return R.id.progress_bar;
    }

    /**
     * Empty hook for subclasses to find their own views once the layout is set.
     */
    protected void assignView() {
    }

    protected abstract int getLayoutId();

}
