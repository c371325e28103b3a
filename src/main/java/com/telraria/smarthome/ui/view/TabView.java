/*
 * A tab header view that inflates its own layout into itself and exposes an icon, a label and a
 * count badge. Every constructor funnels into the three-argument one, which inflates the layout
 * and looks up the three children, so the setters work only after construction. The convenience
 * constructor then fills icon, text, color and count in that order. setSelected later replaces the
 * color with the pressed or default resource color, and the index is plain state kept for callers.
 */
package com.telraria.smarthome.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.telraria.smarthome.R;

public class TabView extends RelativeLayout {
    public int mIndex;
    public BadgeView mCountText;
    public TextView mTabText;
    public FontAwesomeText mTabIcon;

    public Context mContext;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        mContext = c;
        // A subclass can override getHeaderViewLayoutId to swap the layout, but the override runs
        // here, before that subclass's own field initializers.
        inflate(mContext, getHeaderViewLayoutId(), this);
        mCountText = (BadgeView) findViewById(R.id.message_count);
        mTabIcon = (FontAwesomeText) findViewById(R.id.tab_icon);
        mTabText = (TextView) findViewById(R.id.tab_text);
    }

    public int getHeaderViewLayoutId() {
        return R.layout.vpi__tabview;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    /**
     * The color given here lasts only until the next setSelected call, which overwrites both text
     * and icon color.
     */
    public TabView(Context context, String icon, String text, int color, int count) {
        this(context);
        setTabViewIcon(icon);
        setTabViewText(text);
        setTabViewColor(color);
        setTabViewCount(count);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            setTabViewColor(ContextCompat.getColor(mContext, R.color.bbutton_primary_pressed));
        } else {
            setTabViewColor(ContextCompat.getColor(mContext, R.color.bbutton_default));
        }
    }

    public void setTabViewColor(int color) {
        mTabText.setTextColor(color);
        mTabIcon.setTextColor(color);
    }

    /**
     * Zero or negative counts still set the text but hide the badge with INVISIBLE, so it keeps
     * its space; 1 to 99 show as-is; anything above is capped, e.g. 150 shows "99+".
     */
    public void setTabViewCount(long count) {
        if (count <= 0) {
            mCountText.setText(Long.toString(count));
            mCountText.setVisibility(INVISIBLE);
        } else if (count <= 99) {
            mCountText.setText(Long.toString(count));
            mCountText.setVisibility(VISIBLE);
        } else {
            mCountText.setText(Integer.toString(99) + "+");
            mCountText.setVisibility(VISIBLE);
        }
    }

    public void setTabViewIcon(String name) {
        mTabIcon.setIcon(name);
    }

    public void setTabViewText(String text) {
        mTabText.setText(text);
    }
}
