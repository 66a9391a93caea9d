/*
 * An MVP activity that shows a list of T in a RecyclerView with a progress bar and an error or
 * empty text. onCreate sets the layout, assignView finds the views by overridable ids, and
 * populateViews builds and attaches the adapter, then checks whether the list is empty.
 * displayLoading switches between the spinner and the content and shows an error text for a
 * throwable. The list methods change the adapter and then check the empty state again.
 */
package com.renrorel.drive.android.framework.ui.list;

import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.auth0.jwt.internal.org.apache.commons.lang3.NotImplementedException;
import com.renrorel.drive.R;
import com.renrorel.drive.modules.shared.mvp.views.LoadingView;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.util.List;

public abstract class LoadingRecyclerActivity<T, V extends LoadingView, P extends MvpBasePresenter<V>>
        extends MvpActivity<V, P>
        implements LoadingView, ListMvpView<T>
{
    protected View contentView;
    protected ContentLoadingProgressBar progressBar;
    protected TextView errorView;

    /**
     * Only a RecyclerView is supported here. populateViews dereferences it, so the layout must
     * hold one at getRecyclerViewId.
     */
    private RecyclerView recyclerView;

    private RecyclerView.LayoutManager layoutManager;
    protected RecyclerAdapter<T> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        assignView();
        populateViews(savedInstanceState);
    }

    protected void assignView()
    {
        progressBar = findViewById(getProgressbarId());
        contentView = findViewById(getContentViewId());
        errorView = findViewById(getErrorViewId());
        recyclerView = findViewById(getRecyclerViewId());
    }

    protected abstract int getLayoutId();

    protected int getRecyclerViewId() { return R.id.recycler_view; }

    protected int getProgressbarId() {
        return R.id.progress_bar;
    }

    /**
     * By default the content view is the list itself, so hiding the content hides the list.
     */
    protected int getContentViewId() {
        return R.id.recycler_view;
    }

    protected int getErrorViewId() { return R.id.recycler_error; }

    protected void populateViews(Bundle bundle)
    {
        adapter = buildAdapter();
        adapter.setCellResolver(createCellResolver());
        layoutManager = buildRecyclerLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The adapter is new, so the empty text shows until items arrive, provided an error view
        // exists.
        checkListEmpty();
    }

    @Override
    public void displayLoading(final boolean pullToRefresh, final Throwable e) {
        // Posted to the UI thread so that callers on background threads can use it.
        runOnUiThread(() -> {
            if(errorView != null) {
                if(e != null) {
                    errorView.setText(R.string.list_error_unknown);
                    errorView.setVisibility(View.VISIBLE);
                    // With an error, loading still ends in the toggle below, as it does when
                    // errorView is absent.
                }else{
                    errorView.setVisibility(View.GONE);
                    // On success the empty state is checked again, so an empty result shows the
                    // empty text instead of leaving the error view hidden.
                    checkListEmpty();
                }
            }

            // true hides the content and shows the spinner; false reveals the content and hides
            // the spinner. For example, displayLoading(false, error) shows the unknown-error text
            // and reveals the list.
            if(pullToRefresh) {
                if (contentView != null) {
                    contentView.setVisibility(View.INVISIBLE);
                }
                // progressBar is not null-checked, so the layout must contain a view at
                // getProgressbarId.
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

    abstract protected RecyclerCellResolver<T, ? extends RecyclerCellView<T>> createCellResolver();

    @Override
    public void topItemToList(T event) {
        adapter.getItems().add(0, event);
        adapter.notifyItemInserted(0);
        // Scrolls to the top so the new item is visible.
        recyclerView.scrollToPosition(0);
        checkListEmpty();
    }

    @Override
    public void pushItem(T event) {
        adapter.addItem(event);
        checkListEmpty();
    }

    @Override
    public void setMaxItem(int max) {
        // Always throws, so callers must never use it on this view.
        throw new NotImplementedException("setMaxItem useless for a RecyclerView");
    }

    @Override
    public void refreshList(List<T> items) {
        adapter.setItems(items);
        checkListEmpty();
    }

    protected void checkListEmpty()
    {
        if(errorView == null) return;

        if(adapter.getItemCount() == 0) {
            // The empty-text resource is fixed here, and the message is not brought to the front.
            errorView.setText(R.string.list_empty);
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    protected RecyclerAdapter<T> buildAdapter()
    {
        return new RecyclerAdapter<>();
    }

    protected RecyclerView.LayoutManager buildRecyclerLayoutManager()
    {
        return new LinearLayoutManager(this);
    }
}
