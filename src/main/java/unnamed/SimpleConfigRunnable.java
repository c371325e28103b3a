/*
 * Meant to be posted to a thread or handler as a Runnable; it writes the fragment's public fields
 * directly, with no locking, and then calls StartConfig on whichever thread runs it.
 */
package unnamed;

import com.telraria.smarthome.ui.fragment.ConfigConnectFragment;

/**
 * ConfigConnectFragment's ServerConfigResetTask: clears the work-server answer, then runs StartConfig.
 */
public class SimpleConfigRunnable implements Runnable {
    public final ConfigConnectFragment fragment;

    public SimpleConfigRunnable(ConfigConnectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.work_server_ip = null;
        fragment.error_code = 0;
        fragment.error_message = "";
        // All four fields are reset before StartConfig is called, so StartConfig always sees the
        // cleared values and never the previous attempt's answer.
        fragment.startGetServerAddress = false;
        fragment.StartConfig();
    }
}
