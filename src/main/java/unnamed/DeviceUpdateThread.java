package unnamed;

import com.telraria.smarthome.ui.activity.SplashActivity;

/**
 * Checks the firmware updates of the devices off the UI thread (SplashActivity.checkDeviceUpdate).
 */
public class DeviceUpdateThread extends Thread {

    public final SplashActivity activity;

    public DeviceUpdateThread(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        super.run();
        activity.checkDeviceUpdate();
    }
}
