/*
 * Sends one UDP datagram to a given server from AppContext.localPort. The constructor creates,
 * binds and connects the socket, and run sends the content and then closes the socket, so each
 * instance serves one run.
 */
package com.telraria.smarthome.stunservice;

import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.common.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class SendUDPRunnable implements Runnable {
	public final String TAG = "SendUDPRunnable";

	public String serverIP;
	public int serverPort;
	public String content;
	public DatagramSocket socket;

	public SendUDPRunnable(String ip, int port, String content) {
		serverIP = ip;
		serverPort = port;
		this.content = content;
		// Setup errors are only printed and may leave the socket unbound or unconnected; run
		// catches any exception from the send.
		try {
			socket = new DatagramSocket(null);

			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(AppContext.localPort));
			socket.connect(InetAddress.getByName(serverIP), serverPort);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {

		try {
			byte[] data;
			// An empty content string is replaced by a fixed default text, and the packet carries
			// no address because the socket is connected.
			if (!content.equals("")) {
				data = content.getBytes();
			} else {
				data = (new String("Default message")).getBytes();
			}
			DatagramPacket packet = new DatagramPacket(data, data.length);

			Log.d(TAG, "[STUN]Client: IP:" + serverIP + " Port:" + serverPort
				+ "Sending " + new String(data) + "\n");
			socket.send(packet);
		} catch (Exception ex) {
			Log.e(TAG, "[STUN]Client: Error!\n");
			ex.printStackTrace();
		}finally {
			if(socket != null && !socket.isClosed())
				socket.close();
		}

	}
}
