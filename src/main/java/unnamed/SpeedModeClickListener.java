/*
 * Click handler that switches the device fragment's speed setting to the fifth mode. It writes
 * level 4 into a shared array, enables the seek bar and leaves only the fifth radio button
 * checked.
 */
package unnamed;

import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.telraria.smarthome.ui.fragment.DeviceFragment;

public class SpeedModeClickListener implements View.OnClickListener {
    /**
     * Array shared with the caller; index 0 holds the chosen level, so the value is visible
     * outside this listener after a click.
     */
    public final int[] levels;
    public final SeekBar seekBar;
    public final RadioButton radioTwo;
    public final RadioButton radioThree;
    public final RadioButton radioFour;
    public final RadioButton radioFive;
    public final RadioButton radioOne;

    public SpeedModeClickListener(DeviceFragment fragment, int[] levels, SeekBar seekBar, RadioButton radioOne, RadioButton radioTwo, RadioButton radioThree, RadioButton radioFour, RadioButton radioFive) {
        this.levels = levels;
        this.seekBar = seekBar;
        this.radioOne = radioOne;
        this.radioTwo = radioTwo;
        this.radioThree = radioThree;
        this.radioFour = radioFour;
        this.radioFive = radioFive;
    }

    @Override
    public void onClick(View v) {
        levels[0] = 4;
        seekBar.setEnabled(true);
        // Each of the other four buttons is unchecked explicitly so that radioFive is the only one
        // left checked.
        radioOne.setChecked(false);
        radioTwo.setChecked(false);
        radioThree.setChecked(false);
        radioFour.setChecked(false);
        radioFive.setChecked(true);
    }
}
