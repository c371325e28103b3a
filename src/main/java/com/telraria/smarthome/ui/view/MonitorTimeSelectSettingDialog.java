/*
 * Builds an AlertDialog for picking weekdays and a daily time range, with an all-day checkbox and
 * an optional alarm-sound checkbox. The constructor inflates one layout once and keeps its views
 * in public fields. getDialog then loads the given days and range and chooses the checkbox state
 * from the length of the range. It also attaches a check listener and a confirm listener, and both
 * are handed this instance.
 */
package com.telraria.smarthome.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.smarthome.R;

import unnamed.PowerSaveCheckedListener;
import unnamed.TimeSegmentConfirmListener;

public class MonitorTimeSelectSettingDialog {
    public LinearLayout layout;
    public SelectDaysView daysSelectView;
    public SelectTimeSegmentView timeSegmentView;
    public CheckBox isAllDay;
    public CheckBox isAlarmingSound;
    public TextView tvTimeSelect;
    public TextView tvBucketNote;
    public boolean isMonitorMode;

    public Context mContext;

    public MonitorTimeSelectSettingDialog(Context context, boolean showAlarmingSound, boolean isMonitorMode) {
        mContext = context;
        // The context is cast to Activity, so callers must pass an Activity. Inflating with a null
        // parent leaves the layout unattached until the dialog takes it as its view.
        layout = (LinearLayout) ((Activity) mContext).getLayoutInflater().inflate(R.layout.linearlayout_door_open_time_select, null);
        daysSelectView = layout.findViewById(R.id.select_days);
        timeSegmentView = layout.findViewById(R.id.select_time);
        isAllDay = layout.findViewById(R.id.isAllDay);
        tvTimeSelect = layout.findViewById(R.id.tvTimeSelect);
        isAlarmingSound = layout.findViewById(R.id.isAlarming);
        tvBucketNote = layout.findViewById(R.id.timeBucketNote);
        // Only the visibility changes here; getDialog still sets the checked state of the hidden
        // box.
        if (!showAlarmingSound) {
            isAlarmingSound.setVisibility(View.GONE);
        }
        this.isMonitorMode = isMonitorMode;
        if (this.isMonitorMode) {
            // In monitor mode only the label of the all-day box changes, to the power-save text.
            isAllDay.setText(R.string.power_save_content);
        }
    }

    public AlertDialog.Builder getDialog(@IdRes int textResId, String strBucket, byte days,
                                         final OnPositiveButtonClickListener onPositiveListener) {
        // Same as the full overload, with the alarm checkbox left unchecked.
        return getDialog(textResId, strBucket, false, days, onPositiveListener);
    }

    // 判断当前时间段是否超出8小时
    public boolean isTimeBucketOver8Hours(String bucket) {
        // Expects four colon-separated integers: start hour, start minute, end hour and end
        // minute. Fewer parts throw ArrayIndexOutOfBoundsException, and non-numeric parts throw
        // NumberFormatException.
        String[] s = bucket.split(":");
        int startHour = Integer.parseInt(s[0]);
        int startMin = Integer.parseInt(s[1]);
        int endHour = Integer.parseInt(s[2]);
        int endMin = Integer.parseInt(s[3]);
        // Converts both ends to minutes since midnight. For example, "08:00:18:30" becomes 480 and
        // 1110, a span of 630 minutes, which is more than 480 and so returns true.
        startMin += startHour * 60;
        endMin += endHour * 60;
        if (startMin < endMin) {
            endMin = endMin - startMin;
            return (endMin) > 8 * 60;
        } else {
            // An end at or before the start is treated as crossing midnight, so one day is added.
            // "22:00:04:00" gives 240 - 1320 + 1440 = 360, which returns false. Equal start and
            // end give 1440, which returns true.
            endMin = endMin - startMin + 24 * 60;
            return (endMin) > 8 * 60;
        }
    }

    @SuppressLint("ResourceType")
    public AlertDialog.Builder getDialog(@IdRes int textResId, String strBucket, boolean alarming, byte days,
                                         final OnPositiveButtonClickListener onPositiveListener) {

        daysSelectView.setDays(days);
        // True when the range is longer than eight hours. In that case the box is unchecked and
        // the segment listener is removed; otherwise the box is checked and the listener is added.
        boolean monitorIsAllDay=isTimeBucketOver8Hours(strBucket);
        timeSegmentView.setTimeBucket(strBucket);

        if (monitorIsAllDay) {
            isAllDay.setChecked(false);
            timeSegmentView.removeListener();
        } else {
            isAllDay.setChecked(true);
            timeSegmentView.addListener();
        }
        isAlarmingSound.setChecked(alarming);
        // The listener is attached after the setChecked calls above, so on a first build those
        // initial values do not trigger it.
        isAllDay.setOnCheckedChangeListener(new PowerSaveCheckedListener(this));
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(textResId);
        builder.setView(layout);
        // A null listener means Cancel only dismisses the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        // The confirm listener gets this dialog object and the caller's callback.
        builder.setPositiveButton(R.string.ok, new TimeSegmentConfirmListener(this, onPositiveListener));

        // The builder is returned unshown, so the caller must create or show it.
        return builder;
    }


    /**
     * Callback for the OK button. Its parameters are named as the days, the all-day status, the
     * range string, the alarm flag and the monitor days.
     */
    public interface OnPositiveButtonClickListener {
        void onPositiveButtonClick(int days, int isAllDayStatus, String strBucket,
                                   boolean alarming, byte monitorDays);
    }
}
