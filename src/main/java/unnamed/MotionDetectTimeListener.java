/*
 * Handles confirmation of the motion-detection time dialog by switching motion detection on and
 * sending the chosen start and end times, label and weekday bits to the device settings.
 */
package unnamed;

import com.telraria.smarthome.ui.fragment.DeviceFragment;
import com.telraria.smarthome.ui.view.TimeSelectSettingDialog;

public class MotionDetectTimeListener implements TimeSelectSettingDialog.OnPositiveButtonClickListener{
    public final DeviceFragment fragment;

    public MotionDetectTimeListener(DeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPositiveButtonClick(final int startTimeData, final int endTimeData, final String timeText, final boolean allDay, final byte dayCheckedBits) {

        fragment.switch_motionDetect.setNextState(true);
        // allDay is not passed on; the day selection travels only as dayCheckedBits.
        fragment.deviceSettings.settingMotionDetectSwitch(true, startTimeData, endTimeData, timeText, dayCheckedBits);
    }
}
