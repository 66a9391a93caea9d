/*
 * Holds one holder per adapter position, and holders.get(i).itemView is always child view i. Any
 * adapter notification, whatever range it names, runs refresh, which walks all positions, rebinds
 * every item and trims extra children. Other views must not be added to this layout, or the index
 * pairing between holders and children breaks.
 */
package com.renrorel.drive.android.framework.ui.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical, non-scrolling list: each item of a RecyclerView adapter becomes a child view. Any
 * change reported by the adapter rebinds the children, reusing each holder whose view type still
 * fits its position.
 */
public class LinearAdapterLayout extends LinearLayout {

    private RecyclerView.Adapter adapter;
    /**
     * Parallel to the child views by index; refresh reads holders.get(i) as the view shown at
     * position i.
     */
    private final List<RecyclerView.ViewHolder> holders = new ArrayList<>();

    /**
     * The ranges are ignored; every kind of change runs a full rebind. This costs work linear in
     * the item count but cannot leave stale positions.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            refresh();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            refresh();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            refresh();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            refresh();
        }
    };

    public LinearAdapterLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public LinearAdapterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * A null adapter clears the children.
     */
    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        // Detaching the observer first stops the old adapter's notifications from refreshing this
        // layout once it shows another adapter's items.
        if (this.adapter != null)
            this.adapter.unregisterAdapterDataObserver(observer);
        this.adapter = adapter;
        // The old holders are dropped so none is rebound by an adapter that did not create it.
        holders.clear();
        removeAllViews();
        if (adapter != null)
            adapter.registerAdapterDataObserver(observer);
        refresh();
    }

    @SuppressWarnings("unchecked")
    private void refresh() {
        if (adapter == null) {
            holders.clear();
            removeAllViews();
            return;
        }
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            int viewType = adapter.getItemViewType(i);
            // Reuse the holder already at this position only if its view type still matches. For
            // example, types A,B,A changing to A,A keeps position 0, replaces position 1 with a
            // fresh A holder, and the trailing loop drops position 2.
            RecyclerView.ViewHolder holder = i < holders.size() ? holders.get(i) : null;
            if (holder == null || holder.getItemViewType() != viewType) {
                holder = adapter.createViewHolder(this, viewType);
                if (i < holders.size()) {
                    holders.set(i, holder);
                    // The old view is removed before the new one is added at the same index,
                    // keeping children and holders aligned.
                    removeViewAt(i);
                } else {
                    holders.add(holder);
                }
                addView(holder.itemView, i);
            }
            adapter.bindViewHolder(holder, i);
        }
        // Shrinks from the end: while more holders remain than items, the last holder and the last
        // child are removed together.
        while (holders.size() > count) {
            holders.remove(holders.size() - 1);
            removeViewAt(getChildCount() - 1);
        }
    }
}
