/*
 * Handles a timeout during SoftAP device configuration. It records a failed step in the shared
 * static progress text, clears the hint, and flags the battery-reply timeout. It then posts
 * SET_DEVICE_BROKER_ERROR to SCLib's TreadMsgHandler.
 */
package unnamed;

import android.os.Message;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppMonitor;
import com.telraria.smarthome.ui.fragment.ConfigSoftAPFragment;

public class SoftApTimeoutListener implements AppMonitor.OnTimeOutListener {

    public final ConfigSoftAPFragment fragment;

    public SoftApTimeoutListener(ConfigSoftAPFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTimeOut() {
        // The static text is only touched while the fragment is attached, since Fragment.getString
        // needs an attached context.
        if (fragment.isAdded()) {
            // The counter is raised first, so with stepNum 3 the appended line reads a newline, 4,
            // then the failed-step text.
            ConfigSoftAPFragment.stepNum++;
            ConfigSoftAPFragment.stepInfo.append(StringHelper.newBuilder("\n").append(ConfigSoftAPFragment.stepNum).append(fragment.getString(R.string.stepInfoFailed8)).toString());
            // hint is emptied from index 0 to its full length.
            ConfigSoftAPFragment.hint.delete(0, ConfigSoftAPFragment.hint.length());
        }
        // The timeout flag and SET_DEVICE_BROKER_ERROR are sent even when the fragment is detached.
        fragment.receiveDeviceBatteryTimeOut = true;
        Message msg = fragment.SCLib.TreadMsgHandler.obtainMessage(ConfigSoftAPFragment.SET_DEVICE_BROKER_ERROR);
        fragment.SCLib.TreadMsgHandler.sendMessage(msg);
    }
}
