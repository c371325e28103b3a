/*
 * Receives a device's video stream as UDP datagrams, rebuilds each packet from up to 64 slices of
 * 1024 bytes, and appends finished packets to the video file through MqttCallbackHandler. run
 * binds the socket and loops on receive, passing each datagram to handleData. handleData spreads
 * slices over five reassembly slots, and appendFileBuff writes out a slot once its slice bitmap is
 * complete and frees it. Slot state lives in buffers, hasReceive, bufferInUse and lastPacketId.
 * Packet counters and first-packet flags are static fields shared with AppContext and
 * MqttCallbackHandler, and a CLOSE_SOCKET broadcast receiver stays registered while run is active.
 */
package com.telraria.smarthome.stunservice;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.common.ByteArrayUtils;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.mqtt.MqttCallbackHandler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import unnamed.CloseSocketReceiver;

public class ReceiveUDPThread extends Thread {

	public final String TAG = "ReceiveUDPThread";
	/*接收缓存段个数*/
	public static final int BUFFER_COUNT = 5;
	/*缓存大小*/
	public static final int BUFFER_SIZE = 64*1024;
	public static final int RECEIVE_FLAG_LENGTH = 9;
	/*缓存*/
	public byte[][] buffers;
	/**
	 * Nine flag bytes per slot: byte 0 holds the id of the slice marked last, and bytes 1 to 8
	 * form a bitmap of the 64 possible slices, where slice s sets bit s % 8 of byte s / 8 + 1.
	 */
	public byte[][] hasReceive;
	/**
	 * True while a slot holds a partial packet; appendFileBuff clears it when the packet is
	 * written out.
	 */
	public boolean[] bufferInUse;
	/*udp端口号*/
	public int port;
	/*局域网地址*/
	public InetAddress iaddress;
	public DatagramSocket socket = null;
	/*设备id*/
	public String deviceId;
	public IntentFilter mFilter;
	public BroadcastReceiver brReceiver;
	public boolean isRegistered = false;

	/**
	 * Packet id held by each slot, with -1 before a slot is first used; incoming packet ids are
	 * matched against it to route slices.
	 */
	public int[] lastPacketId;
	/**
	 * Static and only cleared in this class, so once any instance has handled the first packet,
	 * later instances skip the first-packet branch.
	 */
	public static boolean isFirstPacket = true;

	public ReceiveUDPThread(InetAddress iaddress, int port, String deviceId) {
		this.iaddress = iaddress;
		this.port = port;
		this.deviceId = deviceId;

		buffers = new byte[BUFFER_COUNT][BUFFER_SIZE];
		hasReceive = new byte[BUFFER_COUNT][RECEIVE_FLAG_LENGTH];
		bufferInUse = new boolean[BUFFER_COUNT];
		lastPacketId = new int[BUFFER_COUNT];
		for(int i = 0; i < BUFFER_COUNT; ++i) {
			lastPacketId[i] = -1;
		}
	}

