/*
 * Dispatches on the clicked view's id. For the four feature switches, the setting stored in
 * AppConfig decides what happens: a feature that is on is switched off at once, and one that is
 * off goes through the fragment's own setup path. For the two cloud switches, the listener only
 * computes the requested state, shows a wait dialog and sends the request; it changes no switch
 * itself.
 */
package unnamed;

import android.view.View;

import com.telraria.smarthome.R;
import com.telraria.smarthome.accessApi.APICloudStorage;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.ui.fragment.DeviceFragment;

/**
 * The switch icons of the device screen. Door-open, motion, monitor and regular monitor: on turns
 * the feature off at once; off opens its dialog first (regular monitor: the time dialog). The
 * cloud switches ask the server for the new state (bit 1 pictures, bit 2 videos; videos need
 * pictures): the picture switch through setPicCloudStorageResult, the video switch through
 * setVideoCloudStorageResult.
 */
public class SwitchIconClickListener implements View.OnClickListener {
    public final DeviceFragment fragment;

    public SwitchIconClickListener(DeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        AppConfig config = AppConfig.getAppConfig(fragment.mContext);
        String deviceId = fragment.deviceId;
        int id = view.getId();
        if (id == R.id.switch_door_open_alarming) {
            // The stored config value, not the switch view, decides whether this click turns the
            // feature off or opens its setup.
            if (config.getDoorOpenAlarming(deviceId)) {
                // The switch is set to off before the setting is sent, so the view changes without
                // waiting for any reply.
                fragment.switch_doorOpen.setNextState(false);
                fragment.deviceSettings.settingDoorOpenAlarmingSwitch(false, 0, 0, "", false, (byte) 0);
            } else {
                fragment.openDoorOpenAlarming();
            }
        } else if (id == R.id.switch_motion_detect) {
            if (config.getMotionDetect(deviceId)) {
                fragment.switch_motionDetect.setNextState(false);
                fragment.deviceSettings.settingMotionDetectSwitch(false, 0, 0, "", (byte) 0);
            } else {
                fragment.openMotionDetect();
            }
        } else if (id == R.id.switch_monitor_mode) {
            if (config.getMonitorMode(deviceId)) {
                fragment.switch_monitorMode.setNextState(false);
                fragment.deviceSettings.settingMonitorMode(false);
            } else {
                fragment.openMonitorMode();
            }
        } else if (id == R.id.switch_regular_monitor) {
            if (config.getRegularMonitor(deviceId)) {
                fragment.switch_regularMonitor.setNextState(false);
                fragment.deviceSettings.settingRegularMonitor(false);
            } else {
                // The dialog opens with the stored time and repeat days already filled in.
                fragment.getRegularMonitorTimeSelectDialog(config.getRegularMonitorTime(deviceId),
                        config.getRegularMonitorTimeRepeatDate(deviceId)).show();
            }
        } else if (id == R.id.switch_pic_cloud_storage) {
            boolean pic = fragment.switch_picCloudStorage.getSwitchState();
            boolean video = fragment.switch_videoCloudStorage.getSwitchState();
            // With pictures on the request is 0, because videos cannot stay on without pictures.
            // With pictures off and videos on it is 3 (both on), and with both off it is 1
            // (pictures only).
            int state = pic ? 0 : (video ? 3 : 1);
            fragment.showWait4aWhileDialog1();
            // No switch is changed here; any update to the switches is left to the result listener
            // passed last.
            APICloudStorage.setCloudStorageState(deviceId, state, fragment.setPicCloudStorageResult);
        } else if (id == R.id.switch_video_cloud_storage) {
            boolean pic = fragment.switch_picCloudStorage.getSwitchState();
            boolean video = fragment.switch_videoCloudStorage.getSwitchState();
            // With videos on, the request is 1 when pictures are on and 0 when they are off. With
            // videos off it is 3, which turns pictures on too, because videos need them.
            int state = video ? (pic ? 1 : 0) : 3;
            fragment.showWait4aWhileDialog1();
            APICloudStorage.setCloudStorageState(deviceId, state, fragment.setVideoCloudStorageResult);
        }
    }
}
