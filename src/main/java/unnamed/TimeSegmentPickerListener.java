/*
 * Keeps a start-to-end time segment within 480 minutes as the user turns the hour and minute
 * pickers. Changing a start picker pulls the end time back toward the start, and changing an end
 * picker pushes the start time forward. A segment whose end is not after its start is treated as
 * running past midnight.
 */
package unnamed;

import android.widget.NumberPicker;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.view.SelectTimeSegmentView;

public class TimeSegmentPickerListener implements NumberPicker.OnValueChangeListener {

	public final SelectTimeSegmentView view;

	public TimeSegmentPickerListener(SelectTimeSegmentView view) {
		this.view = view;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// limit time of a segment no more than 8 hours
		final int timeSegmentLength;
		// Both times are read as minutes since midnight, e.g. 22:30 is 1350.
		final int startMinute = this.view.getStartTimeInMinute();
		final int endMinute = this.view.getEndTimeInMinute();

		switch (picker.getId()) {
		case R.id.start_hour: // update end time
		case R.id.start_minute:
			if (endMinute > startMinute) {
				timeSegmentLength = endMinute - startMinute;
				if (timeSegmentLength > 480) {
					final int newEndMinute = startMinute + 480;
					this.view.hourEnd.setValue(newEndMinute / 60);
					this.view.minuteEnd.setValue(newEndMinute % 60);
				}
			} else {
				// Equal start and end count as a full 1440-minute day, so they are clamped too;
				// e.g. start 22:00 (1320) and end 07:00 (420) give 540 minutes, and the end
				// becomes (1320 + 480) % 1440 = 360, which is 06:00.
				timeSegmentLength = (endMinute + 24 * 60) - startMinute;
				if (timeSegmentLength > 480) { // update 终止时间, wrapping past midnight
					final int newEndMinute = (startMinute + 480) % (24 * 60);
					this.view.hourEnd.setValue(newEndMinute / 60);
					this.view.minuteEnd.setValue(newEndMinute % 60);
				}
			}
			break;

		case R.id.end_hour: // update start time
		case R.id.end_minute:
			if (endMinute > startMinute) {
				timeSegmentLength = endMinute - startMinute;
				if (timeSegmentLength > 480) {
					// e.g. start 01:00 (60) and end 10:30 (630) span 570 minutes, so the start
					// moves to 150, which is 02:30.
					final int newStartMinute = endMinute - 480;
					this.view.hourStart.setValue(newStartMinute / 60);
					this.view.minuteStart.setValue(newStartMinute % 60);
				}
			} else {
				timeSegmentLength = (endMinute + 24 * 60) - startMinute;
				if (timeSegmentLength > 480) { // update start time, wrapping past midnight
					final int newStartMinute = (endMinute + 24 * 60 - 480) % (24 * 60);
					this.view.hourStart.setValue(newStartMinute / 60);
					this.view.minuteStart.setValue(newStartMinute % 60);
				}
			}
			break;
		default:
			break;
		}
	}

}
