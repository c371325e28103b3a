/*
 * Click handler that selects the medium preset. It writes 2 and 6 into the first two slots of the
 * shared levels array and disables the seek bar. It then leaves radioMedium as the only checked
 * button of the five. The DeviceFragment argument is not stored.
 */
package unnamed;

import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.telraria.smarthome.ui.fragment.DeviceFragment;

//点击RadioButton选择事件通知接口实现
public class RadioLevelClickListener implements View.OnClickListener {
    public final SeekBar seekBar;
    public final RadioButton radioOff;
    public final RadioButton radioLow;
    public final RadioButton radioMedium;
    public final RadioButton radioHigh;
    public final RadioButton radioMax;
    /**
     * The caller's own array, not a copy, so the writes in onClick are seen by whoever holds it;
     * it must have at least two slots.
     */
    public final int[] levels;

    public RadioLevelClickListener(DeviceFragment fragment, int[] levels, SeekBar seekBar, RadioButton radioOff, RadioButton radioLow, RadioButton radioMedium, RadioButton radioHigh, RadioButton radioMax) {
        this.levels = levels;
        this.seekBar = seekBar;
        this.radioOff = radioOff;
        this.radioLow = radioLow;
        this.radioMedium = radioMedium;
        this.radioHigh = radioHigh;
        this.radioMax = radioMax;
    }

    @Override
    public void onClick(View v) {
        levels[0] = 2;
        levels[1] = 6;
        // Nothing in this listener re-enables the seek bar.
        seekBar.setEnabled(false);
        // Every button's state is set explicitly, so the result does not depend on which button
        // was checked before.
        radioOff.setChecked(false);
        radioLow.setChecked(false);
        radioMedium.setChecked(true);
        radioHigh.setChecked(false);
        radioMax.setChecked(false);
    }
}
