/*
 * A LinearLayout whose touch dispatch, interception, touch handling and disallow-intercept
 * requests all go straight to LinearLayout. It lays out and routes touches exactly as its parent
 * class does.
 */
package com.telraria.smarthome.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MessageItemLinearLayout extends LinearLayout {
    public static final String TAG = "MessageItemLinearLayout";

    public MessageItemLinearLayout(Context context) {
        super(context);
    }

    public MessageItemLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ev.getAction();
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ev.getAction();
        // Returns LinearLayout's own decision, so children keep the gesture unless that default
        // intercepts it.
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        ev.getAction();
        return super.onTouchEvent(ev);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Children call this to stop this layout from intercepting the current gesture, and
        // ViewGroup also passes the request up to its own parents.
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

}
