/*
 * Click listener that ignores the clicked view and calls getSelectBatteryDialog on the
 * DeviceFragment it holds.
 */
package unnamed;

import android.view.View;

import com.telraria.smarthome.ui.fragment.DeviceFragment;

public class ChooseBatteryClickListener implements View.OnClickListener {
    public final DeviceFragment fragment;

    public ChooseBatteryClickListener(DeviceFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        this.fragment.getSelectBatteryDialog();
    }
}
