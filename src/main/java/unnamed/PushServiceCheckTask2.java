package unnamed;

import com.telraria.smarthome.ui.fragment.HomeNetworkCheckFragment;

/**
 * The home network check's push row: can the MQTT broker (HomeNetworkCheckFragment.workServer)
 * be reached, and how long did it take. Sends 4. The fragment's onDestroy removes the connection
 * again when no device uses that broker.
 */
public class PushServiceCheckTask2 implements Runnable {
    public final HomeNetworkCheckFragment fragment;

    public PushServiceCheckTask2(HomeNetworkCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.startPush = System.currentTimeMillis();
        fragment.isPushServerActive = PushCheckListener.checkBroker(fragment.mContext, HomeNetworkCheckFragment.workServer);
        fragment.endPush = System.currentTimeMillis();
        fragment.handler.sendEmptyMessage(4);
    }
}
