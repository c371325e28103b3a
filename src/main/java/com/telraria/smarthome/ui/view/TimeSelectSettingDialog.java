/*
 * Builds an alert dialog for choosing weekdays and a daily time range, optionally with an
 * alarm-sound checkbox. The constructor inflates the layout once, which requires the context to be
 * an Activity, and hides the alarm checkbox when hasNotify is false. getDialog loads a weekday
 * byte and an interval string into the child views, hands this object to the all-day checkbox
 * listener and the positive-button listener, and returns the builder unshown so the caller can
 * adjust or show it. The same inflated layout is reused on every getDialog call.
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
import com.telraria.smarthome.app.AppConfig;

import unnamed.TimeSelectCheckedListener;
import unnamed.TimeSettingConfirmListener;

public class TimeSelectSettingDialog {
    /**
     * Callback handed through to the positive button's listener in getDialog.
     */
    public interface OnPositiveButtonClickListener {
        public void onPositiveButtonClick(int index, int which, String strInterval, boolean isAlarming,
                                          byte weekday);
    }
    /**
     * dialog 视图
     */
    public LinearLayout layout;
    /**
     * 上下文对象
     */
    public Context mContext;
    /**
     * 选择日期视图
     */
    public SelectDaysView daysSelectView;
    /**
     * 选择时间视图
     */
    public SelectTimeSegmentView timeSegmentView;
    public CheckBox isAllDay;
    public TextView tvTimeSelect;
    /**
     * 视频模式
     */
    public boolean isMonitorMode = false;
    public CheckBox isAlarmingSound;
    public TextView tvBucketNote;

    public TimeSelectSettingDialog(Context context, boolean hasNotify,
                                   boolean isMonitorMode) {
        mContext = context;
        // The cast throws ClassCastException unless the context is an Activity.
        layout = (LinearLayout) ((Activity) mContext).getLayoutInflater()
                .inflate(R.layout.linearlayout_door_open_time_select, null);
        daysSelectView = (SelectDaysView) layout
                .findViewById(R.id.select_days);
        timeSegmentView = (SelectTimeSegmentView) layout
                .findViewById(R.id.select_time);
        isAllDay = (CheckBox) layout.findViewById(R.id.isAllDay);
        tvTimeSelect = (TextView) layout.findViewById(R.id.tvTimeSelect);
        isAlarmingSound = (CheckBox) layout.findViewById(R.id.isAlarming);
        tvBucketNote = (TextView) layout.findViewById(R.id.timeBucketNote);
        if (!hasNotify) {
            isAlarmingSound.setVisibility(View.GONE);
        }
        this.isMonitorMode = isMonitorMode;
    }

    /**
     * Same as the full overload with the alarm checkbox starting unchecked.
     */
    public AlertDialog.Builder getDialog(
            @IdRes int dialogID,
            String strInterval, byte weekday,
            OnPositiveButtonClickListener onPositiveButtonClickListener) {
        return getDialog(dialogID, strInterval, false, weekday, onPositiveButtonClickListener);
    }


    @SuppressLint("ResourceType")
    public AlertDialog.Builder getDialog(@IdRes final int dialogID,
                                         final String strInterval, boolean isAlarming, byte weekday,
                                         final OnPositiveButtonClickListener onPositiveButtonClickListener) {
        daysSelectView.setDays(weekday);
        // Only the exact string "00:00:24:00" selects all-day mode; any other non-null value goes
        // to setTimeBucket, and a null interval throws here.
        if (!strInterval.equals("00:00:24:00")) {
            timeSegmentView.setTimeBucket(strInterval);
            isAllDay.setChecked(false);
            timeSegmentView.setVisibility(View.VISIBLE);
            tvTimeSelect.setVisibility(View.VISIBLE);
        } else {
            // Seeds the hidden picker with a default range so it holds a value even in all-day
            // mode.
            timeSegmentView.setTimeBucket("09:00:18:00");
            isAllDay.setChecked(true);
            timeSegmentView.setVisibility(View.GONE);
            tvTimeSelect.setVisibility(View.GONE);
            // In monitor mode with debug off, the time picker stays visible even though all-day is
            // checked.
            if(isMonitorMode && !AppConfig.debugMode){
                timeSegmentView.setVisibility(View.VISIBLE);
                tvTimeSelect.setVisibility(View.VISIBLE);
            }
        }
        isAlarmingSound.setChecked(isAlarming);
        // On the first call no listener is attached yet, so the setChecked calls above fire
        // nothing; on later calls the listener from the previous call is still attached while they
        // run.
        isAllDay.setOnCheckedChangeListener(new TimeSelectCheckedListener(this));
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // dialogID goes to setTitle(int), so it is read as a string resource for the title.
        builder.setTitle(dialogID);
        builder.setView(layout);
        // A null listener means Cancel only dismisses the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new TimeSettingConfirmListener(
                this, onPositiveButtonClickListener));
        return builder;
    }

}
