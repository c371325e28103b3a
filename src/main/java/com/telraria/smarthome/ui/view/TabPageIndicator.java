/*
 * Keeps a row of tab views in step with a ViewPager. setViewPager registers the indicator as the
 * pager's page change listener and calls notifyDataSetChanged, which rebuilds one TabView per page
 * from the pager's adapter; that adapter must implement TabPagerAdapter. Selection changes run
 * through setCurrentItem, which moves the pager, marks the matching tab selected and posts a
 * ScrollToTabRunnable; pager events reach it through onPageSelected and are also forwarded to one
 * optional extra listener. Tab taps go to one shared TabClickListener built from the indicator.
 */
package com.telraria.smarthome.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import unnamed.TabClickListener;
import unnamed.ScrollToTabRunnable;

/**
 * Shows one TabView per page of the bound ViewPager and keeps the selected tab in sync.
 */
public class TabPageIndicator extends LinearLayout implements PageIndicator {

    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }

    /**
     * The latest pending ScrollToTabRunnable, kept so it can be cancelled before a new one is
     * posted and removed or re-posted as the view leaves or joins the window.
     */
    public Runnable mTabSelector;

    public final View.OnClickListener mTabClickListener = new TabClickListener(this);

    /**
     * Holds the tab views; notifyDataSetChanged clears and refills it.
     */
    public final LinearLayout mTabLayout;


    public ViewPager mViewPager;
    /**
     * Only one forwarded listener is kept; addOnPageChangeListener replaces it.
     */
    public ViewPager.OnPageChangeListener mListener;

    /**
     * Set in onMeasure to the width each tab would get, or -1 with fewer than two tabs or an
     * unbounded width.
     */
    public int mTabWidth;
    public int mSelectedTabIndex;

    public OnTabReselectedListener mTabReselectedListener;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);

        mTabLayout = new LinearLayout(context, null);
        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }

    /**
     * Binding the same pager again does nothing. A pager without an adapter throws before any
     * state changes, and the old pager stops notifying this indicator before the new one starts.
     */
    @Override
    public void setViewPager(ViewPager view) {
        if (mViewPager == view) {
            return;
        }

        if (view.getAdapter() == null) {
            throw new IllegalStateException(
                    "ViewPager does not have adapter instance.");
        }

        if (mViewPager != null) mViewPager.removeOnPageChangeListener(this);
        mViewPager = view;
        if (mViewPager != null) mViewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds every tab from scratch; tab views returned as null are skipped. A stored index
     * greater than the new count is pulled back to the last tab, e.g. 5 with 3 pages becomes 2,
     * before setCurrentItem reapplies the selection.
     */
    @Override
    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        TabPagerAdapter tabPagerAdapter = (adapter instanceof TabPagerAdapter) ? (TabPagerAdapter) adapter : null;
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            addTab(i, tabPagerAdapter.getTabView(i));
        }
        if (mSelectedTabIndex > count) {
            mSelectedTabIndex = count - 1;
        }
        setCurrentItem(mSelectedTabIndex);
        requestLayout();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    /**
     * Needs a bound pager. The smooth scroll makes the pager call onPageSelected, which calls back
     * here; that inner call asks for the page already current, so the pager sends no further
     * event. Only the tab at index item is marked selected; an out-of-range index leaves all
     * unselected and posts no scroll.
     */
    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mSelectedTabIndex = item;
        mViewPager.setCurrentItem(item, true);

        final int tabCount = mTabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View child = mTabLayout.getChildAt(i);
            final boolean isSelected = (i == item);
            child.setSelected(isSelected);
            if (isSelected) {
                animateToTab(item);
            }
        }

    }

    @Override
    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Scroll events are only forwarded; tab selection follows onPageSelected.
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(arg0);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        if (mListener != null) {
            mListener.onPageScrolled(arg0, arg1, arg2);
        }
    }

    /**
     * The tabs are updated before the extra listener hears about the new page.
     */
    @Override
    public void onPageSelected(int arg0) {
        setCurrentItem(arg0);
        if (mListener != null) {
            mListener.onPageSelected(arg0);
        }
    }


    /**
     * Re-posts a tab scroll that onDetachedFromWindow removed, so it runs once the view is
     * attached again.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTabSelector != null) {
            post(mTabSelector);
        }
    }

    /**
     * Removes the pending tab scroll so it does not run while detached; the field keeps it for
     * re-posting.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
    }

    /**
     * Cancels any tab scroll not yet run before posting a new one, so only the latest request
     * runs.
     */
    private void animateToTab(final int position) {
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
        mTabSelector = new ScrollToTabRunnable(this);
        post(mTabSelector);
    }

    /**
     * Example: an exact or at-most width of 1080 with four tabs gives mTabWidth 270. When the
     * width is exact and differs from the last measured width, the current tab is selected again
     * to repeat the scroll for the new size.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int oldWidth = getMeasuredWidth();
        final boolean lockedExpanded = MeasureSpec.getMode(widthMeasureSpec)
                == MeasureSpec.EXACTLY;
        final int childCount = mTabLayout.getChildCount();
        if (childCount > 1
                && (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST)) {
            mTabWidth = MeasureSpec.getSize(widthMeasureSpec) / childCount;
        } else {
            mTabWidth = -1;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        final int newWidth = getMeasuredWidth();
        if (lockedExpanded && oldWidth != newWidth) {
            // Reselect the current tab when the width has changed.
            setCurrentItem(mSelectedTabIndex);
        }
    }


    /**
     * Width 0 with weight 1 makes the tabs share the row equally; each tab records its index and
     * gets the shared click listener.
     */
    private void addTab(int index, TabView tabView) {
        if (tabView != null) {
            tabView.setIndex(index);
            tabView.setOnClickListener(mTabClickListener);
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            mTabLayout.addView(tabView, params);
        }
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        mTabReselectedListener = listener;
    }
}
