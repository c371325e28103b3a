/*
 * Sends a four-byte "test" UDP datagram from a background thread to the current device IP on port
 * 8864. It uses the outer activity's socket and stores the packet in that activity's udppackage
 * field. It does nothing when no device IP is set.
 */
package unnamed;

import android.util.Log;

import com.telraria.smarthome.ui.activity.TestConfigActivity;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

public class SendTestPacketThread extends Thread {
    public final TestConfigActivity.ConfigHandler activity;

    public SendTestPacketThread(TestConfigActivity.ConfigHandler activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        super.run();
        if(this.activity.outer.currentDeviceIP == null){
            return;
        }
        try {
            // getByName may perform a host lookup; its UnknownHostException is an IOException and
            // is caught below.
            this.activity.outer.udppackage = new DatagramPacket("test".getBytes(),4, InetAddress.getByName(this.activity.outer.currentDeviceIP),8864);
            this.activity.outer.socket.send(this.activity.outer.udppackage);
            Log.e("ConfigConnectFragment", "send success");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
