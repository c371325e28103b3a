/*
 * On a connection timeout, adds a numbered failure step to the fragment's static step log, clears
 * its static hint text, and posts a broker-error message to the handler held by the fragment's
 * SCLib.
 */
package unnamed;

import android.os.Message;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppMonitor;
import com.telraria.smarthome.ui.fragment.ConfigConnectFragment;

/**
 * Implement listener for config connect timeout
 */
public class ConfigConnectTimeoutListener implements AppMonitor.OnTimeOutListener {

    public final ConfigConnectFragment fragment;

    public ConfigConnectTimeoutListener(ConfigConnectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTimeOut() {
        // The step counter is static, so numbering continues across fragment instances.
        ConfigConnectFragment.stepNum = ConfigConnectFragment.stepNum + 1;
        ConfigConnectFragment.stepInfo.append("\n").append(ConfigConnectFragment.stepNum)
                .append(fragment.getString(R.string.stepInfoFailed8));
        // Deleting from 0 to the current length empties the hint builder in place.
        ConfigConnectFragment.hint.delete(0, ConfigConnectFragment.hint.length());
        Message msg = fragment.SCLib.TreadMsgHandler.obtainMessage(ConfigConnectFragment.SET_DEVICE_BROKER_ERROR);
        fragment.SCLib.TreadMsgHandler.sendMessage(msg);
    }
}
