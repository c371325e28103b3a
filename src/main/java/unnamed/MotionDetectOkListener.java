package unnamed;

import android.content.DialogInterface;
import android.os.Message;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.ui.fragment.DeviceFragment;

/**
 * Applies the chosen dwell time through the fragment's handler (SET_MOTION_DETECT_TIME). A custom
 * value (index 4) is first kept as the device's temporary value, which the setting sends.
 */
public class MotionDetectOkListener implements DialogInterface.OnClickListener {
    public final DeviceFragment fragment;
    public final int[] values;

    public MotionDetectOkListener(DeviceFragment fragment, int[] values) {
        this.fragment = fragment;
        this.values = values;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // values[1] stays 0 until the bar moves; the stored temporary value is kept then.
        if (values[0] == 4 && values[1] >= 10) {
            AppConfig.getAppConfig(fragment.mContext).setMotionDetectTimeTempValue(fragment.deviceId, values[1]);
        }
        Message msg = Message.obtain();
        msg.what = DeviceFragment.SET_MOTION_DETECT_TIME;
        msg.arg1 = values[0];
        fragment.handler.sendMessage(msg);
    }
}
