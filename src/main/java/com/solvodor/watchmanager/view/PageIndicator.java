package com.solvodor.watchmanager.view;

import android.support.v4.view.ViewPager;

/**
 * An indicator that also listens to page changes, so it can follow the pager it is bound to.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to the ViewPager.
     */
    void setViewPager(ViewPager view);

    /**
     * Set the ViewPager.
     *
     * @param view      The view.
     * @param initialPosition Set the current page to this value.
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * Set the current page of both the ViewPager and indicator.
     */
    void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the page list has changed.
     */
    void notifyDataSetChanged();
}
