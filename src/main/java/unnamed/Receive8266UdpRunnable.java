/*
 * Polls the fragment's UDP socket up to 300 times, about 100 ms apart, for the device's JSON
 * reply. It shares bCancelConfig, socket and hasReceivedUDP with the fragment and with
 * SendUdpRunnable, so setting hasReceivedUDP here also ends that sender's loop. Battery, signal
 * and version are copied into the fragment from any JSON reply before its result is checked.
 */
package unnamed;

import android.util.Log;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.fragment.ConfigConnectFragment;

import java.io.IOException;
import java.net.DatagramPacket;

/**
 * Receives the ESP8266 device's JSON acknowledgement on the fragment's socket: "ok" sends
 * SET_DEVICE_BROKER_SUCCESS, no acknowledgement after all attempts sends SET_DEVICE_BROKER_ERROR.
 */
public class Receive8266UdpRunnable implements Runnable {
    public final ConfigConnectFragment fragment;

    public Receive8266UdpRunnable(ConfigConnectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        byte[] inBuf = new byte[128];
        DatagramPacket inPack = new DatagramPacket(inBuf, inBuf.length);
        // The sleeps alone make the 300 passes last at least 30 seconds, and cancellation is seen
        // only at the start of a pass.
        for (int i = 0; i < 300; i++) {
            if (fragment.bCancelConfig) {
                Log.d("ConfigConnectFragment", "[CFG]cancel receive 8266 udp data");
                return;
            }
            try {
                if (fragment.socket != null) {
                    // inPack is reused on every pass, so after a skipped or failed receive it
                    // still holds the previous datagram's bytes and length.
                    fragment.socket.receive(inPack);
                }
            } catch (IOException e) {
                Log.d("ConfigConnectFragment", "receive, " + e.toString());
            }
            // Before any datagram has arrived, the packet spans all 128 zero bytes, so the first
            // character is not '{' and the parse is skipped.
            String received = new String(inPack.getData(), inPack.getOffset(), inPack.getLength());
            if (received.length() != 0 && received.charAt(0) == '{') {
                try {
                    JsonObject json = new JsonObject(received);
                    // -10 stands for a missing battery_cap and 0 for a missing wifi_rssi.
                    fragment.battery = json.optInt("battery_cap", -10);
                    fragment.wifiSignal = json.optInt("wifi_rssi", 0);
                    fragment.version = json.optString("version");
                    // These fields are stored even when result is not "ok"; in that case the loop
                    // keeps polling.
                    if ("ok".equals(json.get("result").toString())) {
                        fragment.hasReceivedUDP = true;
                        fragment.handler.sendEmptyMessage(ConfigConnectFragment.SET_DEVICE_BROKER_SUCCESS);
                        return;
                    }
                } catch (JsonException e) {
                    e.printStackTrace();
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // This is reached only after all 300 passes end without an "ok", so the shared static step
        // counter and step log move on before the error is sent.
        ConfigConnectFragment.stepNum++;
        ConfigConnectFragment.stepInfo.append("\n" + ConfigConnectFragment.stepNum
                + fragment.getString(R.string.stepInfoFailed8));
        fragment.handler.sendEmptyMessage(ConfigConnectFragment.SET_DEVICE_BROKER_ERROR);
    }
}
