/*
 * Sends the config packet from a loop that reads the shared fields hasReceivedUDP, bCancelConfig
 * and socket of ConfigStep3Fragment on every pass. Whatever sets those fields on the fragment
 * decides how early the sending ends.
 */
package unnamed;

import android.util.Log;

import com.telraria.smarthome.ui.fragment.ConfigStep3Fragment;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * Sends the server config ("cfg:" + JSON) to the device by UDP on port 8864: at most 25 sends,
 * 250 ms apart, stopping once the device has answered or the configuration is cancelled.
 */
public class SendUdpTask implements Runnable {
    public final ConfigStep3Fragment fragment;

    public SendUdpTask(ConfigStep3Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // A null config means nothing is sent and the socket is left alone.
        byte[] info = fragment.getServerConfig();
        if (info == null) {
            return;
        }
        Log.d("ConfigStep3Fragment", "start send server info to device: " + new String(info));
        // Built once and reused, since the destination and payload do not change between passes.
        DatagramPacket dp = new DatagramPacket(info, info.length, fragment.deviceAddress, 8864);
        // At most 25 sends with 250 ms between them, which is roughly 6 seconds.
        for (int i = 0; i < 25; i++) {
            if (fragment.hasReceivedUDP || fragment.bCancelConfig) {
                Log.d("ConfigStep3Fragment", "cancel send udp data");
                return;
            }
            try {
                if (fragment.socket != null) {
                    // A closed socket is replaced in the fragment's field. It is created unbound
                    // so that address reuse is set before it binds to local port 8864, and other
                    // users of fragment.socket see the new one.
                    if (fragment.socket.isClosed()) {
                        fragment.socket = new DatagramSocket(null);
                        fragment.socket.setReuseAddress(true);
                        fragment.socket.bind(new java.net.InetSocketAddress(8864));
                    }
                    fragment.socket.send(dp);
                    Log.d("ConfigStep3Fragment", "send UDP data");
                } else {
                    Log.d("ConfigStep3Fragment", "[CFG]socket is null");
                }
            } catch (IOException e) {
                // An IOException ends only this pass; the loop sleeps and tries again.
                e.printStackTrace();
                Log.d("ConfigStep3Fragment", "send, " + e.toString());
            }
            try {
                Thread.sleep(250L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
