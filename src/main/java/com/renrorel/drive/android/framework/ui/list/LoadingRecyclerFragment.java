/*
 * Adds loading state to BaseRecyclerFragment. It uses a layout that holds a progress bar, and it
 * finds the progress bar and content view after the base class has inflated and populated the
 * views. displayLoading shows the spinner and hides the content when pullToRefresh is true, and
 * reverses that when it is false; it sets the error text when given a throwable.
 */
package com.renrorel.drive.android.framework.ui.list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrorel.drive.R;
import com.renrorel.drive.modules.shared.mvp.views.LoadingView;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

public abstract class LoadingRecyclerFragment<T, V extends LoadingView, P extends MvpBasePresenter<V>>
        extends BaseRecyclerFragment<T, V, P>
        implements LoadingView
{
    protected View contentView;
    protected ContentLoadingProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // These are found after super.onCreateView returns, so they are still null during
        // populateViews.
        progressBar = view.findViewById(getProgressbarId());
        contentView = view.findViewById(getContentViewId());
        return view;
    }

    @Override
    public void displayLoading(final boolean pullToRefresh, final Throwable e) {
        // Needs an attached fragment, because getActivity() returns null otherwise.
        getActivity().runOnUiThread(() -> {
            if(errorView != null) {
                if(e != null) {
                    errorView.setText(R.string.list_error_unknown);
                    errorView.setVisibility(View.VISIBLE);
                }else{
                    // On success the error view is hidden without checking for an empty list, so
                    // no empty text shows until a list method calls checkListEmpty.
                    errorView.setVisibility(View.GONE);
                }
            }

            if(pullToRefresh) {
                if (contentView != null) {
                    contentView.setVisibility(View.INVISIBLE);
                }
                progressBar.setVisibility(View.VISIBLE);
                progressBar.show();
            } else {
                if (contentView != null) {
                    contentView.setVisibility(View.VISIBLE);
                }
                progressBar.hide();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.utils_loading_recycler_default;
    }

    protected int getProgressbarId() {
        return R.id.progress_bar;
    }

    protected int getContentViewId() {
        return R.id.recycler_view;
    }
}
