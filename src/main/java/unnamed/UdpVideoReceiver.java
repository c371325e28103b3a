/*
 * Binds a UDP socket on port 5678, stores it in SettingsFragment.socket_recv_video, and hands each
 * received datagram to the activity's handleData until a socket error ends the loop.
 */
package unnamed;

import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.activity.DoorViewActivity;
import com.telraria.smarthome.ui.fragment.SettingsFragment;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;

public class UdpVideoReceiver extends Thread
{
   public final DoorViewActivity activity;
	
	public UdpVideoReceiver(final DoorViewActivity activity) {
      this.activity = activity;
	}
	
	@Override
	public void run() {
		super.run();
		try {
			// Created unbound so address reuse can be enabled before bind, which is when that
			// setting takes effect.
			SettingsFragment.socket_recv_video = new DatagramSocket((SocketAddress)null);
			SettingsFragment.socket_recv_video.setReuseAddress(true);
			SettingsFragment.socket_recv_video.bind(new InetSocketAddress(5678));
			Log.d(activity.TAG, "!!!!!!!!!!!!!!");
		}
		catch (SocketException ex) {
			ex.printStackTrace();
			Log.d(activity.TAG, "udp socket: " + ex.toString());
			return;
		}
		final Object lock = new Object();
		try {
			final byte[] buf = new byte[20480];
			// A single buffer and packet are reused for every receive, so handleData must be done
			// with the data before the next receive overwrites it. Datagrams over 20480 bytes are
			// truncated.
			final DatagramPacket datagramPacket = new DatagramPacket(buf, buf.length);
			while (true) {
				SettingsFragment.socket_recv_video.receive(datagramPacket);
				Log.d(activity.TAG, "receive package length is " + datagramPacket.getLength());
				synchronized (lock) {
					this.activity.handleData(datagramPacket);
				}
			}
		}
		catch (SocketException ex) {
			ex.printStackTrace();
		}
		catch (IOException ex) {
			ex.printStackTrace();
			Log.d(activity.TAG, "udp socket: " + ex.toString());
		}
	}
}