	/**
	 * 添加文件
	 *
	 * @param bufferIndex
	 *            存放数据的缓存块，BUFFER_COUNT代表缓存块个数
	 */
	private void appendFileBuff(int bufferIndex) {
		boolean flag = true;
		// With last slice id n, bytes 1 to n/8 must be 0xFF and byte n/8+1 must hold exactly the
		// low n%8+1 bits. Example n = 10: byte 1 must be 0xFF (slices 0-7) and byte 2 must equal
		// 0xff >> 5 = 0x07 (slices 8-10).
		int len1 = hasReceive[bufferIndex][0] & 0xff;

		/* every full byte of slice flags must be set */
		for (int i = 1; i < len1 / 8 + 1; i++) {
			if (hasReceive[bufferIndex][i] != -1) {
				flag = false;
				break;
			}
		}
		if (flag) {
			if (hasReceive[bufferIndex][len1 / 8 + 1] == (byte) (0xff >> (7 - len1 % 8))) {
				notifyHasReceivedPacketCountPluseOne();
				int tempLen = 0;
				// Bytes 4 to 7 of the rebuilt packet are read as a little-endian body length
				// following the 8-byte header; starting at byte 7 makes it the most significant.
				for (int j = 7; j >= 4; j--) {
					tempLen = (tempLen << 8) | (buffers[bufferIndex][j] & 0xFF);
				}
				// The header and body are written only if they fit the 64 KB slot, but the slot is
				// freed either way, so an oversized length drops the packet.
				if (tempLen >= 0 && tempLen <= BUFFER_SIZE - 8) {
					MqttCallbackHandler.appendFile(MqttCallbackHandler.videoPath, buffers[bufferIndex], 0, tempLen + 8, deviceId);
				}
				for (int j1 = 0; j1 < RECEIVE_FLAG_LENGTH; j1++) {
					hasReceive[bufferIndex][j1] = 0;
				}

				bufferInUse[bufferIndex] = false;
			}
		}
	}
	/**
	 * handle data
	 */
	private void handleData(DatagramPacket p) {
		// Datagram layout: bytes 0-1 hold the little-endian packet id, bytes 2-3 hold the slice id
		// in their low 15 bits with the top bit of byte 3 marking the last slice, and the payload
		// from byte 4 goes to offset sliceId * 1024 in a slot.
		byte[] data = p.getData();

		/**包id*/
		int packetId = ((data[1] & 0xff) << 8 | (data[0] & 0xff));
		/**片id*/
		int sliceId = ((data[3] & 0x7f) << 8 | (data[2] & 0xff));
		// Slice 64 would need flag byte 9, past the 9-byte flag array.
		if (sliceId >= 64)
			return;
		/**data length **/
		int l = p.getLength();
		// Also drops payloads that would overflow a slot; slice 63 starts at offset 64512, so at
		// most 1024 payload bytes fit.
		if (l < 4 || sliceId * 1024 + (l - 4) > BUFFER_SIZE)
			return;
		// Datagrams are ignored unless a real-time stream is active.
		if (MqttCallbackHandler.isRealTime) {
			// The first datagram of a session records the NAT pairing, resets every slot and
			// starts the file, whichever packet or slice it happens to be.
			if (MqttCallbackHandler.isfirst && isFirstPacket) {
				// about client's and device's NAT type
				String cDeviceNAT = "U";
				String oClientNAT = "U";
				// NAT codes 500 to 504 map to digits 0 to 4, and any other code stays U. For
				// example, device 502 with client 500 gives transmission_type P2-0.
				switch (AppContext.deviceNATType) {
					case 500:
						cDeviceNAT = "0";
						break;
					case 501:
						cDeviceNAT = "1";
						break;
					case 502:
						cDeviceNAT = "2";
						break;
					case 503:
						cDeviceNAT = "3";
						break;
					case 504:
						cDeviceNAT = "4";
						break;
				}
				switch (AppContext.NATType) {
					case 500:
						oClientNAT = "0";
						break;
					case 501:
						oClientNAT = "1";
						break;
					case 502:
						oClientNAT = "2";
						break;
					case 503:
						oClientNAT = "3";
						break;
					case 504:
						oClientNAT = "4";
						break;
				}
				AppContext.transmission_type = "P" + cDeviceNAT + "-" + oClientNAT;
				AppContext.receive_packet = 0;
				Log.i(TAG, "[P2P]first packet received");
				MqttCallbackHandler.isfirst = false;
				// Clearing every slot keeps flags left from an earlier session from completing a
				// packet.
				for (int i = 0; i < BUFFER_COUNT; i++) {
					for (int j1 = 0; j1 < RECEIVE_FLAG_LENGTH; j1++) {
						hasReceive[i][j1] = 0;
						hasReceive[i][j1] = 0;
					}
					bufferInUse[i] = false;
				}
				lastPacketId[0] = packetId;
				System.arraycopy(data, 4, buffers[0], sliceId * 1024,
						l - 4);
				if (MqttCallbackHandler.videoPath == null) {
					MqttCallbackHandler.generateFile(deviceId + "/video", deviceId);
				}
				// Larger slice ids were rejected above, so this means slice 0 carrying the
				// last-slice bit; only the first 8 bytes of slot 0, the header, are written.
				if (data[2] == 0 && (data[3] & 0x80) == 128) {
					isFirstPacket = false;
					MqttCallbackHandler.appendFile(MqttCallbackHandler.videoPath, buffers[0], 0, 8, deviceId);
					bufferInUse[0] = false;
				} else {
					Log.d(TAG, "[P2P]lost the first packet, the header will be added manually");
					isFirstPacket = false;
					// Slot 0 keeps this slice as a partial packet, and a made-up 8-byte header
					// tagged mjpg is written instead. Its byte 4 comes from the video mode: 0 or 1
					// give 10, 2 gives 1, and other modes leave 0.
					bufferInUse[0] = true;
					hasReceive[0][sliceId / 8 + 1] |= (byte) (0x0001 << sliceId % 8);
					byte[] header = { 'm', 'j', 'p', 'g',
							(byte) 0x00, 0, 0, 0 };
					int videoModel = AppConfig.getAppConfig(AppContext.mAppContext)
							.getVideoMode(AppConfig.currentVideoDevice.getFeedId());
					switch (videoModel) {
						case 0:
						case 1:
							header[4] = 10;
							break;
						case 2:
							header[4] = 1;
							break;
						default:
							break;
					}
					MqttCallbackHandler.appendFile(MqttCallbackHandler.videoPath, header, 0, 8, deviceId);
				}

			} else {
				// Later datagrams: a slice whose packet id is already held in a slot is merged
				// into that slot.
				boolean saveSuccess = false;
				for (int j = 0; j < BUFFER_COUNT; j++) {
					if (packetId == lastPacketId[j]) {
						hasReceive[j][sliceId / 8 + 1] |= (byte) (0x0001 << sliceId % 8);
						System.arraycopy(data, 4, buffers[j], sliceId * 1024,
								l - 4);
						// Byte 0 becomes non-zero once the last slice has arrived, so a late
						// middle slice can complete the packet here.
						if (hasReceive[j][0] != 0) {
							appendFileBuff(j);
						}
						if ((data[3] & 0x80) == 128) {
							// Stores the last slice's id so appendFileBuff knows how many bitmap
							// bits to expect.
							hasReceive[j][0] = (byte) sliceId;
							appendFileBuff(j);
						}
						saveSuccess = true;
						break;
					}

				}
				// A new packet id is reported as the total count, then the packet takes the first
				// free slot or evicts the oldest one.
				if (!saveSuccess) {
					notifyUpdateTotalPacketCount(packetId);
					/** check if packet order messed up or old packet interference */
					int minId = packetId;
					int minLastPacketIdIndex = -1;
					for(int i = 0; i < BUFFER_COUNT; i++) {
						if(!bufferInUse[i]) {
							bufferInUse[i] = true;
							hasReceive[i][sliceId / 8 + 1] |= (byte) (0x0001 << sliceId % 8);
							System.arraycopy(data, 4, buffers[i], sliceId * 1024,
									l - 4);
							lastPacketId[i] = packetId;
							if ((data[3] & 0x80) == 128) {
								hasReceive[i][0] = (byte) sliceId;
								appendFileBuff(i);
							}

							return;
						}
						// This is a 16-bit wraparound comparison: a slot id is older than minId
						// when their difference mod 65536 is at least 0x8000. New id 5 against
						// slot id 65530 gives 65525, so 65530 is older; new id 100 against 98
						// gives 65534, also older.
						if(((lastPacketId[i] - minId) & 0xffff) >= 0x8000) {
							minId = lastPacketId[i];
							minLastPacketIdIndex = i;
						}
					}

					// No slot is older than the incoming id, so the late packet is dropped instead
					// of evicting newer data.
					if(minId == packetId) {
						Log.d(TAG, "[P2P]old packet comes, it should be discard." +
								"packet: " + packetId + "lastPacketId: " + Arrays.toString(lastPacketId));
						return;
					}
					Log.d(TAG, "[P2P]discard buffer" + minLastPacketIdIndex + " data");
					Log.i(TAG, "[P2P]hasReceive" + minLastPacketIdIndex + ":" + ByteArrayUtils
							.byteArray2String(hasReceive[minLastPacketIdIndex], 0, hasReceive[minLastPacketIdIndex].length));
					// Eviction clears only the flags; old bytes are overwritten as new slices
					// arrive, and bufferInUse stays true.
					for (int j1 = 0; j1 < RECEIVE_FLAG_LENGTH; j1++) {
						hasReceive[minLastPacketIdIndex][j1] = 0;
					}

					hasReceive[minLastPacketIdIndex][sliceId / 8 + 1] |= (byte) (0x0001 << sliceId % 8);
					System.arraycopy(data, 4, buffers[minLastPacketIdIndex], sliceId * 1024, l - 4);
					lastPacketId[minLastPacketIdIndex] = packetId;
					if ((data[3] & 0x80) == 128) {
						hasReceive[minLastPacketIdIndex][0] = (byte) sliceId;
						appendFileBuff(minLastPacketIdIndex);
					}
				}
			}
		}
	}

