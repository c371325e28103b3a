/*
 * Resolves the manage server's host, pings it, and stores the start time, result and end time on
 * the fragment, then posts message 1 to the fragment's handler.
 */
package unnamed;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.ui.fragment.HomeNetworkCheckFragment;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ManageServerPingTask implements Runnable {
    public final HomeNetworkCheckFragment fragment;

    public ManageServerPingTask(HomeNetworkCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {

            fragment.startManageServer = System.currentTimeMillis();
            // Only the text before the first ':' is used as the host, so "host:8080" resolves
            // "host" to its IP string before pinging.
            fragment.isManageServerActive = AppContext.pingServerResult(InetAddress.getByName(AppConfig.config_defaultManageServerURI.split(":")[0]).getHostAddress());
            fragment.endManageServer = System.currentTimeMillis();
        } catch(UnknownHostException e) {
            e.printStackTrace();
        }

        // Posted even after UnknownHostException; then only the start time is new, and the active
        // flag and end time keep their earlier values.
        fragment.handler.sendEmptyMessage(1);
    }
}
