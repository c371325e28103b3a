/*
 * Times a reachability check of the default management server. It stores the start time, the
 * result and the end time on the fragment, then sends message 2 to the fragment's handler so it
 * can read them.
 */
package unnamed;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.ui.fragment.HomeNetworkCheckFragment;

public class ManageServerAccessChecker implements Runnable {

    public final HomeNetworkCheckFragment fragment;

    public ManageServerAccessChecker(HomeNetworkCheckFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.startManageServerAccess = System.currentTimeMillis();
        fragment.isManageServerAccess    = AppContext.accessServerResult(AppConfig.config_defaultManageServerURI);
        fragment.endManageServerAccess   = System.currentTimeMillis();
        fragment.handler.sendEmptyMessage(2);
    }

}
