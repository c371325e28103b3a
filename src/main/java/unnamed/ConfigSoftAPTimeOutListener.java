/*
 * Handles a monitor timeout in the configuration fragment by advancing its shared step counter,
 * logging a failure line at steps 6 and 8, then either flagging the timeout or ending the
 * transfer.
 */
package unnamed;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppMonitor;
import com.telraria.smarthome.ui.fragment.ConfigSoftAPFragment;

public class ConfigSoftAPTimeOutListener implements AppMonitor.OnTimeOutListener {

    public final ConfigSoftAPFragment fragment;


    public ConfigSoftAPTimeOutListener(ConfigSoftAPFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTimeOut() {
        if (fragment.isAdded()) {
            // The counter is static and advances only while the fragment is attached, e.g. 5
            // becomes 6 and appends a newline, 6 and the step-6 failure text.
            ConfigSoftAPFragment.stepNum++;
            if (ConfigSoftAPFragment.stepNum == 6) {
                ConfigSoftAPFragment.stepInfo.append("\n" + "" + ConfigSoftAPFragment.stepNum + fragment.getString(R.string.stepInfoFailed6));
                ConfigSoftAPFragment.hint.delete(0, ConfigSoftAPFragment.hint.length());
            } else if (ConfigSoftAPFragment.stepNum == 8) {
                ConfigSoftAPFragment.stepInfo.append("\n" + "" + ConfigSoftAPFragment.stepNum + fragment.getString(R.string.stepInfoFailed8));
                ConfigSoftAPFragment.hint.delete(0, ConfigSoftAPFragment.hint.length());
            }
        }

        // Runs even when detached; without an initialised socket, only isTimeOut is set.
        if (!fragment.isSocketInit) {
            fragment.isTimeOut = true;
        } else {
            fragment.stopServerTransfer();
            fragment.jumpToConfigFailed();
        }
    }
}
