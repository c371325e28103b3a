package unnamed;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.ui.fragment.NetworkCheckFragment;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The device network check's manage-server row: pings the manage server's host and times it.
 * Sends 1.
 */
public class ManageServerCheckTask implements Runnable {
    public final NetworkCheckFragment fragment;

    public ManageServerCheckTask(NetworkCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            fragment.startManageServer = System.currentTimeMillis();
            // the setting may carry a port ("host:port"); ping takes the host
            fragment.isManageServerActive = AppContext.pingServerResult(
                    InetAddress.getByName(AppConfig.config_defaultManageServerURI.split(":")[0]).getHostAddress());
            fragment.endManageServer = System.currentTimeMillis();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            fragment.isManageServerActive = false;
        }
        fragment.handler.sendEmptyMessage(1);
    }
}
