/*
 * A NumberPicker that restyles its text-entry child as it is attached. Every addView overload
 * calls the superclass first and then updateView. updateView gives any EditText child a fixed
 * colour and a 30sp text size and leaves other children as they are.
 */
package com.telraria.smarthome.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.telraria.smarthome.R;

public class MyNumberPicker extends NumberPicker {

    public MyNumberPicker(Context context) {
        super(context);
    }

    public MyNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        updateView(child);
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateView(child);
    }

    @Override
    public void addView(View child, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, params);
        updateView(child);
    }

    /**
     * 通过这个函数，更新NumberPicker选择item的字体颜色以及大小
     *
     * @param view
     */
    @SuppressLint("NewApi")
    public void updateView(View view) {
        if (view instanceof EditText) {
            // The theme-aware getColor overload exists from API 23; older versions use the
            // single-argument form. A null theme resolves the colour without theme attributes.
            if (Build.VERSION.SDK_INT >= 23) {
                ((EditText) view).setTextColor(getResources().getColor(R.color.text_on, null));
            } else {
                ((EditText) view).setTextColor(getResources().getColor(R.color.text_on));
            }
            ((EditText) view).setTextSize(30);
        }
    }

}
