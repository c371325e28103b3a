package unnamed;

import com.telraria.smarthome.ui.fragment.ConfigConnectFragment;

/**
 * ConfigConnectFragment's StopConfigThread: waits, then sends SET_BUTTON_CLICKABLE.
 */
public class StopConfigThread2 extends Thread {
    public final ConfigConnectFragment fragment;

    public StopConfigThread2(ConfigConnectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        super.run();
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        fragment.handler.sendEmptyMessage(ConfigConnectFragment.SET_BUTTON_CLICKABLE);
    }
}
