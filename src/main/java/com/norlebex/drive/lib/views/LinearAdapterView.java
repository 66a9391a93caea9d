/*
 * Lays out one child per adapter item inside a LinearLayout, with no scrolling and no recycling
 * pool. setAdapter moves the data-set observer from the old adapter to the new one. Both
 * setAdapter and each onChanged notification call refresh, which rebuilds the children in place.
 */
package com.norlebex.drive.lib.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Adapter view backed by a linear layout.
 * Reuses views where possible.
 */
public class LinearAdapterView extends LinearLayout {

    protected ListAdapter adapter;
    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
            super.onChanged();
        }
    };

    public LinearAdapterView(Context context) {
        super(context);
    }

    public LinearAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearAdapterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public synchronized void setAdapter(ListAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (this.adapter != null)
            this.adapter.registerDataSetObserver(observer);
        refresh();
    }

    /**
     * Each position is offered the child already at that index as convertView. If the adapter
     * returns a different view, that view replaces the child at the same index. Children past the
     * adapter's count are removed afterwards, so going from 5 to 3 items drops the last two. A
     * null adapter clears all children.
     */
    public void refresh() {
        if (adapter == null) {
            removeAllViews();
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View convertView;
            View rowView;

            if (i < getChildCount()) {
                convertView = getChildAt(i);
            } else {
                convertView = null;
            }

            rowView = adapter.getView(i, convertView, this);

            if (convertView != null) {
                if (!convertView.equals(rowView)) {
                    removeView(convertView);
                    addView(rowView, i);
                }
            } else {
                addView(rowView, i);
            }
        }
        if (getChildCount() > adapter.getCount()) {
            removeViews(adapter.getCount(), getChildCount() - adapter.getCount());
        }
    }
}
