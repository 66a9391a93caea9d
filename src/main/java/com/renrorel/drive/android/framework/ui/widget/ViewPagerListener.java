/*
 * Gives ViewPager page listeners empty scroll callbacks, so subclasses need only implement
 * onPageSelected.
 */
package com.renrorel.drive.android.framework.ui.widget;

import android.support.v4.view.ViewPager;

public abstract class ViewPagerListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrollStateChanged(int state) {
        // state will be ignored
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // will be ignored
    }
}
