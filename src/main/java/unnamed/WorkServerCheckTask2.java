package unnamed;

import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.ui.fragment.NetworkCheckFragment;

/**
 * The device network check's work-server row: pings the device's work server and times it.
 * Sends 2.
 */
public class WorkServerCheckTask2 implements Runnable {
    public final NetworkCheckFragment fragment;

    public WorkServerCheckTask2(NetworkCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.startWorkServer = System.currentTimeMillis();
        fragment.isWorkServerActive = AppContext.pingServerResult(fragment.device.getWorkServer());
        fragment.endWorkServer = System.currentTimeMillis();
        fragment.handler.sendEmptyMessage(2);
    }
}
