/*
 * Handles a timeout during device connection setup by advancing the fragment's shared static step
 * counter. When the count reaches 6 or 8, it appends a numbered failure line to the step log and
 * clears the hint text. If the fragment's socket is not initialised yet, it only sets the timeout
 * flag. Otherwise it stops the server transfer and jumps to the failure screen.
 */
package unnamed;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppMonitor;
import com.telraria.smarthome.ui.fragment.ConfigConnectFragment;

public class ConfigTimeOutListener implements AppMonitor.OnTimeOutListener {
    public final ConfigConnectFragment fragment;

    public ConfigTimeOutListener(ConfigConnectFragment configConnectFragment) {
        this.fragment = configConnectFragment;
    }

    public void onTimeOut() {
        ConfigConnectFragment.stepNum++;
        int st = ConfigConnectFragment.stepNum;
        if (st == 6) {
            ConfigConnectFragment.stepInfo.append(new StringBuilder("\n").append(ConfigConnectFragment.stepNum).append(fragment.getString(R.string.stepInfoFailed6)).toString());
            ConfigConnectFragment.hint.delete(0, ConfigConnectFragment.hint.length());
        } else if (st == 8) {
            ConfigConnectFragment.stepInfo.append(new StringBuilder("\n").append(ConfigConnectFragment.stepNum).append(fragment.getString(R.string.stepInfoFailed8)).toString());
            ConfigConnectFragment.hint.delete(0, ConfigConnectFragment.hint.length());
        }
        if (!fragment.isSocketInit) {
            fragment.isTimeOut = true;
            return;
        }
        fragment.stopServerTransfer();
        fragment.jumpToConfigFailed();
    }
}
