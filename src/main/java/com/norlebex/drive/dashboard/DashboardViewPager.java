/*
 * A pager whose pages are the child views declared in its layout rather than views made by an
 * adapter. After inflation the children are copied into a list that the inner adapter shares, and
 * the adapter reattaches each one when it is paged in. The start page comes from an XML attribute,
 * or from the page saved across a configuration change. Each page can take a fraction of the width
 * from its own layout params, and in vertical orientation a nominated list view can keep a drag
 * for itself while it still has content to scroll.
 */
package com.norlebex.drive.dashboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norlebex.drive.R;
import com.norlebex.drive.lib.views.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class DashboardViewPager extends ViewPager {
    /**
     * The same list object the adapter reads, so filling it in loadChildViews changes what the
     * adapter reports without creating a new adapter.
     */
    private final ArrayList<View> VIEWS = new ArrayList<>();
    private int startPage = 0;
    private int listViewChildId;
    /**
     * Null until state is saved or restored; once set, it wins over startPage when children are
     * loaded.
     */
    private Integer lastPageViewed;

    /**
     * This constructor skips init, so startPage and listViewChildId stay 0 and canScroll never
     * consults a list view.
     */
    public DashboardViewPager(Context context) {
        super(context);
        setAdapter(new DashboardPageAdapter(VIEWS));
    }

    public DashboardViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
        setAdapter(new DashboardPageAdapter(VIEWS));
    }

    private void init(AttributeSet attrs) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DashboardViewPager);
        if (a == null) {
            return;
        }
        this.startPage = a.getInteger(R.styleable.DashboardViewPager_startPage, startPage);
        // 0 means no list view is nominated, which makes canScroll refuse every vertical drag.
        this.listViewChildId = a.getResourceId(R.styleable.DashboardViewPager_listView, 0);
        a.recycle();
    }

    public void home() {
        // Goes to the last page by the current child count; for example, three pages gives item 2.
        setCurrentItem(getChildCount() - 1);
    }

    // Finished loading the child views from layout
    @Override
    protected void onFinishInflate() {
        // Children must be in VIEWS before super runs, so the adapter count is already right when
        // the base class finishes inflation.
        loadChildViews();
        super.onFinishInflate();
    }

    private void loadChildViews() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            // Views already listed are skipped so repeated loads add no duplicates; each new view
            // goes in at its child index.
            if (!VIEWS.contains(view)) {
                VIEWS.add(i, view);
            }
        }
        getAdapter().notifyDataSetChanged();
        setCurrentItem(lastPageViewed == null ? startPage : lastPageViewed);
    }

    // Part of Android's lifecycle, on orientation change
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        // Also kept in the field, so a later loadChildViews in this same instance returns to this
        // page.
        lastPageViewed = getCurrentItem();
        bundle.putInt("lastPageViewed", lastPageViewed);
        return bundle;
    }

    // Part of Android's lifecycle, on orientation change
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            lastPageViewed = bundle.getInt("lastPageViewed");
            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Horizontal pagers keep the base behaviour; the checks below apply only to vertical
        // paging.
        if (isOrientationHorizontal()) return super.canScroll(v, checkV, dx, x, y);

        if (getCurrentItem() == 0 || listViewChildId == 0) { return false; }

        ListView listView = DashboardViewPager.this.findViewById(listViewChildId);
        if(listView == null) {
            return false;
        }
        else {
            Rect lvRect = new Rect();
            listView.getGlobalVisibleRect(lvRect);

            Rect dbRect = new Rect();
            DashboardViewPager.this.getGlobalVisibleRect(dbRect);

            // lvRect is in screen coordinates while x and y are relative to this pager, so the
            // pager's own screen offset is added before the test.
            if (!lvRect.contains(x + dbRect.left, y + dbRect.top)) {
                return false;
            }

            // With dx >= 0 the list takes the drag if its first visible row is cut off at the top;
            // otherwise it takes it only if its last visible row reaches below its bottom edge.
            if (dx >= 0) {
                return listView.getChildAt(0).getTop() < 0;
            }
            else {
                return listView.getChildAt(listView.getChildCount() - 1).getBottom() > listView.getHeight();
            }
        }
    }

    @Override
    protected int determineTargetPageBasedOnScroll(int targetPage, float pageOffset) {
        // Picks page 1 once more than a quarter of a page has been dragged, else page 0, whatever
        // targetPage was; for example, offset 0.3 gives 1 and 0.2 gives 0.
        return pageOffset > .25f ? 1 : 0;
    }

    public static class LayoutParams extends ViewPager.LayoutParams {
        /**
         * Share of the pager width that one page takes; 1 means a full page.
         */
        public float pageWidthRatio = 1;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DashboardViewPager);
            pageWidthRatio = a.getFloat(R.styleable.DashboardViewPager_layout_pageRatio, pageWidthRatio);
            a.recycle();
        }
    }

    private class DashboardPageAdapter extends PagerAdapter {

        private List<View> pages = null;

        public DashboardPageAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(View pager, int position) {
            View child = pages.get(position);
            // A view can have only one parent, so it is detached from any current parent before
            // the pager adds it.
            ViewGroup originalGroup = (ViewGroup) child.getParent();
            if (originalGroup != null) {
                originalGroup.removeView(child);
            }
            ((DashboardViewPager) pager).addView(child);
            return child;
        }

        // This specifies the width of the fragments in each view
        @Override
        public float getPageWidth(int position) {
            // The cast holds because generateLayoutParams gives inflated children this class;
            // VIEWS is the same list as pages.
            LayoutParams lp = (LayoutParams) VIEWS.get(position).getLayoutParams();
            return lp.pageWidthRatio;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
