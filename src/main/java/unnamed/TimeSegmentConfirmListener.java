/*
 * Positive-button handler for the monitor time dialog. It reads the start and end minutes, the
 * time bucket text, the alarm-sound flag and the selected weekdays from the dialog's views, and
 * passes them to the OnPositiveButtonClickListener.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.view.MonitorTimeSelectSettingDialog;

public class TimeSegmentConfirmListener implements DialogInterface.OnClickListener{

    public final MonitorTimeSelectSettingDialog dialog;
    public final MonitorTimeSelectSettingDialog.OnPositiveButtonClickListener  listener;

    public TimeSegmentConfirmListener(MonitorTimeSelectSettingDialog dialog, MonitorTimeSelectSettingDialog.OnPositiveButtonClickListener listener) {
        this.dialog   = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        int start_time_minute    = dialog.timeSegmentView.getStartTimeInMinute();
        int end_time_minute      = dialog.timeSegmentView.getEndTimeInMinute();
        String timeBucket        = dialog.timeSegmentView.getTimeBucket();
        boolean isAlarmingSound  = dialog.isAlarmingSound.isChecked();
        byte weekDays            = dialog.daysSelectView.getDays();
        // A getDays value of 0 is treated as no day selected. In that case a toast is shown and
        // the listener is not called for this click, even though the other values were already
        // read.
        if (weekDays==0){
            Toast.makeText(dialog.mContext ,R.string.no_select_data,Toast.LENGTH_SHORT).show();
        }else{
            listener.onPositiveButtonClick(start_time_minute,end_time_minute,timeBucket,isAlarmingSound,weekDays);
        }
    }
}
