/*
 * One monitor row: a clickable time label and a checkbox. A null or empty monitorTime means no
 * time is set, and the label then shows a fallback text instead. initTimeSelectDialog builds and
 * shows a dialog whose SelectRegularTimeSegmentView is preloaded with the current time when that
 * time is valid. Its OK and Cancel buttons are handled by TimeSelectConfirmListener and
 * SelectTimeDialogClickListener, both given this row. Only the two-argument constructor inflates
 * the views and stores mContext, which the dialog needs.
 */
package com.telraria.smarthome.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.smarthome.R;

import unnamed.MonitorCheckedChangeListener;
import unnamed.SelectTimeClickListener;
import unnamed.SelectTimeDialogClickListener;
import unnamed.TimeSelectConfirmListener;

public class SelectTimeView extends LinearLayout {
    public TextView mTvMonitorTime;
    public CheckBox mCheckBox;
    public String monitorTime;
    public OnTimeSelectedChangedListener onTimeSelectedListener;

    public Context mContext;
    public AlertDialog.Builder alert;

    /**
     * Field initializers run before the constructor body, so both listeners exist when attached at
     * the end of the constructor.
     */
    public View.OnClickListener onMonitorTimeClicked = new SelectTimeClickListener(this);
    public CompoundButton.OnCheckedChangeListener onCheckBoxCheched = new MonitorCheckedChangeListener(this);

    public SelectTimeView(Context context) {
        super(context);
    }

    public String getTimeSelected() {
        return monitorTime;
    }
    public boolean isChecked() {
        return mCheckBox.isChecked();
    }
    public void setChecked(boolean checked) {
        // CompoundButton notifies its OnCheckedChangeListener when the state changes, so calling
        // this can trigger MonitorCheckedChangeListener.
        mCheckBox.setChecked(checked);
    }
    public void setOnTimeSelectedListener(OnTimeSelectedChangedListener listener)
    {
        onTimeSelectedListener = listener;
    }
    /**
     * With ("", label) the label is shown but monitorTime stays empty, so isMonitorTimeValid
     * returns false.
     */
    public void setTimeSelected(String time, String defalutTime) {
        monitorTime = time;
        if (monitorTime == null || monitorTime.equals("")) {
            mTvMonitorTime.setText(defalutTime);
        } else {
            mTvMonitorTime.setText(time);
        }
    }
    public interface OnTimeSelectedChangedListener
    {
        void onTimeSelected(String time);
        void onCheckedChanged(boolean isChecked);
    }
    public final boolean isMonitorTimeValid()
    {
        return monitorTime != null && !monitorTime.equals("");
    }
    public final void initTimeSelectDialog() {
        // mContext must be an Activity for this cast. A fresh layout is inflated on every call, so
        // each dialog gets its own pickers.
        LinearLayout layout = (LinearLayout)((Activity)mContext).getLayoutInflater().
                inflate(R.layout.linearlayout_regular_monitor_time_select1, null);
        SelectRegularTimeSegmentView regularTimeView =
                (SelectRegularTimeSegmentView)layout.findViewById(R.id.select_regular_time);
        // Skipped for an unset time, which setRegularTime could not parse; the pickers then keep
        // their initial values.
        if (isMonitorTimeValid()) {
            regularTimeView.setRegularTime(monitorTime);
        }
        alert = new AlertDialog.Builder(mContext);
        alert.setTitle(R.string.regularMonitorTime);
        alert.setView(layout);
        alert.setCancelable(false);
        alert.setNegativeButton(mContext.getString(R.string.cancel), new SelectTimeDialogClickListener(this));
        alert.setPositiveButton(
                mContext.getString(R.string.ok),
                new TimeSelectConfirmListener(this,regularTimeView));
        alert.show();
    }
    public SelectTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        // inflate private custom view
        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.view_select_time, this, true);

        // Get view reference
        mTvMonitorTime = (TextView)findViewById(R.id.monitorTime);
        mCheckBox = (CheckBox)findViewById(R.id.checkBox);

        mTvMonitorTime.setOnClickListener(onMonitorTimeClicked);
        mCheckBox.setOnCheckedChangeListener(onCheckBoxCheched);
    }
}
