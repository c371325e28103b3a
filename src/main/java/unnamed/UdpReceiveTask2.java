/*
 * Waits for the device's UDP acknowledgement during configuration. Up to 300 times it reads one
 * datagram from the fragment's socket, logs it to the feedback text and parses it as JSON. A reply
 * whose result is ok sets hasReceivedUDP and sends SET_DEVICE_BROKER_SUCCESS; bCancelConfig stops
 * the wait, and running out of attempts records a failed step. Every exit removes the
 * receiveUDPTimeout callbacks.
 */
package unnamed;

import android.os.Message;

import com.telraria.smarthome.R;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.fragment.ConfigStep3Fragment;

import java.io.IOException;
import java.net.DatagramPacket;

public class UdpReceiveTask2 implements Runnable {

    public final ConfigStep3Fragment fragment;

    public UdpReceiveTask2(ConfigStep3Fragment configStep3Fragment) {
        fragment = configStep3Fragment;
    }

    @Override
    public void run() {
        // Cancellation is checked once before any buffer is made and again at the start of each
        // attempt.
        if (fragment.bCancelConfig) {
            fragment.receiveUDPTimeout.removeCallbacks();
            Log.d("ConfigStep3Fragment", "[CFG]cancel receive udp data thread");
            fragment.feedback_msg.append("\r\n[" + fragment.timeNow()
                    + "] " + "[CFG]cancel receive udp data thread");
            return;
        }
        // One 128-byte packet is reused across attempts, so a longer datagram is cut down to 128
        // bytes.
        byte[] buffer = new byte[128];
        DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
        for (int i = 0; i < 300; i++) {
            if (fragment.bCancelConfig) {
                fragment.receiveUDPTimeout.removeCallbacks();
                Log.d("ConfigStep3Fragment", "[CFG]cancel receive udp data");
                fragment.feedback_msg.append("\r\n[" + fragment.timeNow()
                        + "] " + "[CFG]cancel receive udp data");
                return;
            }
            try {
                if (fragment.socket != null) {
                    // a received packet shrinks the length, so restore the full buffer size
                    dp.setLength(buffer.length);
                    fragment.socket.receive(dp);
                }
            } catch (IOException e) {
                // A failed receive is logged and the loop goes on; the attempt still counts toward
                // the 300.
                e.printStackTrace();
                Log.d("ConfigStep3Fragment", "receive, " + e.toString());
                fragment.feedback_msg.append("\r\n[" + fragment.timeNow() + "] "
                        + "receive, " + e.toString());
            }
            // The bytes are decoded with the platform default charset, using only the length
            // actually received.
            String pp = new String(dp.getData(), dp.getOffset(), dp.getLength());
            Log.d("ConfigStep3Fragment", "[CFG]Received:" + pp);
            fragment.feedback_msg.append("\r\n[" + fragment.timeNow()
                    + "] " + "[CFG]Received:" + pp);
            // Only text starting with '{' is treated as JSON; anything else, including an empty
            // read, is logged as a wrong acknowledgement.
            if (pp.length() != 0 && pp.charAt(0) == '{') {
                JsonObject recvJsonComm = null;
                String result = null;
                try {
                    recvJsonComm = new JsonObject(pp);
                    result = recvJsonComm.get("result").toString();
                    // These fields are set from any parsed reply, even one whose result is not ok.
                    // A missing battery_cap gives -10, and a missing wifi_rssi gives 0.
                    fragment.battery = recvJsonComm.optInt("battery_cap", -10);
                    fragment.wifiSignal = recvJsonComm.optInt("wifi_rssi", 0);
                    fragment.version = recvJsonComm.optString("version");
                } catch (JsonException e) {
                    e.printStackTrace();
                }
                if (result != null && result.equals("ok")) {
                    fragment.hasReceivedUDP = true;
                    Message msgToMainThreadOK = fragment.SCLib.TreadMsgHandler
                            .obtainMessage(ConfigStep3Fragment.SET_DEVICE_BROKER_SUCCESS);
                    fragment.SCLib.TreadMsgHandler.sendMessage(msgToMainThreadOK);
                    fragment.receiveUDPTimeout.removeCallbacks();
                    return;
                }
            } else {
                Log.d("ConfigStep3Fragment", "data received is not right ack");
                fragment.feedback_msg.append("\r\n[" + fragment.timeNow() + "] "
                        + "data received is not right ack");
            }
            try {
                // There is a 100 ms pause between attempts, so 300 attempts take at least 30
                // seconds before giving up.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // getString needs the fragment to be attached, so the step text is written and the hint
        // cleared only while it is added.
        if (fragment.isAdded()) {
            ConfigStep3Fragment.stepNum++;
            ConfigStep3Fragment.stepInfo.append("\n"
                    + ConfigStep3Fragment.stepNum + fragment.getString(R.string.stepInfoFailed8));
            ConfigStep3Fragment.hint.delete(0,
                    ConfigStep3Fragment.hint.length()); // set hint empty
        }
        fragment.feedback_msg.append("\r\n[" + fragment.timeNow() + "] "
                + "receive 300 times error data");
        fragment.receiveUDPTimeout.removeCallbacks();
        // SET_DEVICE_BROKER_ERROR is sent only after all 300 attempts fail.
        Message msgToMainThreadOK = fragment.SCLib.TreadMsgHandler
                .obtainMessage(ConfigStep3Fragment.SET_DEVICE_BROKER_ERROR);
        fragment.SCLib.TreadMsgHandler.sendMessage(msgToMainThreadOK);
    }
}
