/*
 * A dialog that lists an array of items in the view with id recycler_view, which may be a
 * RecyclerView or a LinearAdapterLayout. setData can be called before or after the dialog is
 * created. Before creation the array is only stored; afterOnCreate builds the adapter, sets its
 * cell resolver, replays the stored array and attaches the adapter to whichever list view was
 * found. Subclasses give the cell resolver and may override the adapter and the layout manager.
 */
package com.renrorel.drive.android.framework.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renrorel.drive.R;
import com.renrorel.drive.android.framework.ui.list.LinearAdapterLayout;
import com.renrorel.drive.android.framework.ui.list.RecyclerAdapter;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellResolver;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.norlebex.drive.lib.helpers.ArrayHelper;

public abstract class CustomDialogRecycler<T> extends CustomDialog
{
    protected RecyclerAdapter<T> adapter;

    /**
     * Holds the last array given to setData so it can be applied once the adapter exists.
     */
    private T[] data;
    private LinearAdapterLayout linearView;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    public CustomDialogRecycler(@NonNull Context context) {
        super(context);
    }

    public CustomDialogRecycler(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected CustomDialogRecycler(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState)
    {
        super.afterOnCreate(savedInstanceState);
        View view = findViewById(R.id.recycler_view);
        // If the view is missing or is neither type, the adapter is still built but attached to
        // nothing.
        if(view instanceof RecyclerView) recyclerView = (RecyclerView) view;
        else if(view instanceof LinearAdapterLayout) linearView = (LinearAdapterLayout) view;

        adapter = buildAdapter();
        adapter.setCellResolver(createCellResolver());
        // Replays data stored before onCreate. A null array leaves the adapter empty.
        setData(data);
        if(recyclerView != null) {
            layoutManager = buildRecyclerLayoutManager();
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
        if(linearView != null) linearView.setAdapter(adapter);
    }

    public void setData(T[] data) {
        this.data = data;
        // Before afterOnCreate the adapter is null, so the array is only stored. A null array
        // leaves the current items as they are rather than clearing them.
        if(adapter != null && data != null) {
            adapter.setItems(ArrayHelper.arrayToList(data));
        }
    }

    protected RecyclerAdapter<T> buildAdapter()
    {
        return new RecyclerAdapter<>();
    }

    protected RecyclerView.LayoutManager buildRecyclerLayoutManager()
    {
        return new LinearLayoutManager(getContext());
    }

    protected void cleanList() {
        // Needs the adapter, which exists only after afterOnCreate; calling this earlier
        // dereferences null.
        adapter.clear();
    }

    protected abstract RecyclerCellResolver<T, RecyclerCellView<T>> createCellResolver();
}
