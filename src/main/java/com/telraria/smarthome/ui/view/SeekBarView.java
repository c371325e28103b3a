/*
 * A labelled seek bar whose value range, default value and label come from XML attributes. The
 * SeekBar itself runs from 0 to maxValue minus minValue, so getValue and setValue shift by
 * minValue, and setValue also updates the value text.
 */
package com.telraria.smarthome.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telraria.smarthome.R;

import unnamed.SeekBarListener;

public class SeekBarView extends LinearLayout {
    public SeekBar mSeekBar;
    public TextView mTvAttribute;
    public TextView mTvValue;
    public int defaultValue;
    public int minValue;
    public int maxValue;
    public String attributeName;

    public int getValue()
    {
        // With minValue 10 and progress 5 this returns 15.
        return minValue + mSeekBar.getProgress();
    }
    public void restoreDefaultValue()
    {
        setValue(defaultValue);
    }
    public void setDefaultValue(int value)
    {
        defaultValue = value;
    }
    @Override
    public void setEnabled(boolean enabled) {
        // Only the inner seek bar changes; the layout's own enabled state is left untouched.
        mSeekBar.setEnabled(enabled);
    }
    public void setValue(int value)
    {
        mSeekBar.setProgress(value - minValue);
        mTvValue.setText(Integer.toString(value));
    }
    public SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // inflate private custom view
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_seek_bar, this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SeekBarViewStyle);
        // The indices are positions in the SeekBarViewStyle array and must match its declared
        // order. Absent attributes give min 0, max 100, default 0 and a null label.
        minValue = typedArray.getInt(3, 0);
        maxValue = typedArray.getInt(2, 100);
        defaultValue = typedArray.getInt(1, 0);
        attributeName = typedArray.getString(0);
        typedArray.recycle();

        // Get view reference
        mTvAttribute = (TextView)findViewById(R.id.attribute);
        mSeekBar = (SeekBar)findViewById(R.id.seekBar);
        mTvValue = (TextView)findViewById(R.id.value);

        // Set view content
        mTvAttribute.setText(attributeName);
        // With min 10 and max 50 the bar gets 40 steps.
        mSeekBar.setMax(maxValue - minValue);
        // Runs after setMax so the default maps into the configured range.
        restoreDefaultValue();

        mSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
    }
}
