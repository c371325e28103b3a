/*
 * Builds the settings dialog for eight regular monitor times plus a set of weekdays. The
 * constructor inflates the layout and collects the days view and the eight SelectTimeView rows.
 * getRegularMonitorTimeSelectDialog fills them from the caller's values and returns a builder,
 * which the caller must still show. Its OK button is handled by RegularMonitorClickListener, given
 * this object and the caller's listener.
 */
package com.telraria.smarthome.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;

import com.telraria.smarthome.R;

import unnamed.RegularMonitorClickListener;

public class RegularMonitorTimeSelectDialog {
    public static final int TIME_COUNT = 8;
    public Context mContext;
    public LinearLayout layout;
    public SelectDaysView daysSelectView;
    public SelectTimeView[] monitors;

    public RegularMonitorTimeSelectDialog(Context context)
    {
        mContext = context;
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        layout = (LinearLayout)((Activity)mContext).getLayoutInflater().
                inflate(R.layout.linearlayout_regular_monitor_time_select, null);
        daysSelectView = (SelectDaysView)layout.findViewById(R.id.regular_select_days);
        monitors = new SelectTimeView[TIME_COUNT];
        monitors[0] = (SelectTimeView)layout.findViewById(R.id.monitor1);
        monitors[1] = (SelectTimeView)layout.findViewById(R.id.monitor2);
        monitors[2] = (SelectTimeView)layout.findViewById(R.id.monitor3);
        monitors[3] = (SelectTimeView)layout.findViewById(R.id.monitor4);
        monitors[4] = (SelectTimeView)layout.findViewById(R.id.monitor5);
        monitors[5] = (SelectTimeView)layout.findViewById(R.id.monitor6);
        monitors[6] = (SelectTimeView)layout.findViewById(R.id.monitor7);
        monitors[7] = (SelectTimeView)layout.findViewById(R.id.monitor8);
    }

    public interface OnPositiveButtonClickListener
    {
        void onPositiveButtonClick(String[] timeSelected,boolean[] checkeds, byte days);
    }

    public AlertDialog.Builder getRegularMonitorTimeSelectDialog(
            byte days, String[] timeSelected, boolean[] checkeds,
            OnPositiveButtonClickListener confirmListener)
    {
        // The loop runs over timeSelected.length, so that array may hold at most TIME_COUNT
        // entries and checkeds must have at least as many; rows past its length keep their earlier
        // values. Each row's fallback label is numbered from one, so index 0 gets number 1.
        for (int i = 0; i < timeSelected.length; ++i)
        {
            monitors[i].setTimeSelected(
                    timeSelected[i],
                    String.format(mContext.getString(R.string.monitorX), i+1));
            monitors[i].setChecked(checkeds[i]);
        }
        daysSelectView.setDays(days);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.regularMonitorSettings));
        builder.setView(layout);
        builder.setCancelable(false);
        // A null listener means Cancel only closes the dialog.
        builder.setNegativeButton(mContext.getString(R.string.cancel), null);
        builder.setPositiveButton(
                mContext.getString(R.string.ok),
                new RegularMonitorClickListener(this, confirmListener));
        return builder;
    }
}
