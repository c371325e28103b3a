/*
 * Hour and minute pickers for a single time of day. The time is read either as "HH:MM" text or as
 * minutes since midnight, and set from "HH:MM" text. The constructor inflates the pickers,
 * recolors their dividers through reflection, and limits them to 0–23 and 0–59. Instances made
 * with the one-argument constructor have no pickers.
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

public class SelectRegularTimeSegmentView extends LinearLayout {
    public NumberPicker hourStart;
    public NumberPicker minuteStart;

    public SelectRegularTimeSegmentView(Context context) {
        super(context);
    }

    public String getRegularTime()
    {
        // Zero-padded, so 7 and 5 give "07:05".
        return String.format(
                Locale.getDefault(),
                "%02d:%02d",
                hourStart.getValue(),
                minuteStart.getValue()
        );
    }
    public int getStartTimeInMinute()
    {
        // For 07:05 this is 7 × 60 + 5 = 425.
        return hourStart.getValue() * 60 + minuteStart.getValue();
    }
    // sets the private divider drawable of the pickers through reflection
    public void setNumberPickerDividerColor(int color) {
        // Searches NumberPicker's declared fields by name; if none matches, nothing changes.
        // Reflection failures are printed and ignored, and the loop stops after the first match.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(hourStart, new ColorDrawable(color));
                    pf.set(minuteStart, new ColorDrawable(color));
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
    public void setRegularTime(String regularTime)
    {
        // Needs at least two colon-separated integers: "07:05" sets 7 and 5. A missing part throws
        // ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        String time[] = regularTime.split(":");
        hourStart.setValue(Integer.parseInt(time[0]));
        minuteStart.setValue(Integer.parseInt(time[1]));
    }
    public SelectRegularTimeSegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_regular_time_segment_select, this, true);
        hourStart = (NumberPicker)findViewById(R.id.regular_start_hour);
        minuteStart = (NumberPicker)findViewById(R.id.regular_start_minute);

        // The color is resolved from resources before the reflective divider change is applied.
        int dividerColor = ContextCompat.getColor(context, R.color.bbutton_primary);
        setNumberPickerDividerColor(dividerColor);

        hourStart.setMaxValue(23);
        hourStart.setMinValue(0);

        minuteStart.setMaxValue(59);
        minuteStart.setMinValue(0);
    }

}