	/** close the socket and unregister the monitoring broadcast when setup fails */
	private void releaseAfterSetupFailure() {
		if (socket != null) {
			socket.close();
		}
		// Clearing isRegistered prevents a second unregisterReceiver call, which Android rejects
		// for a receiver that is not registered.
		if (isRegistered) {
			AppContext.mAppContext.unregisterReceiver(brReceiver);
			isRegistered = false;
		}
	}

	/** add one to the received packet count and notify */
	private void notifyHasReceivedPacketCountPluseOne() {
		// The PACKETINFO broadcast carries no extras, so receivers read the counts from
		// AppContext.
		AppContext.receive_packet ++;
		Intent intent = new Intent("PACKETINFO");
		AppContext.mAppContext.sendBroadcast(intent);
	}
	/**notify the total packet */
	private void notifyUpdateTotalPacketCount(int num) {
		// The newest packet id is stored as the total, so the total follows the id sequence rather
		// than counting datagrams.
		AppContext.total_packet = num;
		Intent intent = new Intent("PACKETINFO");
		AppContext.mAppContext.sendBroadcast(intent);
	}

	@Override
	public void run() {
		// register broadcast that monitors the socket
		mFilter = new IntentFilter();
		mFilter.addAction("CLOSE_SOCKET");
		brReceiver = new CloseSocketReceiver(this);
		if(!isRegistered) {
			AppContext.mAppContext.registerReceiver(brReceiver, mFilter);
			isRegistered = true;
			Log.i(TAG, "[P2P]register broadcast for monitoring socket");
		}
		try {
			// Created unbound so address reuse can be set before bind; the 30-second timeout ends
			// the loop when no datagram arrives for that long.
			socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(iaddress, port));
			socket.setReceiveBufferSize(BUFFER_SIZE);
			socket.setSoTimeout(30000);
		} catch (SocketException e1) {
			e1.printStackTrace();
			releaseAfterSetupFailure();
			return;
		} catch (IllegalArgumentException e2) {
			e2.printStackTrace();
			releaseAfterSetupFailure();
			return;
		}

