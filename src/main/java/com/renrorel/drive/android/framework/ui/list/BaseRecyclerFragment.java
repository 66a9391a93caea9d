/*
 * A base MVP fragment that shows a list of T in a RecyclerView or a LinearAdapterLayout, with
 * optional swipe-to-refresh and an empty-state text view. onCreateView inflates the layout,
 * assignViews finds the views by overridable ids, and populateViews builds the adapter, attaches
 * it and registers the refresh listener. The ListMvpView methods then change the adapter's items
 * and call checkListEmpty to show or hide the empty text. Subclasses give the cell resolver and
 * may override the ids, the layout, the adapter and the layout manager.
 */
package com.renrorel.drive.android.framework.ui.list;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.auth0.jwt.internal.org.apache.commons.lang3.NotImplementedException;
import com.renrorel.drive.R;
import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

public abstract class BaseRecyclerFragment<T, V extends MvpView, P extends MvpPresenter<V>>
        extends MvpFragment<V, P>
        implements SwipeRefreshLayout.OnRefreshListener, ListMvpView<T>
{
    protected TextView errorView;
    protected SwipeRefreshLayout swipeRefreshLayout;

    protected RecyclerView recyclerView;

    private LinearAdapterLayout linearView;

    private RecyclerView.LayoutManager layoutManager;
    protected RecyclerAdapter<T> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        assignViews(view);
        // assignViews must run first, because populateViews reads the view fields it sets.
        populateViews(savedInstanceState);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        // Detaches the adapter from the list views before they are destroyed. A new adapter is
        // built on the next onCreateView.
        if(recyclerView != null) recyclerView.setAdapter(null);
        if(linearView != null) linearView.setAdapter(null);
        super.onDestroyView();
    }

    protected void assignViews(View view)
    {
        View recycler = view.findViewById(getRecyclerViewId());
        if(recycler instanceof RecyclerView) recyclerView = (RecyclerView) recycler;
        else if(recycler instanceof LinearAdapterLayout) linearView = (LinearAdapterLayout) recycler;
        // Either lookup may return null; the code that uses these fields checks them for null.
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        errorView = view.findViewById(getErrorViewId());
    }

    protected void populateViews(Bundle bundle)
    {
        adapter = buildAdapter();
        adapter.setCellResolver(createCellResolver());
        if(recyclerView != null) {
            layoutManager = buildRecyclerLayoutManager();
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
        if(linearView != null) {
            linearView.setAdapter(adapter);
        }
        if(swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
        }
    }

    /**
     * Returns whichever list view was found, or null if neither was.
     */
    public ViewGroup getRecyclerView() {
        if(recyclerView != null) return recyclerView;
        else return linearView;
    }

    protected RecyclerAdapter<T> buildAdapter()
    {
        return new RecyclerAdapter<>();
    }

    protected int getLayoutId() {
        return R.layout.utils_recycler_default;
    }

    protected RecyclerView.LayoutManager buildRecyclerLayoutManager()
    {
        return new LinearLayoutManager(getActivity());
    }

    protected void cleanList() {
        adapter.clear();
    }

    @Override
    public void onRefresh() {
        // A refresh only empties the list. The empty-state text is not updated here, and new data
        // must come from overrides or the presenter.
        cleanList();
    }

    protected int getRecyclerViewId() { return R.id.recycler_view; }

    abstract protected RecyclerCellResolver<T, ? extends RecyclerCellView<T>> createCellResolver();

    @Override
    public void topItemToList(T event) {
        // Inserts directly into the adapter's list and notifies position 0. recyclerView is
        // dereferenced, so this works only when the layout's list is a RecyclerView.
        adapter.getItems().add(0, event);
        adapter.notifyItemInserted(0);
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
        // Always throws, so this view must never receive setMaxItem.
        throw new NotImplementedException("setMaxItem useless for a RecyclerView");
    }

    @Override
    public void refreshList(List<T> items) {
        adapter.setItems(items);
        checkListEmpty();
    }

    public int getListEmptyStringId() {
        return R.string.list_empty;
    }

    protected void checkListEmpty()
    {
        // Without an error view no empty state is shown.
        if(errorView == null) return;
        if(adapter.getItemCount() == 0) {
            errorView.setText(getListEmptyStringId());
            errorView.setVisibility(View.VISIBLE);
            // Raises the message above the list when the two overlap in the layout.
            errorView.bringToFront();
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    protected int getErrorViewId() { return R.id.text_recycler_error; }
}
