package unnamed;

import android.os.Bundle;
import android.os.Message;

import com.telraria.smarthome.accessApi.APIMasterClient;
import com.telraria.smarthome.ui.fragment.DeviceFragment;

/**
 * Fetches the device's shared clients and hands the server's answer (null when the request
 * failed) to the fragment's handler, what SHARED_CLIENTS_LIST.
 */
public class SharedClientsFetchThread extends Thread {
    public final DeviceFragment fragment;

    public SharedClientsFetchThread(DeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        JsonObject result = APIMasterClient.getSharedClientsList(fragment.deviceId);
        Message msg = Message.obtain();
        msg.what = DeviceFragment.SHARED_CLIENTS_LIST;
        Bundle data = new Bundle();
        data.putString("SHARED_CLIENTS_LIST", result == null ? null : result.toString());
        msg.setData(data);
        fragment.handler.sendMessage(msg);
    }
}
