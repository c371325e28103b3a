/*
 * Passes the message straight to handleMessage instead of queueing it. The status change therefore
 * runs at once on whatever thread runs this runnable, not on the handler's looper.
 */
package unnamed;

import android.os.Message;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.fragment.ConfigSoftAPFragment;

/**
 * ConfigSoftAPFragment's ConfigConnectResultRunnable: shows "connected to the relay server"
 * through the handler at once (CHANGE_CONFIG_STATUS).
 */
public class ServerTransferUiRunnable implements Runnable {
    public final ConfigSoftAPFragment fragment;

    public ServerTransferUiRunnable(ConfigSoftAPFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Message msg = Message.obtain();
        msg.what = ConfigSoftAPFragment.CHANGE_CONFIG_STATUS;
        msg.obj = fragment.getString(R.string.config_connect_relay_server_success);
        // A direct call skips the message queue, so this must run on the main thread for the view
        // change to be allowed.
        fragment.handler.handleMessage(msg);
    }
}
