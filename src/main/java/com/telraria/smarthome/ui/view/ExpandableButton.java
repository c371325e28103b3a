/*
 * A collapsible section whose first child is a title row, inflated from one of two style layouts,
 * and whose later children are the content. Collapsed, it measures and places only child 0 and
 * takes that child's size; expanded, it stacks the non-gone children top to bottom. The title
 * row's clicks go to an ExpandableTitleClickListener. updateUiWhenClick is the toggle: it flips
 * expanded, tells the OnExpandListener, swaps the arrow icon and title background, and requests a
 * new layout. isUpdateExpandedUI(false) makes the next toggle a no-op, after which toggling
 * resumes.
 */
package com.telraria.smarthome.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.telraria.smarthome.R;

import unnamed.ExpandableTitleClickListener;

public class ExpandableButton extends LinearLayout{

    public interface OnExpandListener {
        void onPreExpand(View view);
        void onPreUnexpand(View view);
    }

    public static final String ARROW_RIGHT_NAME = "fa-angle-right";
    public static final String ARROW_DOWN_NAME = "fa-angle-down";

    public int style;
    public View rootView;

    public LinearLayout titleLayout;
    public FontAwesomeText leftIconView;
    public TextView titleView;
    public FontAwesomeText arrowIconView;

    public boolean expandable;
    public boolean expanded = false;
    public String titleText;
    public String leftIconName;
    public OnExpandListener onExpandListener;

    public boolean updateUi = true;


    public ExpandableButton(Context context) {
        super(context);
    }

    public ExpandableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indices within ExpandableButtonStyle: 0 is expandable (default true), 1 the left icon
        // name, 2 the style (default 1), and 3 the title text. Only style 1 or 2 selects a layout.
        TypedArray typedArray = context.getResources().obtainAttributes(attrs, R.styleable.ExpandableButtonStyle);
        leftIconName = typedArray.getString(1);
        titleText = typedArray.getString(3);
        expandable = typedArray.getBoolean(0, true);
        style = typedArray.getInt(2, 1);

        switch (style) {
            case 1:
                LayoutInflater.from(context).inflate(R.layout.view_expandable_button_style_1, ExpandableButton.this, true);
                break;
            case 2:
                LayoutInflater.from(context).inflate(R.layout.view_expandable_button_style_2, ExpandableButton.this, true);
                break;
        }

        // The style layout must supply the titlelayout, leftIcon, titleText and arrowIcon ids. The
        // initial right arrow matches the collapsed state set next.
        rootView = ExpandableButton.this;
        titleLayout = (LinearLayout) findViewById(R.id.titlelayout);
        leftIconView = (FontAwesomeText) findViewById(R.id.leftIcon);
        titleView = (TextView) findViewById(R.id.titleText);
        arrowIconView = (FontAwesomeText) findViewById(R.id.arrowIcon);

        leftIconView.setIcon(leftIconName);
        titleView.setText(titleText);
        arrowIconView.setIcon(ARROW_RIGHT_NAME);
        expanded = false;

        titleLayout.setOnClickListener(new ExpandableTitleClickListener(ExpandableButton.this));
        typedArray.recycle();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int count = getChildCount();

        if (this.expanded) {

            int currentHeight = 0;

            // VISIBLE children are placed one under another at x 0, INVISIBLE ones reserve their
            // height, and GONE ones take none. With a 48 px title, a 100 px invisible child and a
            // 60 px visible one, the last sits at 148 to 208.
            for (int i = 0; i < count; ++i) {
                View child = getChildAt(i);
                int visibility = child.getVisibility();

                switch (visibility) {
                    case View.VISIBLE:
                        child.layout(0, currentHeight, child.getMeasuredWidth(), currentHeight + child.getMeasuredHeight());
                        currentHeight += child.getMeasuredHeight();
                        break;
                    case View.INVISIBLE:
                        currentHeight += child.getMeasuredHeight();
                        break;
                    case View.GONE:
                        continue;
                }
            }
        } else {
            View child = getChildAt(0);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure lets LinearLayout measure as usual, but every branch below ends with
        // setMeasuredDimension, so its result is replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();

        if (this.expanded) {
            int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
            int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
            int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
            int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

            int realWidth = sizeWidth;
            int realHeight = sizeHeight;

            // With both sizes fixed by the parent, the content size is not needed.
            if (modeWidth == MeasureSpec.EXACTLY && modeHeight == MeasureSpec.EXACTLY) {
                setMeasuredDimension(sizeWidth, sizeHeight);
                return;
            }

            int currentWidth = 0;
            int currentHeight = 0;

            for (int i = 0; i < count; ++i) {
                View child = getChildAt(i);
                if (child.getVisibility() != View.GONE) {
                    int childWidth = child.getMeasuredWidth();
                    int childHeight = child.getMeasuredHeight();
                    // This LayoutParams resolves to LinearLayout's, which carries the margins
                    // added below.
                    LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();

                    childWidth += layoutParams.leftMargin + layoutParams.rightMargin;
                    childHeight += layoutParams.topMargin + layoutParams.bottomMargin;

                    // The width is the widest child with margins and the height is the sum:
                    // children of 300x48 and 280x60 without margins give 300 by 108 under AT_MOST.
                    if (childWidth > currentWidth) currentWidth = childWidth;

                    currentHeight += childHeight;
                }
            }

            switch (modeWidth) {
                case MeasureSpec.AT_MOST:
                case MeasureSpec.UNSPECIFIED:
                    // AT_MOST takes the content size as it is, without capping it at the spec
                    // size.
                    realWidth = currentWidth;
                    break;
                case MeasureSpec.EXACTLY:
                default:
                    break;
            }

            switch (modeHeight) {
                case MeasureSpec.AT_MOST:
                case MeasureSpec.UNSPECIFIED:
                    realHeight = currentHeight;
                    break;
                case MeasureSpec.EXACTLY:
                default:
                    break;
            }
            setMeasuredDimension(realWidth, realHeight);
        } else {
            // The collapsed size is simply the title row's measured size, whatever the spec says.
            View child = getChildAt(0);
            setMeasuredDimension(child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void setOnExpandListerer(OnExpandListener listerer) {
        this.onExpandListener = listerer;
    }

    /**
     * Passing false makes the next updateUiWhenClick skip its toggle and re-arm the flag.
     */
    public void isUpdateExpandedUI(boolean isUpdated) {
        updateUi = isUpdated;
    }

    //拦截onClick事件，只保存监听器，不交给父类
    @Override
    public void setOnClickListener(OnClickListener l) {
        onTitleClickListener = l;
    }

    public View.OnClickListener onTitleClickListener;

    public void updateUiWhenClick() {
        if (updateUi) {
            expanded = !expanded;

            if (expanded) {
                // expanded is already flipped when the listener runs, so isExpanded() in the
                // callback returns the new state.
                if (onExpandListener != null) onExpandListener.onPreExpand(rootView);

                // Re-read because expanded is public: if the listener flips it back, the icon and
                // background are left as they were.
                if (expanded) {
                    arrowIconView.setIcon(ARROW_DOWN_NAME);
                    titleLayout.setBackgroundResource(R.drawable.selector_expandable_button_expand);
                }
            } else {
                if (onExpandListener != null) onExpandListener.onPreUnexpand(rootView);

                if (!expanded) {
                    arrowIconView.setIcon(ARROW_RIGHT_NAME);
                    titleLayout.setBackgroundResource(R.drawable.selector_expandable_button_unexpand);
                }
            }
            // Triggers onMeasure and onLayout again so the new state changes the size and the
            // child placement.
            requestLayout();
        } else {
            updateUi = true;
        }
    }
}
