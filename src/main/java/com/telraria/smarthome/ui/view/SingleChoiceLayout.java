/*
 * Arranges ChoiceItemTextView children left to right, starting a new row when the next child would
 * pass the available width; every row is as tall as the first child, with rowMargin pixels between
 * rows. onMeasure counts rows to size the layout, and onLayout places children by the same
 * wrapping rule, then calls initChild to give each ChoiceItemTextView an id and the shared
 * onCheckedListener, a ChoiceCheckedListener built from the layout in both constructors.
 * setEnabledList and the two select helpers enable or select children by value or position.
 */
package com.telraria.smarthome.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.telraria.smarthome.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ChoiceCheckedListener;

/**
 * 将ChoiceItemTextView子项按行自动换行排列的单选布局.
 */
public class SingleChoiceLayout extends ViewGroup {

    /**
     * Callback type stored by setOnCheckedChangeListener; it receives the layout and a checked id.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SingleChoiceLayout layout, int checkedId);
    }

    /**
     * Starts at -1, equal to View.NO_ID, for which findViewById returns null, so getCheckedView
     * returns null until another id is stored here.
     */
    public int checkedId = -1;
    public ChoiceItemTextView.OnCheckedListener onCheckedListener;
    public OnCheckedChangeListener onCheckedChangeListener;
    /**
     * An instance field, so each layout issues generated ids starting from 1.
     */
    public final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    public float rowMargin;

    public SingleChoiceLayout(Context context) {
        super(context);
        onCheckedListener = new ChoiceCheckedListener(this);
    }

    /**
     * Reads the counter, computes the next value and retries when compareAndSet loses a race, so
     * concurrent callers never get the same value. Results stay in 1..0x00FFFFFF; after 0x00FFFFFF
     * is handed out the counter wraps to 1.
     */
    private int getGenerateViewId() {
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Runs after every layout pass, so children added later are wired on the next layout. Other
     * view types are skipped; ids are generated only for children without one, keeping ids set
     * elsewhere, and later passes just set the same listener again.
     */
    private void initChild() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if(child == null || !(child instanceof ChoiceItemTextView)){
                continue;
            }
            if (child.getId() == NO_ID) {
                child.setId(getGenerateViewId());
            }
            ChoiceItemTextView tv = (ChoiceItemTextView) child;
            tv.setOnCheckedListener(onCheckedListener);
        }
    }

    public ChoiceItemTextView getCheckedView() {
        View v = findViewById(checkedId);
        if (v instanceof ChoiceItemTextView) {
            return (ChoiceItemTextView) v;
        }
        return null;
    }

    /**
     * Places children from a cursor at (left, top). A VISIBLE child that would pass the right edge
     * moves the cursor to the next row, rowHeight plus rowMargin lower; INVISIBLE children advance
     * the cursor the same way without being laid out, GONE ones not at all. Example: width 300,
     * child widths 120, 120, 120, rowHeight 40, rowMargin 10 gives tops-left (0,0), (120,0),
     * (0,50).
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int top = 0;
        int left = 0;
        int right;
        int bottom;
        View child;
        // Every row uses the first child's height, whatever the other children's heights.
        int rowHeight = getChildAt(0).getMeasuredHeight();

        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            int width = child.getMeasuredWidth();
            switch (child.getVisibility()) {
                case View.VISIBLE:
                    if (left + width > getWidth()) {
                        left = 0;
                        top = (int) (rowHeight + rowMargin + top);
                    }
                    right = left + width;
                    bottom = top + rowHeight;
                    child.layout(left, top, right, bottom);
                    left = right;
                    break;
                case View.GONE:
                    break;
                case View.INVISIBLE:
                    if (left + width > getWidth()) {
                        left = 0;
                        top = (int) (rowHeight + rowMargin + top);
                    }
                    left = left + width;
                    break;
            }
        }
        initChild();
    }

    /**
     * Children are measured first so their widths are known, then non-GONE widths are summed row
     * by row against the width limit. Example: limit 300, widths 120, 120, 120, rowHeight 40,
     * rowMargin 10: the third child starts row 2, so the height is 40*2 + 10 = 90.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set by super is provisional; setMeasuredDimension below replaces it whenever
        // there are children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() == 0) {
            return;
        }
        //实际最大宽度
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int curRowWidth = 0;
        int rowCount = 1;
        int rowHeight = getChildAt(0).getMeasuredHeight();
        View child;
        int childWidth;
        for (int i = 0; i < getChildCount(); i++) {
            child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            childWidth = child.getMeasuredWidth();
            curRowWidth += childWidth;
            if (curRowWidth > maxWidth) {
                rowCount++;

                // When the row just closed is already wider than the limit, the measured width
                // grows to that row's width.
                int lastRowWidth = curRowWidth - childWidth;
                if (lastRowWidth > maxWidth) {
                    maxWidth = lastRowWidth;
                }
                curRowWidth = childWidth;
            }
        }
        setMeasuredDimension(maxWidth, (int) (rowMargin * (rowCount - 1) + rowHeight * rowCount));
    }


    /**
     * Every child is cast to ChoiceItemTextView without a check, so all children must be that
     * type. A null list disables all; otherwise a child is enabled only if its getValue() is in
     * the list, e.g. [2, 5] enables the children valued 2 or 5 and disables the rest.
     */
    public void setEnabledList(List<Integer> list) {
        if (list == null) {
            for (int i = 0; i < getChildCount(); i++) {
                ChoiceItemTextView tv = (ChoiceItemTextView) getChildAt(i);
                tv.setEnabled(false);
            }
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                ChoiceItemTextView tv = (ChoiceItemTextView) getChildAt(i);
                boolean enable = false;
                for (int value : list) {
                    if (value == tv.getValue()) {
                        tv.setEnabled(true);
                        enable = true;
                        break;
                    }
                }
                if (!enable) {
                    tv.setEnabled(false);
                }
            }
        }
    }

    /**
     * Selects the first enabled child in child order and stops; nothing changes when all are
     * disabled, and other children keep their selected state.
     */
    public void setFirstEnabledSelected() {
        ChoiceItemTextView tv;
        for (int i = 0; i < getChildCount(); i++) {
            tv = (ChoiceItemTextView) getChildAt(i);
            if (tv.isEnabled()) {
                tv.setSelected(true);
                return;
            }
        }
    }

    /**
     * Child 0 is selected whether or not it is enabled.
     */
    public void setFirstSelected() {
        if (getChildCount() > 0) {
            ((ChoiceItemTextView) getChildAt(0)).setSelected(true);
        }
    }

    /**
     * rowMargin comes from index 0 of the SingleChoiceLayoutStyle attributes as a pixel dimension,
     * default 0, and the TypedArray is recycled after reading; the one-argument constructor leaves
     * rowMargin at 0.
     */
    public SingleChoiceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SingleChoiceLayoutStyle);
        rowMargin = typedArray.getDimension(0, 0);
        typedArray.recycle();


        onCheckedListener = new ChoiceCheckedListener(this);


    }


    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }
}
