/*
 * Handles a click on the second dwell-time choice. It writes that choice into the values array it
 * shares with the other dialog listeners, turns the custom bar off and sets all five radio buttons
 * by hand.
 */
package unnamed;

import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.telraria.smarthome.ui.fragment.DeviceFragment;

/** The second dwell-time choice: index 1, 3 seconds; the custom seek bar is off. */
public class MotionDetectRadioListener2 implements View.OnClickListener {
    public final int[] values;
    public final SeekBar seekBar;
    public final RadioButton radioButton1;
    public final RadioButton radioButton2;
    public final RadioButton radioButton3;
    public final RadioButton radioButton4;
    public final RadioButton radioButton5;

    public MotionDetectRadioListener2(DeviceFragment fragment, int[] values, SeekBar seekBar, RadioButton radioButton1, RadioButton radioButton2, RadioButton radioButton3, RadioButton radioButton4, RadioButton radioButton5) {
        this.values = values;
        this.seekBar = seekBar;
        this.radioButton1 = radioButton1;
        this.radioButton2 = radioButton2;
        this.radioButton3 = radioButton3;
        this.radioButton4 = radioButton4;
        this.radioButton5 = radioButton5;
    }

    @Override
    public void onClick(View v) {
        // values[0] is the index that MotionDetectOkListener sends as arg1. values[1] is the
        // seconds. That listener stores values[1] only for index 4 with at least 10, so this 3 is
        // not stored.
        values[0] = 1;
        values[1] = 3;
        // With the bar disabled, the user cannot drag it to overwrite values[1] while a fixed
        // choice is selected.
        seekBar.setEnabled(false);
        // The buttons are not linked as a group, so each is set here to leave exactly one checked.
        radioButton1.setChecked(false);
        radioButton2.setChecked(true);
        radioButton3.setChecked(false);
        radioButton4.setChecked(false);
        radioButton5.setChecked(false);
    }
}
