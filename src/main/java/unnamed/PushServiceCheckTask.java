package unnamed;

import com.telraria.smarthome.ui.fragment.NetworkCheckFragment;

/**
 * The device network check's push row: can the device's MQTT broker (its work server) be reached,
 * and how long did it take. Sends 4.
 */
public class PushServiceCheckTask implements Runnable {
    public final NetworkCheckFragment fragment;

    public PushServiceCheckTask(NetworkCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.startPush = System.currentTimeMillis();
        fragment.isPushServerActive = PushCheckListener.checkBroker(fragment.mContext, fragment.device.getWorkServer());
        fragment.endPush = System.currentTimeMillis();
        fragment.handler.sendEmptyMessage(4);
    }
}
