package unnamed;

import com.telraria.smarthome.ui.activity.SplashActivity;

/**
 * Checks the client status of every device, then marks the splash's state check complete and
 * sends message 1 (PREOARE_OK), which opens MainActivity once all four flags are set.
 */
public class ClientStatusThread extends Thread {

    public final SplashActivity activity;

    public ClientStatusThread(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        super.run();
        activity.getClientStatus();
        activity.stateCheckComplete = true;
        activity.mHandler.sendEmptyMessage(SplashActivity.PREOARE_OK);
    }
}
