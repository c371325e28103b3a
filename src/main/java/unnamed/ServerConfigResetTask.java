/*
 * Clears the fragment's server address, error fields and fetch flag, then calls StartConfig so
 * configuration starts again from that cleared state.
 */
package unnamed;

import com.telraria.smarthome.ui.fragment.ConfigStep3Fragment;

public class ServerConfigResetTask implements Runnable {

    public final ConfigStep3Fragment fragment;

    public ServerConfigResetTask(ConfigStep3Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.work_server_ip = null;
        fragment.error_code = 0;
        fragment.error_message = "";
        fragment.startGetServerAddress = false;
        fragment.StartConfig();
    }
}
