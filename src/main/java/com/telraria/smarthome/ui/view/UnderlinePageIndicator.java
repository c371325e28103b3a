/*
 * Draws a bar one page wide under a ViewPager and slides it as the pager scrolls. setViewPager
 * registers this view as the pager's page-change listener. The callbacks store the page and scroll
 * offset in mCurrentPage and mPositionOffset, invalidate, and pass each event on to the single
 * listener set by addOnPageChangeListener. onDraw turns those two fields into the bar's position.
 */
package com.telraria.smarthome.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.telraria.smarthome.R;

/**
 * A line under the tab strip, one page wide, that follows the bound ViewPager as it scrolls.
 */
public class UnderlinePageIndicator extends View implements PageIndicator {

	public final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public ViewPager mViewPager;
	public ViewPager.OnPageChangeListener mListener;
	public int mScrollState;
	public int mCurrentPage;
	public float mPositionOffset;

	public UnderlinePageIndicator(Context context) {
		this(context, null);
	}

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(ContextCompat.getColor(context, R.color.bbutton_primary_pressed));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		if (count == 0) {
			return;
		}
		// Example: a view 300 px wide with no padding and 3 pages gives a pageWidth of 100; at
		// page 1 with offset 0.5 the bar spans 150 to 250.
		float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
		float left = getPaddingLeft() + pageWidth * (mCurrentPage + mPositionOffset);
		canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), mPaint);
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Rebinding the same pager does nothing, which also keeps this listener from being added
		// twice.
		if (mViewPager == view) {
			return;
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		// The old pager stops reporting to this view before the new one is hooked up.
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		mPositionOffset = 0;
		invalidate();
	}

	@Override
	public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		// Holds a single listener; a later call replaces the earlier one.
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPositionOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// While the pager is scrolling, onPageScrolled already tracks the position, so only a
		// selection made while idle moves the bar straight to the page.
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mPositionOffset = 0;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
