/*
 * Handles the confirm button of the time-setting dialog. It collects the time range, the
 * alarm-sound flag and the selected days. It checks them first and only then calls the
 * positive-button callback.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.view.TimeSelectSettingDialog;

public class TimeSettingConfirmListener implements DialogInterface.OnClickListener {
	public final TimeSelectSettingDialog dialog;
	public final TimeSelectSettingDialog.OnPositiveButtonClickListener listener;

	public TimeSettingConfirmListener(
			TimeSelectSettingDialog timeSelectSettingDialog,
			TimeSelectSettingDialog.OnPositiveButtonClickListener onPositiveButtonClickListener) {
		dialog = timeSelectSettingDialog;
		listener = onPositiveButtonClickListener;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		byte days = 0;
		String timeBucket = null;
		int startTimeInMinute = 0;
		int endTimeInMinute = 0;
		// The all-day case covers 0 to 1440 minutes, with the time bucket 00:00:24:00.
		if (dialog.isAllDay.isChecked()) {
			startTimeInMinute = 0;
			endTimeInMinute = 24 * 60;
			timeBucket = "00:00:24:00";
		} else {
			// An equal start and end time shows a toast and returns without calling the callback.
			if (dialog.timeSegmentView.isStartTimeEqualToEndTime()) {
				Toast.makeText(dialog.mContext,
						R.string.start_time_equal_end_time, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			startTimeInMinute = dialog.timeSegmentView.getStartTimeInMinute();
			endTimeInMinute = dialog.timeSegmentView.getEndTimeInMinute();
			timeBucket = dialog.timeSegmentView.getTimeBucket();
		}

		boolean isAlarming = dialog.isAlarmingSound.isChecked();
		days = dialog.daysSelectView.getDays();

		// A days value of zero is refused with a toast, so the callback only gets a non-zero
		// value.
		if (days == 0) {
			Toast.makeText(dialog.mContext, R.string.no_select_data,
					Toast.LENGTH_SHORT).show();
			return;
		}
		listener.onPositiveButtonClick(startTimeInMinute, endTimeInMinute,
				timeBucket, isAlarming, days);
	}
}
