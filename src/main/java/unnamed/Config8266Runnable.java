/*
 * Sends the phone's Wi-Fi settings to a device in configuration mode over UDP and waits for it to
 * answer. It retries once a second for up to a minute, or until the fragment cancels. The sender
 * address of the first answer is stored on the fragment and announced through its handler. On
 * timeout, cancel or error, nothing is sent to the handler.
 */
package unnamed;

import android.util.Log;

import com.realtek.simpleconfiglib.SCLibrary;
import com.telraria.smarthome.ui.fragment.ConfigConnectFragment;

import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * ESP8266 smart-config: hands the home Wi-Fi settings to the device (at the configuration target,
 * port 18266) and waits for the device's answer on UDP 18266; the answer's source address becomes
 * myIP_8266 and message 263 (GET_IP_8266_SUCCESS) is sent.
 */
public class Config8266Runnable implements Runnable {
    public static final int PORT_8266 = 18266;

    public final ConfigConnectFragment fragment;

    public Config8266Runnable(ConfigConnectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        DatagramSocket socket = null;
        try {
            JSONObject cfg = new JSONObject();
            cfg.put("ssid", fragment.mTvSSID.getText().toString());
            cfg.put("bssid", fragment.comparedBSSID);
            cfg.put("password", fragment.mEtPassword.getText().toString());
            byte[] data = ("esptouch:" + cfg.toString()).getBytes("utf-8");
            // The socket is created unbound so that reuse can be set before bind. It then receives
            // on the same port it sends to.
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new java.net.InetSocketAddress(PORT_8266));
            socket.setSoTimeout(1000);
            InetAddress target = InetAddress.getByName(SCLibrary.DeviceHost);
            byte[] buf = new byte[128];
            // Each round sends again and waits at most 1000 ms, so 60 rounds give about a minute.
            // bCancelConfig is read before every round.
            for (int i = 0; i < 60 && !fragment.bCancelConfig; i++) {
                socket.send(new DatagramPacket(data, data.length, target, PORT_8266));
                DatagramPacket answer = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(answer);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                fragment.myIP_8266 = answer.getAddress().getHostAddress();
                Log.d("ConfigConnectFragment", "[CFG]8266 ip: " + fragment.myIP_8266);
                fragment.handler.sendEmptyMessage(ConfigConnectFragment.GET_IP_8266_SUCCESS);
                return;
            }
        } catch (Exception e) {
            Log.d("ConfigConnectFragment", "[CFG]8266 config error: " + e);
        } finally {
            if (socket != null) {
                // Runs on every exit, including the early return after an answer.
                socket.close();
            }
        }
    }
}
