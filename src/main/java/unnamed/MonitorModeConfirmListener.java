package unnamed;

import android.content.DialogInterface;

import com.telraria.smarthome.ui.fragment.DeviceFragment;

/** The user accepted the power-save note: monitor mode is switched on and sent to the device. */
public class MonitorModeConfirmListener implements DialogInterface.OnClickListener {
    public final DeviceFragment fragment;

    public MonitorModeConfirmListener(DeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.switch_monitorMode.setNextState(true);
        fragment.deviceSettings.settingMonitorMode(true);
    }
}
