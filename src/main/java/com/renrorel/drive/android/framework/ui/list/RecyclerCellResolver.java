package com.renrorel.drive.android.framework.ui.list;

import android.view.View;

/**
 * A resolver for RecyclerView Cell
 */
public abstract class RecyclerCellResolver<T, RCV extends RecyclerCellView<T>> {
    /**
     * Get the layout identifier corresponding to the view typeMap
     *
     * @param typeMap for identifier resolution
     */
    public abstract int getLayoutId(int typeMap);

    /**
     * Create the cell
     *
     * @param typeMap the type of cell to be resolved
     * @param view    the view previously created from getLayoutId
     * @return The specific Cell view
     */
    public abstract RecyclerCellView<T> createCellView(int typeMap, View view);

    /**
     * create the presenter for the view
     *
     * @param typeMap the type of cell to be resolved
     * @return The presenter
     */
    public RecyclerCellPresenter<T, RCV> createPresenter(final int typeMap) {
        // By default every view type gets a plain presenter. Override this to give types their own
        // presenters.
        return new RecyclerCellPresenter<T, RCV>();
    }

    /**
     * implemented to off load adaptor knowledge from view holder.
     * Use this method to decide which viewholder will be built for which item
     *
     * @param position - the position of item in adaptor
     * @param data     -- the data for this position
     * @return -- the view holder type
     */
    public int getHolderType(final int position, final T data) {
        // The default is a single type, 0. The value returned here is the typeMap later passed to
        // getLayoutId, createCellView and createPresenter.
        return 0;
    }

    /**
     * This is called after every bind with the cell's root view. The default does nothing.
     */
    public void onCellFilled(final int index, final View view) {
    }
}
