/*
 * An ImageView that passes every touch event on to the standard ImageView handling. It adds a
 * public lock flag that callers can read, set or flip. The flag has no effect on how touches are
 * handled here.
 */
package com.telraria.smarthome.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class MessageItemImageView extends ImageView {
    public static final String TAG = "MessageItemImageView";
    /**
     * Starts unlocked. It can be read and written directly or through the three accessors below.
     */
    public boolean isLocked = false;

    public MessageItemImageView(Context context) {
        super(context);
    }

    public MessageItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ev.getAction();
        return super.dispatchTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        ev.getAction();
        return super.onTouchEvent(ev);
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public void toggleLock() {
        // Flips the current value, so two calls in a row restore the starting state.
        isLocked = !isLocked;
    }
}
