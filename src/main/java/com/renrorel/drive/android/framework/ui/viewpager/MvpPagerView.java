package com.renrorel.drive.android.framework.ui.viewpager;

import com.renrorel.drive.modules.shared.mvp.views.LoadingView;

import java.util.List;

/**
 * Generic interface for Pager
 */
public interface MvpPagerView<T> extends LoadingView {
    /**
     * Translate the pager of a number of page
     *
     * @param position number of pages to move
     */
    void translatePager(int position);

    /**
     * Set the pager content
     *
     * @param data the pager items
     */
    void setPagerData(List<T> data);

    /**
     * Remove a page and its fragment
     *
     * @param page to remove
     */
    void removePage(T page);
}
