/*
 * Handles the positive button of the monitor time dialog by moving the fragment's monitor switch
 * to on and opening monitor mode for the given device.
 */
package unnamed;

import com.telraria.smarthome.ui.fragment.DeviceFragment;
import com.telraria.smarthome.ui.view.MonitorTimeSelectSettingDialog;

public class MonitorModePositiveListener implements MonitorTimeSelectSettingDialog.OnPositiveButtonClickListener {
    public final DeviceFragment fragment;

    public MonitorModePositiveListener(DeviceFragment deviceFragment) {
        this.fragment = deviceFragment;
    }

    @Override
    public void onPositiveButtonClick(int selectedH, int selectedM, String devId, boolean ifDefault, byte mode) {
        this.fragment.switch_monitorMode.setNextState(true);
        // The selected hour, minute and ifDefault flag are not used; only devId and mode reach
        // deviceSettings.
        this.fragment.deviceSettings.settingMonitorModeOpen(devId, mode);
    }
}
