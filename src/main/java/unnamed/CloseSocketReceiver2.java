/*
 * Broadcast receiver tied to one ReceiveTCPThread. On a "CLOSE_TCP_SOCKET" intent whose deviceId
 * extra equals that thread's deviceId, it closes the thread's is stream, dis stream, socket and
 * serverSocket, in that order. Each close is tried on its own, so an IOException from one is
 * printed and logged and the later closes still run. Intents with any other action are ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.stunservice.ReceiveTCPThread;

import java.io.IOException;

public class CloseSocketReceiver2 extends BroadcastReceiver {
    public final ReceiveTCPThread receiveThread;

    public CloseSocketReceiver2(ReceiveTCPThread receiveThread) {
        this.receiveThread = receiveThread;
    }

    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("CLOSE_TCP_SOCKET")) {
            String deviceIdString = intent.getStringExtra("deviceId");
            // A missing extra gives a null deviceIdString. The equals check then fails, so nothing
            // is closed.
            if ((this.receiveThread.deviceId.equals(deviceIdString)) && (this.receiveThread.is != null)) {
                try {
                    this.receiveThread.is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("ReceiveTCPThread", "io socket Exception: " + e.toString());
                }
            }
            if ((this.receiveThread.deviceId.equals(deviceIdString)) && (this.receiveThread.dis != null)) {
                try {
                    this.receiveThread.dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("ReceiveTCPThread", "io socket Exception: " + e.toString());
                }
            }
            // Unlike the two streams, the socket is closed only when it is not already closed. The
            // P2P log line is written only in that case, even when close throws.
            if ((this.receiveThread.deviceId.equals(deviceIdString)) && (this.receiveThread.socket != null) && (!this.receiveThread.socket.isClosed())) {
                try {
                    this.receiveThread.socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("ReceiveTCPThread", "socket Exception: " + e.toString());
                }
                Log.d("ReceiveTCPThread", "[P2P]close p2p socket, deviceId is " + deviceIdString);
            }
            // Gets the same treatment as the socket: it is skipped when null or already closed and
            // logged after the close attempt.
            if ((this.receiveThread.deviceId.equals(deviceIdString)) && (this.receiveThread.serverSocket != null) && (!this.receiveThread.serverSocket.isClosed())) {
                try {
                    this.receiveThread.serverSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("ReceiveTCPThread", "serverSocket Exception: " + e.toString());
                }
                Log.d("ReceiveTCPThread", "[P2P]close server socket, deviceId is " + deviceIdString);
            }
        }
    }
}
