package unnamed;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.manager.DeviceListManager;

/**
 * Loads the stored devices on AppContext's pool. updateDeviceList releases every caller waiting
 * in DeviceListManager.getDeviceList(), AppContext.doConnect on the main thread among them.
 */
public class DeviceInitTask implements Runnable {

    public final AppContext app;

    public DeviceInitTask(AppContext app) {
        this.app = app;
    }

    @Override
    public void run() {
        // doConnect reads the client id through AppConfig, which needs its context first.
        AppConfig.getAppConfig(app);
        DeviceListManager.getInstance().updateDeviceList(null);
        Log.i("DeviceInitTask", "device list loaded");
    }
}
