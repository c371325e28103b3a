/*
 * Waits for a JSON reply on the fragment's UDP socket and makes up to 300 attempts, sleeping 100
 * ms after each. Before each attempt it stops if fragment.bCancelConfig is set. A reply that
 * starts with '{' is parsed into the fragment's battery, wifiSignal and version fields. A "result"
 * of "ok" sets hasReceivedUDP and sends SET_DEVICE_BROKER_SUCCESS. When all attempts run out it
 * records a failure step and sends SET_DEVICE_BROKER_ERROR. Every exit path first removes the
 * receiveUDPTimeout callbacks.
 */
package unnamed;

import android.os.Message;

import com.telraria.smarthome.R;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.fragment.ConfigConnectFragment;

import java.io.IOException;
import java.net.DatagramPacket;

public class UdpReceiveTask implements Runnable {
    public final ConfigConnectFragment fragment;

    public UdpReceiveTask(ConfigConnectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.bCancelConfig) {
            fragment.receiveUDPTimeout.removeCallbacks();
            Log.d("ConfigConnectFragment", "[CFG]cancel receive udp data thread");
            return;
        }
        int i = 0;
        byte[] inBuf = new byte[128];
        // The same packet and 128-byte buffer are reused for every attempt, so a reply longer than
        // 128 bytes is cut short.
        DatagramPacket inPack = new DatagramPacket(inBuf, inBuf.length);
        while (i < 300) {
            if (fragment.bCancelConfig) {
                fragment.receiveUDPTimeout.removeCallbacks();
                Log.d("ConfigConnectFragment", "[CFG]cancel receive udp data");
                return;
            }
            String result = null;
            try {
                // If the socket is null or receive throws, the packet keeps its earlier contents.
                // Those are decoded again, and on the first attempt they are 128 zero bytes, which
                // fail the '{' test.
                if (fragment.socket != null) {
                    fragment.socket.receive(inPack);
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                Log.d("ConfigConnectFragment", "receive, " + e1.toString());
            }
            // Decoded with the platform default charset.
            String recevStr = new String(inPack.getData(), inPack.getOffset(), inPack.getLength());
            Log.d("ConfigConnectFragment", "[CFG]Received:" + recevStr);

            if (recevStr.length() != 0 && recevStr.charAt(0) == '{') {
                try {
                    JsonObject jsonObj = new JsonObject(recevStr);
                    // result is set before the other fields are read, so a parse error on a later
                    // field still leaves result set and an "ok" still counts.
                    result = jsonObj.get("result").toString();
                    fragment.battery = jsonObj.get("battery_cap", -10);
                    fragment.wifiSignal = jsonObj.get("wifi_rssi", 0);
                    fragment.version = jsonObj.getString("version");
                } catch (JsonException e) {
                    e.printStackTrace();
                }

                // On "ok" the fragment is marked as having received the ack, SET_DEVICE_BROKER_SUCCESS is sent,
                // and the timeout is cancelled.
                if (result != null && result.equals("ok")) {
                    fragment.hasReceivedUDP = true;
                    Message msg = fragment.SCLib.TreadMsgHandler.obtainMessage(ConfigConnectFragment.SET_DEVICE_BROKER_SUCCESS);
                    fragment.SCLib.TreadMsgHandler.sendMessage(msg);
                    fragment.receiveUDPTimeout.removeCallbacks();
                    return;
                }
            } else {
                Log.d("ConfigConnectFragment", "data received is not right ack");
            }

            try {
                // Besides pacing the attempts, this adds at least 30 seconds of waiting over 300
                // attempts, on top of any time spent blocked in receive.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            i++;
        }

        // All attempts failed: a failure step is appended, the hint is cleared, and
        // SET_DEVICE_BROKER_ERROR is sent.
        ConfigConnectFragment.stepNum++;
        ConfigConnectFragment.stepInfo.append("\n" + ConfigConnectFragment.stepNum
                + fragment.getString(R.string.stepInfoFailed8));
        ConfigConnectFragment.hint.delete(0, ConfigConnectFragment.hint.length());

        fragment.receiveUDPTimeout.removeCallbacks();
        Message msg = fragment.SCLib.TreadMsgHandler.obtainMessage(ConfigConnectFragment.SET_DEVICE_BROKER_ERROR);
        fragment.SCLib.TreadMsgHandler.sendMessage(msg);
    }
}