		byte[] b = new byte[BUFFER_SIZE * 4];
		// One packet object and array serve every receive; handleData finishes with the data
		// before the next receive overwrites it.
		DatagramPacket p = new DatagramPacket(b, b.length);
		try {
			while (true) {
				socket.receive(p);
				// Only the first datagram's sender address and port are stored, with slashes
				// removed from the address string.
				if(!AppContext.hasReceived) {
					AppContext.deviceMapIp = p.getAddress().toString().replace("/", "");
					AppContext.deviceMapPort = p.getPort();
					AppContext.hasReceived = true;
				}
				ReceiveUDPThread.this.handleData(p);
			}
		} catch(SocketTimeoutException e) {
			// do nothing just close the socket
			if(socket.isClosed() != true) {
				// Either exception ends the loop, and close is skipped if the socket is already
				// closed.
				socket.close();
				Log.d(TAG, "[P2P]socket timeout, close socket");
			}
		} catch (IOException e) {
			if(socket.isClosed() != true) {
				socket.close();
				Log.d(TAG, "[P2P]receive exception, close socket");
			}
		}
		// unregister broadcast that monitors the socket
		if(isRegistered) {
			AppContext.mAppContext.unregisterReceiver(brReceiver);
			Log.i(TAG, "unregister the broadcast that monitor socket");
			isRegistered = false;
		}
	}

}
