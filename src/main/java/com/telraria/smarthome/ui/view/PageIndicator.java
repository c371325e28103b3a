package com.telraria.smarthome.ui.view;

import android.support.v4.view.ViewPager;

/**
 * The indicator is itself a page change listener, so it can be registered on the ViewPager it
 * binds to. addOnPageChangeListener lets other listeners receive the forwarded events.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * 为指示器设置ViewPager，也会设置ViewPager的翻页侦听器
     * Bind the indicator to a ViewPager.
     *
     * @param view 滑动翻页的ViewPager
     */
    void setViewPager(ViewPager view);

    /**
     * 为指示器设置ViewPager，也会设置ViewPager的翻页侦听器
     * Bind the indicator to a ViewPager.
     *
     * @param view         滑动翻页的ViewPager
     * @param initialPosition 初始显示的页
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * 翻页方式切换到了第i页
     * Set the current page of both the ViewPager and indicator.
     * <p>
     * This <strong>must</strong> be used if you need to set the page before
     * the views are drawn on screen (e.g., default start page).
     *
     * @param item
     */
    void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     *
     * @param listener
     */
    void addOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    void notifyDataSetChanged();
}
