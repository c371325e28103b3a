/*
 * Answers device discovery broadcasts. run reads datagrams from the shared
 * SettingsFragment.socket_recv_broadcast while AppContext.isDoorView holds. It checks each one
 * with isBroadCastDataValid and, unless video is being received, replies from a fresh socket to
 * port 5099 of the sender. Both directions use a three-letter tag, a type byte, a big-endian
 * length at bytes 4-5 and a byte-sum checksum at bytes 32-33.
 */
package com.telraria.smarthome.stunservice;

import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.app.Utils;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.fragment.SettingsFragment;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

// this runnable is for phone to respond for broadcast
public class RecvBroadCastRunnable implements Runnable {
	public static final String TAG = "RecvBroadCastRunnable";
	public int calCheckSum;
	public DatagramSocket socket_send;
	public static boolean isReceivingVideo = false;
	public static String deviceId;

	/**
	 * Accepts only tag MYO with type 1, a length field equal to the datagram length, and a
	 * checksum at bytes 32-33 equal to the sum of all bytes but the last two. These agree only for
	 * a 34-byte datagram. On success, the 12 bytes from offset 12 become the static deviceId.
	 */
	private boolean isBroadCastDataValid(byte[] data, int length) {

		/** check if the data is valid */
		if (new String(data, 0, 3).equals("MYO") && data[3] == 1) {
			/** check if the length is correct */
			int packageLen = byteToInt(readMsgFromBuffer(data, 4, 6));
			if (packageLen != length) {
				return false;
			}

			/** the source of data is valid, then check the checksum */
			byte[] checkSumBuf = readMsgFromBuffer(data, 32, 34);
			calCheckSum = calChecksum(data, length - 2);
			if (byteToInt(checkSumBuf) == calCheckSum) {
				deviceId = new String(data,12,12);
				return true;
			}

		}
		return false;
	}

	@Override
	public void run() {
		try {
			byte[] b = new byte[2000];
			while (AppContext.isDoorView) {
				DatagramPacket p = new DatagramPacket(b, b.length);
				SettingsFragment.socket_recv_broadcast.receive(p);
				byte[] buf = p.getData();

				String str = new String(p.getData(), "UTF-8");
				System.out.println("recv:" + str);
				// Replies are suppressed while isReceivingVideo is set.
				if (isReceivingVideo == false)
					if (isBroadCastDataValid(buf, p.getLength())) {
						sendResponse(p.getAddress());
					}
			}

		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sums the unsigned values of bytes 0 to start-1.
	 */
	private int calChecksum(byte[] data, int start) {
		int sum = 0;
		for (int i = 0; i < start; i++) {
			sum += (data[i] & 0xff);
		}

		return sum;
	}

	/**
	 * Reads big-endian, so {0x00, 0x22} gives 34.
	 */
	private int byteToInt(byte[] data) {
		int temp = 0;
		for (int i = 0; i < data.length; i++) {

			temp += (data[i] & 0xff) << ((data.length - i - 1) * 8);
		}

		return temp;
	}

	private byte[] readMsgFromBuffer(byte[] buff, int start, int end) {
		byte[] temp = new byte[end - start];
		System.arraycopy(buff, start, temp, 0, end - start);

		return temp;
	}

	private void sendResponse(InetAddress ipadd) throws IOException {

		byte[] b = setResponseContent();

		try {
			socket_send = new DatagramSocket(null);
			socket_send.setReuseAddress(true);
			// The finally block closes the socket even when send fails, and a send IOException
			// propagates to run and ends its loop.
			socket_send.connect(ipadd, 5099);
			DatagramPacket p = new DatagramPacket(b, b.length, ipadd, 5099);
			socket_send.send(p);
			Log.d(TAG, "sendResponse");

		} catch (SocketException e) {
			e.printStackTrace();
		}finally {
			if(socket_send != null && !socket_send.isClosed())
				socket_send.close();
		}
	}

	/**
	 * set the parameter of the response msg
	 * 
	 * @return the content of the data that will send(contains cmd,
	 *         mac,etc)
	 */
	private byte[] setResponseContent() {
		byte[] responseContent = new byte[34];
		byte[] tag = "MYI".getBytes();

		// The MAC is fetched once and cached in AppContext. Each pair of characters is parsed as a
		// hex byte from index 6, so a 12-character MAC fills bytes 6 to 11.
		if (AppContext.MAC == null || AppContext.MAC.equals("")) {
			String smac = Utils.getMAC();
			AppContext.MAC = smac;
		}
		for (int j = 0; j < AppContext.MAC.length(); j = j + 2) {
			responseContent[j / 2 + 6] = (byte) Integer.parseInt(
					AppContext.MAC.substring(j, j + 2), 16);
		}
		System.arraycopy(tag, 0, responseContent, 0, 3);
		responseContent[3] = 2;
		responseContent[4] = 0;
		responseContent[5] = 34;
		for (int i = 0; i < 12; i++) {
			responseContent[i + 12] = 0;
		}
		for (int i = 0; i < 8; i++) {
			responseContent[i + 24] = 0;
		}

		// The sum of 32 bytes is at most 32 * 255 = 8160, within intToByte's limit, and it goes
		// big-endian into bytes 32-33.
		byte[] checkSum = intToByte(calChecksum(responseContent, 32));
		System.arraycopy(checkSum, 0, responseContent, 32, checkSum.length);

		return responseContent;
	}

	/**
	 * convert int to byte array
	 * 
	 * @return byte array
	 */
	private byte[] intToByte(int data) {
		if (data > 65536) {
			return null;
		}
		// Writes the high byte, then the low byte, so 8160 gives 0x1F, 0xE0.
		byte[] b = new byte[2];
		b[0] = (byte) (data / 256);
		b[1] = (byte) (data % 256);
		return b;
	}

}
