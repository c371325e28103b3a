/*
 * Checks whether the default management server's time tick is active, storing the result and the
 * start and end milliseconds on the fragment. It then sends message 3, after the fields are
 * written, so the handler can read them.
 */
package unnamed;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.ui.fragment.NetworkCheckFragment;

public class ServerTimeCheckTask implements Runnable {

    public final NetworkCheckFragment fragment;

    public ServerTimeCheckTask(NetworkCheckFragment networkCheckFragment){
        fragment = networkCheckFragment;
    }

    @Override
    public void run() {
        fragment.startTime = System.currentTimeMillis();
        fragment.isTimerServerActive = AppContext.isManageServerTimeTickActive(AppConfig.config_defaultManageServerURI);
        fragment.endTime = System.currentTimeMillis();
        fragment.handler.sendEmptyMessage(3);
    }
}
