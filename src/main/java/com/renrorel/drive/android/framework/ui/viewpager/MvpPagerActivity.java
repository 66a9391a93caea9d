package com.renrorel.drive.android.framework.ui.viewpager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.framework.ui.widget.LockableViewPager;
import com.renrorel.drive.android.framework.ui.widget.ViewPagerListener;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.delegate.ActivityMvpDelegateCallback;
import com.norlebex.drive.lib.helpers.ActivityHelper;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Create an abstract viewpager with mosby
 * - create a view pager connected to mosby
 * - manage navigation buttons, title and loader
 */
public abstract class MvpPagerActivity<V extends MvpPagerView<T>, P extends MvpPresenter<V>, F extends Fragment, T>
        extends MvpActivity<V, P> implements ActivityMvpDelegateCallback<V, P>, MvpPagerView<T> {
    private final static Logger log = LoggerFactory.getLogger(MvpPagerActivity.class);

    // Adapter
    protected PagerAdapter pagerAdapter;

    // If lock the pager
    protected boolean locked;

    // Whether to sign out on finish
    protected boolean signOutOnFinish;

    /**
     * Hashmap of fragments
     */
    protected final HashMap<Integer, F> fragmentsMap = new HashMap<Integer, F>();

    // Data for pager
    private List<T> data;

    // Viewpager
    protected LockableViewPager viewPager;

    // Previous button
    protected View buttonPrevious;

    // Next button
    protected View buttonNext;

    // Title Label
    protected TextView labelTitle;

    // Loader when loading
    protected ProgressBar pageProgressbar;

    // fragment manager
    protected FragmentManager fragmentManager;

    // Listener for Pager
    private ViewPagerListener pagerListener = new ViewPagerListener() {
        // Stays true until the first scroll callback for a position whose fragment has been built.
        private boolean firstLoad = true;

        @Override
        public void onPageSelected(final int position) {
            // fragmentsMap is filled as the pager instantiates each page. A position whose
            // fragment is not instantiated yet is logged and leaves the title and buttons unchanged.
            final Fragment f = fragmentsMap.get(position);
            if (f == null) {
                log.error("WTF ? position {} - dayId {}", position, data.get(position));
            } else {
                MvpPagerActivity.this.onPageSelected(position, data.get(position), (F) f);
                labelTitle.setText(pagerAdapter.getPageTitle(position));
                assessNavigationBtn();
            }
        }

        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            if (!fragmentsMap.containsKey(position)) {
                return;
            }
            // The first qualifying callback clears the flag at any position. A selection made
            // before the current page's fragment was built is dropped, so the current page, once
            // ready, is selected manually.
            if (position == viewPager.getCurrentItem() && firstLoad) {
                // Current page is ready: trigger onPageSelected manually once
                pagerListener.onPageSelected(position);
                firstLoad = false;
            } else {
                firstLoad = false;
            }
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
            super.onPageScrollStateChanged(state);
        }
    };

    // Boolean if the pager is single or multi
    protected boolean singlePagerMode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content
        setContentView(this.getLayoutId());

        // assign view
        assignViews();

        // Set the views
        populateViews(savedInstanceState);

        // Set up the toolbar
        ActivityHelper.setupToolbar(this, R.id.toolbar, true);
    }

    /**
     * Set the proper view for a item
     */
    protected void assignViews() {
        // Set the buttons
        buttonPrevious = findViewById(getPreviousActionId());
        buttonPrevious.setOnClickListener((View view) -> {
            translatePager(-1);
        });
        buttonNext = findViewById(getNextActionId());
        buttonNext.setOnClickListener((View view) -> {
            translatePager(1);
        });
        labelTitle = findViewById(getLabelTitleId());
        viewPager = findViewById(R.id.viewPager);
        pageProgressbar = findViewById(R.id.pager_loader);
    }

    @Override
    public void displayLoading(boolean pullToRefresh, Throwable error) {
        // Visibility changes are posted to the UI thread, so this can be called from another
        // thread.
        locked = !pullToRefresh;
        runOnUiThread(() -> {
            if (pageProgressbar != null) {
                pageProgressbar.setVisibility(pullToRefresh ? View.VISIBLE : View.GONE);
                // Hide the view pager while loading
                viewPager.setVisibility(pullToRefresh ? View.INVISIBLE : View.VISIBLE);
            }
            // An error replaces the title with the generic error text and hides the pager, even
            // while the loader is shown.
            if (error != null) {
                if (labelTitle != null) {
                    labelTitle.setText(R.string.list_error_unknown);
                    viewPager.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Init and populate views
     *
     * @param savedInstanceState state saved
     */
    protected void populateViews(final Bundle savedInstanceState) {
        // Set the pager content
        if (pageProgressbar != null) {
            pageProgressbar.setVisibility(View.VISIBLE);
        }
        // The buttons start hidden and disabled. assessNavigationBtn shows them once data is set.
        setVisibility(buttonPrevious, false);
        setVisibility(buttonNext, false);
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        // singlePagerMode is read only here. It must be set before onCreate reaches populateViews
        // to lock swiping.
        viewPager.setSwipeLocked(singlePagerMode);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this.pagerListener);
    }

    /**
     * @return id of layout
     */
    protected abstract int getLayoutId();

    /**
     * Has a fragment at current index
     */
    public boolean hasLoadedFragment() {
        return this.getCurrentFragment() != null;
    }

    /**
     * @return the current fragment
     */
    public F getCurrentFragment() {
        return getFragmentAt(viewPager.getCurrentItem());
    }

    /**
     * get the fragment for an index
     */
    public F getFragmentAt(final int index) {
        return this.fragmentsMap.get(index);
    }

    @Override
    public void translatePager(final int offset) {
        // The offset is relative. For example, current page 2 with offset -1 selects page 1.
        // Out-of-range targets are ignored.
        this.setCurrentItem(offset + viewPager.getCurrentItem());
    }

    /**
     * Set the current item
     *
     * @param index in pager
     */
    public void setCurrentItem(final int index) {
        // For example, with 5 pages, index 5 or -1 is logged and ignored.
        if (index < 0 || index >= pagerAdapter.getCount()) {
            log.warn("setCurrentItem out of bounds {}/{}", index, pagerAdapter.getCount());
            return;
        }
        viewPager.setCurrentItem(index);
    }

    /**
     * Remove a page
     */
    @Override
    public void removePage(final T page) {
        int current = viewPager.getCurrentItem();
        // The page must be in data. A missing page gives -1, and data.remove(-1) throws.
        int position = data.indexOf(page);
        // When the current first page is removed, the pager first moves to page 1, so it is not
        // showing the page being removed.
        if (position == current && position == 0) {
            this.setCurrentItem(1);
        }

        data.remove(position);
        for (int index = position; index <= data.size(); index++) {
            fragmentsMap.remove(index);
        }
        // The removed fragment and every later one, whose positions now hold other items, are no
        // longer in fragmentsMap, so getItemPosition reports POSITION_NONE and the pager drops
        // them and builds those pages again from their new items.
        pagerAdapter.notifyDataSetChanged();

        // If the current page was removed, the previous page is selected. If it was page 0, the
        // new page 0 is selected.
        if (position == current) {
            if (position > 0) {
                this.setCurrentItem(position - 1);
            } else {
                this.setCurrentItem(0);
            }
        }
    }

    /**
     * Set the visibility of the view
     */
    private void setVisibility(final View view, final boolean ok) {
        view.setEnabled(ok);
        // INVISIBLE keeps the button's layout space, so the title does not shift.
        view.setVisibility(ok ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Set the visibility of the next and previous buttons
     */
    protected void assessNavigationBtn() {
        final int currentItem = viewPager.getCurrentItem();
        // data must be set. For example, with 3 pages and current page 1, both buttons are shown;
        // single mode hides both.
        setVisibility(buttonNext, currentItem + 1 < this.data.size() && !singlePagerMode);
        setVisibility(buttonPrevious, currentItem > 0 && !singlePagerMode);
    }

    /**
     * Set the data for the pager
     *
     * @param data the pager items
     */
    public void setPagerData(final List<T> data) {
        // data must not be null. It is kept without a copy, so removePage also changes the
        // caller's list.
        log.debug("setPagerData with {} fragments", data.size());
        if (pageProgressbar != null) {
            pageProgressbar.setVisibility(View.GONE);
        }
        this.data = data;
        assessNavigationBtn();
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Has data ?
     */
    protected boolean hasData() {
        return this.data != null && this.data.size() > 0;
    }

    /**
     * Get the data
     */
    public List<T> getData() {
        return this.data;
    }

    /*************************************************************/
    /****************** ViewPager Adapter ************************/
    /*************************************************************/
    private class PagerAdapter extends FragmentStatePagerAdapter {
        PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are computed from data each time they are asked for.
            return MvpPagerActivity.this.getItemTitle(position, data.get(position));
        }

        @Override
        public F getItem(final int position) {
            log.debug("getItem create fragment at {}", position);
            final F f = buildFragment(position, data.get(position));
            // Each built fragment is recorded by position, so onPageSelected and
            // getCurrentFragment can find it.
            fragmentsMap.put(position, f);
            return f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a recreation the state adapter hands back the fragments it restored without
            // calling getItem, so every page's fragment, built or restored, is recorded here.
            final Object f = super.instantiateItem(container, position);
            fragmentsMap.put(position, (F) f);
            return f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Destroyed fragments leave the map, so getFragmentAt returns null for pages the pager
            // has released.
            fragmentsMap.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // This is zero until setPagerData is called.
            return data == null ? 0 : data.size();
        }

        /**
         * Known fragments keep their position, others are recreated
         */
        @Override
        public int getItemPosition(Object object) {
            // Fragments still in the map keep their place. Any other fragment is reported as gone,
            // so the pager destroys it and builds a new one.
            if (fragmentsMap.containsValue(object)) {
                return POSITION_UNCHANGED;
            } else {
                return POSITION_NONE;
            }
        }
    }

    /**
     * @return The id of the label title view
     */
    protected int getLabelTitleId() {
        return R.id.label_date;
    }

    /**
     * @return the previous button id
     */
    protected int getPreviousActionId() {
        return R.id.button_left;
    }

    /**
     * @return the next button id
     */
    protected int getNextActionId() {
        return R.id.button_right;
    }

    /**
     * Builds the fragment when it doesn't exist yet.
     */
    protected abstract F buildFragment(int position, T item);

    /**
     * Application specific method to compute title
     *
     * @param position index for this fragment
     * @return title
     */
    protected abstract String getItemTitle(int position, T item);

    /**
     * Page is selected
     *
     * @param position the position
     * @param item     the item
     * @param cell     the cell
     */
    protected abstract void onPageSelected(int position, T item, F cell);
}
