/*
 * Tracks the custom dwell-time bar. Each progress change writes the seconds into the shared values
 * array that MotionDetectOkListener reads, and shows them in the label.
 */
package unnamed;

import android.widget.SeekBar;
import android.widget.TextView;

import com.telraria.smarthome.ui.fragment.DeviceFragment;

/** The custom dwell time: the bar starts at 10 seconds, so the value is progress + 10. */
public class MotionDetectSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final DeviceFragment fragment;
    public final int[] values;
    public final TextView valueText;

    public MotionDetectSeekBarListener(DeviceFragment fragment, int[] values, TextView valueText) {
        this.fragment = fragment;
        this.values = values;
        this.valueText = valueText;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // For example, progress 5 gives 15. The lowest value is 10, at progress 0, so the OK
        // listener's at-least-10 check passes after any move.
        values[1] = progress + 10;
        valueText.setText(String.valueOf(progress + 10));
    }

    /**
     * Nothing is needed when a drag starts or stops, since each change is already written.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
