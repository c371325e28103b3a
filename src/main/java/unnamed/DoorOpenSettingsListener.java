package unnamed;

import com.telraria.smarthome.ui.fragment.DeviceFragment;
import com.telraria.smarthome.ui.view.TimeSelectSettingDialog;

/**
 * The door-open window was confirmed: the alarm is switched on with the window (minutes from
 * midnight), the alarm-sound flag and the days.
 */
public class DoorOpenSettingsListener implements TimeSelectSettingDialog.OnPositiveButtonClickListener {
    public final DeviceFragment fragment;

    public DoorOpenSettingsListener(DeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPositiveButtonClick(int startTime, int endTime, String timeBucket, boolean isAlarming, byte days) {
        fragment.switch_doorOpen.setNextState(true);
        fragment.deviceSettings.settingDoorOpenAlarmingSwitch(true, startTime, endTime, timeBucket, isAlarming, days);
    }
}
