/*
 * Handles clicks on the door-open alarm and motion detection switches of a DeviceFragment. For
 * each switch it reads from AppConfig, for the fragment's deviceId, whether the feature is on. If
 * it is on, it shows a settings dialog built from the stored values; if not, it asks the fragment
 * to turn the feature on. Clicks on other view ids do nothing.
 */
package unnamed;

import android.view.View;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.ui.fragment.DeviceFragment;

public class DeviceClickListener implements View.OnClickListener {
    public final DeviceFragment fragment;

    public DeviceClickListener(DeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.switch_door_open_alarming) {
            // A stored true means the alarm is already on, so the dialog gets the saved time,
            // sound flag and repeat byte.
            if (AppConfig.getAppConfig(fragment.mContext).getDoorOpenAlarming(fragment.deviceId)) {
                boolean isOpenSound = AppConfig.getAppConfig(fragment.mContext).getDoorOpenAlarmingSound(fragment.deviceId);
                byte date = AppConfig.getAppConfig(fragment.mContext).getDoorOpenAlarmingRepteatDate(fragment.deviceId);
                String time = AppConfig.getAppConfig(fragment.mContext).getDoorOpenAlarmingTime(fragment.deviceId);
                fragment.getDoorOpenSettingsDialog(time, isOpenSound, date).show();
            } else {
                fragment.openDoorOpenAlarming();
            }
        } else if (id == R.id.switch_motion_detect) {
            // Same pattern as the door alarm, but the motion dialog takes only the time and the
            // repeat byte.
            if (AppConfig.getAppConfig(fragment.mContext).getMotionDetect(fragment.deviceId)) {
                byte date = AppConfig.getAppConfig(fragment.mContext).getMotionDetectRepeatDate(fragment.deviceId);
                String time = AppConfig.getAppConfig(fragment.mContext).getMotionDetectSetTime(fragment.deviceId);
                fragment.getMotionDetectSettingsDialog(time, date).show();
            } else {
                fragment.openMotionDetect();
            }
        }
    }
}
