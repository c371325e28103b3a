/*
 * Closes the UDP socket of one receive thread when a CLOSE_SOCKET broadcast names that thread's
 * device id. Broadcasts for other devices are ignored, as are broadcasts that arrive when the
 * socket is absent or already closed.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.stunservice.ReceiveUDPThread;

public class CloseSocketReceiver extends BroadcastReceiver {
    public final ReceiveUDPThread udpThread;

    public CloseSocketReceiver(ReceiveUDPThread udpThread) {
        super();
        this.udpThread = udpThread;
    }

    @Override
    public void onReceive(Context arg0, Intent intent) {
        if(intent.getAction().equals("CLOSE_SOCKET")){
            String deviceId = intent.getStringExtra("deviceId");
            // The null and isClosed checks make repeated broadcasts harmless, because close runs
            // at most once for each open socket.
            if(this.udpThread.deviceId.equals(deviceId)&&this.udpThread.socket!=null&&!this.udpThread.socket.isClosed()){
                this.udpThread.socket.close();
                Log.d("ReceiveUDPThread","[P2P]close p2p socket, deviceId is "+deviceId);
            }
        }
    }
}
