/*
 * Four pickers select a start and an end time of day, read and written as "HH:MM:HH:MM" text or
 * read as minutes since midnight. The constructor inflates the pickers, recolors their dividers
 * through reflection and sets hour ranges 0–23 and minute ranges 0–59. It leaves the shared
 * TimeSegmentPickerListener detached: addListener attaches it to all four pickers and
 * removeListener detaches it again. isStartTimeEqualToEndTime compares the two minute counts.
 */
package com.telraria.smarthome.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.telraria.smarthome.R;

import java.lang.reflect.Field;
import java.util.Locale;

import unnamed.TimeSegmentPickerListener;

public class SelectTimeSegmentView extends LinearLayout {
    public NumberPicker hourStart;
    public NumberPicker minuteStart;
    public NumberPicker hourEnd;
    public NumberPicker minuteEnd;

    public final int maxBucket = 480;
    /**
     * 24 × 60, the number of minutes in a day, in the same units as the minute getters.
     */
    public final int oneDay = 1440;

    /**
     * Created once with this view and shared by all four pickers once addListener runs.
     */
    public NumberPicker.OnValueChangeListener onValueChangeListener = new TimeSegmentPickerListener(this);

    public SelectTimeSegmentView(Context context) {
        super(context);
    }

    public void addListener() {
        hourStart.setOnValueChangedListener(onValueChangeListener);
        minuteStart.setOnValueChangedListener(onValueChangeListener);
        hourEnd.setOnValueChangedListener(onValueChangeListener);
        minuteEnd.setOnValueChangedListener(onValueChangeListener);
    }
    public int getEndTimeInMinute()
    {
        // For an end of 18:30 this is 18 × 60 + 30 = 1110.
        return hourEnd.getValue() * 60 + minuteEnd.getValue();
    }
    public int getStartTimeInMinute()
    {
        return hourStart.getValue() * 60 + minuteStart.getValue();
    }
    public String getTimeBucket()
    {
        // For 8:00 to 17:30 this gives "08:00:17:30".
        return String.format(
                Locale.getDefault(),
                "%02d:%02d:%02d:%02d",
                hourStart.getValue(),
                minuteStart.getValue(),
                hourEnd.getValue(),
                minuteEnd.getValue()
        );
    }
    public boolean isStartTimeEqualToEndTime()
    {
        // Only exact equality counts. An end earlier than the start, such as 22:00 to 06:00, is
        // not treated specially here.
        return getStartTimeInMinute() == getEndTimeInMinute();
    }
    public void removeListener() {
        hourStart.setOnValueChangedListener(null);
        minuteStart.setOnValueChangedListener(null);
        hourEnd.setOnValueChangedListener(null);
        minuteEnd.setOnValueChangedListener(null);
    }

    // sets the private divider drawable of the pickers through reflection
    public void setNumberPickerDividerColor(int color) {
        // Same lookup as the single-time view. A missing field leaves the dividers unchanged,
        // failures are printed and ignored, and the loop ends at the first match.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(hourStart, new ColorDrawable(color));
                    pf.set(hourEnd, new ColorDrawable(color));
                    pf.set(minuteStart, new ColorDrawable(color));
                    pf.set(minuteEnd, new ColorDrawable(color));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
    public void setTimeBucket(String timeBucket)
    {
        // Needs four colon-separated integers in start-hour, start-minute, end-hour, end-minute
        // order; fewer parts throw ArrayIndexOutOfBoundsException.
        String time[] = timeBucket.split(":");
        hourStart.setValue(Integer.parseInt(time[0]));
        minuteStart.setValue(Integer.parseInt(time[1]));
        hourEnd.setValue(Integer.parseInt(time[2]));
        minuteEnd.setValue(Integer.parseInt(time[3]));
    }
    public SelectTimeSegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_time_segment_select, this, true);
        hourStart = (NumberPicker)findViewById(R.id.start_hour);
        minuteStart = (NumberPicker)findViewById(R.id.start_minute);
        hourEnd = (NumberPicker)findViewById(R.id.end_hour);
        minuteEnd = (NumberPicker)findViewById(R.id.end_minute);

        int dividerColor = ContextCompat.getColor(context, R.color.bbutton_primary);
        setNumberPickerDividerColor(dividerColor);

        hourStart.setMaxValue(23);
        hourStart.setMinValue(0);

        minuteStart.setMaxValue(59);
        minuteStart.setMinValue(0);

        hourEnd.setMaxValue(23);
        hourEnd.setMinValue(0);

        minuteEnd.setMaxValue(59);
        minuteEnd.setMinValue(0);
    }

}
