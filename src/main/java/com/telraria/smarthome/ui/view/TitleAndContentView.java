/*
 * Row view showing a title, a content line and an optional divider, configured from XML
 * attributes. The attribute constructor reads text, colors, pixel sizes and divider visibility
 * from TitleContentViewStyle, falling back to resource defaults, inflates its layout into itself,
 * applies the values to the children and then recycles the TypedArray. The one-argument
 * constructor inflates nothing and leaves the child fields null, so the setters need the attribute
 * constructor. After construction the setters change the children directly; only the divider
 * setter also updates its stored field.
 */
package com.telraria.smarthome.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.smarthome.R;

public class TitleAndContentView extends LinearLayout {

    public TextView titleView;
    public TextView contentView;
    public View dividerView;

    public String titleViewText;
    public String contentViewText;

    public int titleViewTextColor;
    public int contentViewTextColor;

    public float titleViewTextSize;
    public float contentViewTextSize;

    public boolean dividerVisibility;


    public TitleAndContentView(Context context) {
        super(context);
    }


    public TitleAndContentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Each read below falls back to the given default when the attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleContentViewStyle);
        titleViewText = a.getString(R.styleable.TitleContentViewStyle_titleViewText);
        contentViewText = a.getString(R.styleable.TitleContentViewStyle_contentViewText);

        titleViewTextColor = a.getColor(R.styleable.TitleContentViewStyle_titleViewTextColor,
                ContextCompat.getColor(context, R.color.bbutton_text_default));
        contentViewTextColor = a.getColor(R.styleable.TitleContentViewStyle_contentViewTextColor,
                ContextCompat.getColor(context, R.color.bbutton_text_gray));

        // getDimension returns pixels, which is why the sizes are applied with COMPLEX_UNIT_PX
        // below; the default unit would treat them as sp and scale them a second time.
        titleViewTextSize = a.getDimension(R.styleable.TitleContentViewStyle_titleViewTextSize,
                getResources().getDimension(R.dimen.text_size_16));
        contentViewTextSize = a.getDimension(R.styleable.TitleContentViewStyle_contentViewTextSize,
                getResources().getDimension(R.dimen.text_size_14));

        // The divider shows unless the attribute is explicitly false.
        dividerVisibility = a.getBoolean(R.styleable.TitleContentViewStyle_dividerVisibility, true);

        LayoutInflater.from(context).inflate(R.layout.view_title_and_content, this, true);
        titleView = (TextView) findViewById(R.id.titleView);
        contentView = (TextView) findViewById(R.id.contentView);
        dividerView = findViewById(R.id.dividerView);

        titleView.setText(titleViewText);
        titleView.setTextColor(titleViewTextColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleViewTextSize);

        contentView.setText(contentViewText);
        contentView.setTextColor(contentViewTextColor);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentViewTextSize);

        dividerView.setVisibility(dividerVisibility ? VISIBLE : GONE);

        // Recycled only after the last read, since a TypedArray must not be used once recycled.
        a.recycle();
    }

    /**
     * Adds to the existing content instead of replacing it.
     */
    public void appendContentText(CharSequence str) {
        contentView.append(str);
    }

    public void setContentText(CharSequence contentText) {
        contentView.setText(contentText);
    }

    @SuppressLint("ResourceType")
    public void setContentText(@IdRes int resourceId) {
        contentView.setText(resourceId);
    }

    /**
     * The int goes straight to setTextColor(int), which reads it as a packed ARGB color.
     */
    public void setContentTextColor(@IdRes int color) {
        contentView.setTextColor(color);
    }

    /**
     * Updates the field and the view together so dividerVisibility matches what is shown.
     */
    public void setDividerViewVisibility(boolean visibility) {
        this.dividerVisibility = visibility;
        if (dividerVisibility) {
            dividerView.setVisibility(VISIBLE);
        } else {
            dividerView.setVisibility(GONE);
        }
    }

    public void setTitleText(CharSequence titleText) {
        titleView.setText(titleText);
    }

    @SuppressLint("ResourceType")
    public void setTitleText(@IdRes int resourceId) {
        titleView.setText(resourceId);
    }

    /**
     * As with the content color, the int is used as an ARGB color value.
     */
    public void setTitleTextColor(@IdRes int color) {
        titleView.setTextColor(color);
    }
}
