/*
 * Row view with a title, an icon-based toggle, a pending-state label and an optional divider. The
 * attribute constructor reads title text, color, pixel size and divider visibility, inflates its
 * layout into itself, and starts with switchState false and the off icon. The toggle icon and the
 * pending label take turns: setSwitchState shows the icon for the confirmed state and hides the
 * label, while setNextState hides the icon and shows a waiting-on or waiting-off message. Click
 * listeners are wrapped before being attached to the icon or to the text area. The one-argument
 * constructor inflates nothing, so the setters need the attribute constructor.
 */
package com.telraria.smarthome.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.telraria.smarthome.R;

import unnamed.RootClickForwarder;
import unnamed.DelegatingClickListener;

public class TitleAndSwitchView extends LinearLayout {

    public LinearLayout rootView;
    public LinearLayout layout;
    public TextView titleView;
    public FontAwesomeText switchView;
    public TextView nextStateView;
    public View dividerView;

    public String titleViewText;

    public int titleViewTextColor;

    public float titleViewTextSize;

    public boolean dividerVisibility;

    public boolean switchState;

    public boolean nextState;

    /**
     * Icon names passed to FontAwesomeText.setIcon for the two switch states.
     */
    public final String switchOffName = "fa-toggle-off";
    public final String switchOnName = "fa-toggle-on";


    public TitleAndSwitchView(Context context) {
        super(context);
    }


    public TitleAndSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleSwitchViewStyle);
        titleViewText = a.getString(R.styleable.TitleSwitchViewStyle_titleViewText);

        titleViewTextColor = a.getColor(R.styleable.TitleSwitchViewStyle_titleViewTextColor,
                ContextCompat.getColor(context, R.color.bbutton_text_default));

        // Pixel value from getDimension, applied with COMPLEX_UNIT_PX so it is not scaled again.
        titleViewTextSize = a.getDimension(R.styleable.TitleSwitchViewStyle_titleViewTextSize,
                getResources().getDimension(R.dimen.text_size_16));

        dividerVisibility = a.getBoolean(R.styleable.TitleSwitchViewStyle_dividerVisibility, true);

        // Matches the off icon set below, so the stored state and the icon agree from the start.
        switchState = false;

        LayoutInflater.from(context).inflate(R.layout.view_switch_with_content, this, true);

        rootView = this;

        layout = (LinearLayout) findViewById(R.id.layout);
        titleView = (TextView) findViewById(R.id.titleView);
        switchView = (FontAwesomeText) findViewById(R.id.switchView);
        dividerView = findViewById(R.id.dividerView);
        nextStateView = (TextView) findViewById(R.id.nextState);

        titleView.setText(titleViewText);
        titleView.setTextColor(titleViewTextColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleViewTextSize);

        switchView.setIcon(switchOffName);

        dividerView.setVisibility(dividerVisibility ? VISIBLE : GONE);

        a.recycle();
    }

    public void appendTitleText(String attrs) {
        titleView.append(attrs);
    }

    /**
     * Returns the last value given to setNextState, or false if it was never called.
     */
    public boolean getNextState() {
        return nextState;
    }

    public boolean getSwitchState() {
        return switchState;
    }

    public void setDividerViewVisibility(boolean visibility) {
        this.dividerVisibility = visibility;
        if (dividerVisibility) {
            dividerView.setVisibility(VISIBLE);
        } else {
            dividerView.setVisibility(GONE);
        }
    }

    /**
     * Example: setNextState(true) shows the waiting_on text and hides the icon; switchState is
     * left unchanged, so getSwitchState still reports the confirmed state.
     */
    public void setNextState(boolean status) {
        nextState = status;
        nextStateView.setText(nextState ? R.string.waiting_on
                : R.string.waiting_off);
        switchView.setVisibility(View.GONE);
        nextStateView.setVisibility(View.VISIBLE);
    }

    public void setOnSwitchClickListener(OnClickListener onClickListener) {
        // The listener is wrapped together with this view and attached only to the icon, so clicks
        // elsewhere in the row do not reach it.
        switchView.setOnClickListener(new RootClickForwarder(this, onClickListener));
    }

    public void setOnTextClickListener(OnClickListener onClickListener) {
        // Attached to the inner layout rather than to this view, so the text area has its own
        // click target separate from the icon.
        layout.setOnClickListener(new DelegatingClickListener(this, onClickListener));
    }

    /**
     * Example: true shows "fa-toggle-on"; either value also hides a pending label left by
     * setNextState.
     */
    public void setSwitchState(boolean status) {
        switchState = status;
        switchView.setIcon(switchState ? switchOnName : switchOffName);
        nextStateView.setVisibility(View.GONE);
        switchView.setVisibility(View.VISIBLE);
    }

    /**
     * Touches only the icon, so a pending label shown by setNextState stays visible.
     */
    public void setSwitchVisibility(boolean has) {
        if (has) {
            switchView.setVisibility(VISIBLE);
        } else {
            switchView.setVisibility(GONE);
        }
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    /**
     * The int is used as an ARGB color value by setTextColor.
     */
    public void setTitleTextColor(int resourceId) {
        titleView.setTextColor(resourceId);
    }

    /**
     * TextView.setTextSize(float) reads this in scaled pixels (sp), unlike the pixel size applied
     * in the constructor.
     */
    public void setTitleTextSize(int Size) {
        titleView.setTextSize(Size);
    }

    public void setTitleText(int resourceId) {
        titleView.setText(resourceId);
    }
}
