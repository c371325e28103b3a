package com.telraria.smarthome.stunservice;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.mqtt.MqttCallbackHandler;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import unnamed.CloseSocketReceiver2;

/**
 * thread for receiving picture continuously from TCP connection
 */

public class ReceiveTCPThread extends Thread {
	
	public final String TAG = "ReceiveTCPThread";

    public ServerSocket serverSocket = null;
    public Socket socket = null;
    public int port;
    public InputStream is;
    public DataInputStream dis;
    public byte[] buffer;
    public byte[] picBuffer;
    public static final int MAX_PICTURE_LENGTH = 10 * 1024; // 10KB
    public int picSize = 0;
    public int receivedSize = 0;
    public int n = 0;
    public static boolean isFirstPacket = true;
    public boolean isRegistered = false;
    public String deviceId;
    
    public IntentFilter mFilter;
    public BroadcastReceiver brReceiver;
    
    // Constructor
    public ReceiveTCPThread(int port, String deviceId){
    	this.port = port;
    	this.deviceId = deviceId;
    }

    // receive pictures over TCP and append them to the video file
    @Override
    public void run () {
    	mFilter = new IntentFilter();
    	mFilter.addAction("CLOSE_TCP_SOCKET");
    	brReceiver = new CloseSocketReceiver2(this);
    	if (!isRegistered) {
    		AppContext.mAppContext.registerReceiver(brReceiver, mFilter);
    		isRegistered = true;
    		Log.i(TAG, "[P2P]register broadcast for monitoring socket");
    	}
    	
        try {
        	serverSocket = new ServerSocket();
        	// Address reuse must be set before bind to take effect. It lets the port be rebound
        	// right after an earlier socket on it has closed.
        	serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(port));
            // accept waits at most 30 s. A timeout is an IOException, so the thread returns
            // without reading. Only one connection is ever accepted.
            serverSocket.setSoTimeout(30000);
            Log.d(TAG, "isclosed: " + serverSocket.isClosed());
            socket = serverSocket.accept();
            Log.d(TAG, "new connection accept, ip: " + socket.getInetAddress() + ", port: " + socket.getPort());
            is = socket.getInputStream();
            dis = new DataInputStream(is);
        } catch (IOException e) {
        	e.printStackTrace();
        	Log.d(TAG, "IOException: " + e.toString());
        	return;
        }

        // Each frame is a 4-byte tag, a 4-byte little-endian payload size, and the payload. A
        // frame is therefore picSize + 8 bytes and must fit in these 65536 bytes, so picSize is at
        // most 65528.
        picBuffer = new byte[65536];
        char[] head = new char[4];
        while (true) {
        	if (socket.isClosed()) {
        		break ;
        	}
        	try {
        		buffer = new byte[1024];// received buffer
            	
            	// shrink the buffer so that the read does not go past the end of the current frame
            	if (picSize != 0 && receivedSize - 8 + 1024 > picSize) {
            		buffer = new byte[picSize +8 - receivedSize];
            	}
            	// the first read takes only the 8-byte video header
            	if (MqttCallbackHandler.isRealTime && MqttCallbackHandler.isfirst) {
            		buffer = new byte[8];
            	}
            	
    			// read data from the TCP connection
    			int length = dis.read(buffer);
    			if (length == -1) {
    				break;
    			}
    			
    			// only handle data while real-time video is on
    			if (MqttCallbackHandler.isRealTime == true) {
	    			// first packet: set up the transmission info and the video file
	    			if (MqttCallbackHandler.isfirst == true) {
	    				int devNAT = AppContext.deviceNATType;
	    				String devNATString = "U", selfNATString = "U";
	    				// NAT codes 500 to 504 become "0" to "4", and any other value stays "U",
	    				// for example "P1-U".
	    				switch (devNAT) {
	    				case 500:
	    					devNATString = "0";
	    					break;
	    				case 501:
	    					devNATString = "1";
	    					break;
	    				case 502:
	    					devNATString = "2";
	    					break;
	    				case 503:
	    					devNATString = "3";
	    					break;
	    				case 504:
	    					devNATString = "4";
	    					break;
	    				}
	    				switch (AppContext.NATType) {
	    				case 500:
	    					selfNATString = "0";
	    					break;
	    				case 501:
	    					selfNATString = "1";
	    					break;
	    				case 502:
	    					selfNATString = "2";
	    					break;
	    				case 503:
	    					selfNATString = "3";
	    					break;
	    				case 504:
	    					selfNATString = "4";
	    					break;
	    				}
	    				// get P2P transmission type, format: P[devNATType]-[selfNATType]
	    				AppContext.transmission_type = "P" + devNATString + "-" + selfNATString;
						AppContext.receive_packet = 0;
						AppContext.total_packet = 0;
						Log.i(TAG, "[P2P]first packet received");
	    				MqttCallbackHandler.isfirst = false;
	    				if (MqttCallbackHandler.videoPath == null) {
	    					MqttCallbackHandler.generateFile(deviceId + "/video", deviceId);
		    			}
	    				// read the first 4 bytes which indicates the data type
						for (int j = 0;j < 4; j++) {
	    					char c = (char)buffer[j];
	    					head[j] = c;
	    				}
						// if the first bytes are "mjpg", then append this packet to file directly
						// else, write a header first
						if (String.valueOf(head).equals("mjpg")) {
							Log.d(TAG, "[VIDEO]this is the video header");
							isFirstPacket = false;
							// The first read is limited to 8 bytes, so this packet is the header alone.
							MqttCallbackHandler.appendFile(MqttCallbackHandler.videoPath, buffer, 0, 8, deviceId);
						} else {
							Log.d(TAG, "[P2P]lost the first packet, the header will be added manually");
							isFirstPacket = false;
							// A missing header is replaced by a fixed 8-byte one whose byte 4
							// follows the video mode.
							byte[] vHeaderList = {109, 106, 112, 103, 0, 0, 0, 0};
							int videoMode = AppConfig.getAppConfig(AppContext.mAppContext)
									.getVideoMode(AppConfig.currentVideoDevice.getFeedId());
							if (videoMode == 0 || videoMode == 1) {
								vHeaderList[4] = 10;
							} else if (videoMode == 2) {
								vHeaderList[4] = 1;
							}
							
							MqttCallbackHandler.appendFile(MqttCallbackHandler.videoPath, vHeaderList, 0, 8, deviceId);
						}
	    			} else {
	    				// read the first 4 bytes which indicates the data type
	    				if (length >= 4) {
    						for (int i = 0;i < 4; i++) {
    							char c = (char)buffer[i];
    		    				head[i] = c;
    		    			}
	    				} else {
	    					head = new char[4];
	    				}
		    			// if "end " occurs
		    			if (String.valueOf(head).equals("end ")) {
		    				Log.d(TAG, "[VIDEO]end mark");
		    				// The end-mark packet is written as received, and reception stops.
		    				MqttCallbackHandler.appendFile(MqttCallbackHandler.videoPath, buffer, 0, length, deviceId);
		    				break;
		    			}
		    			
		    			// if "00dc" occurs, make a new empty picture
		    			if (String.valueOf(head).equals("00dc")) {
		    				
		    				receivedSize = 0;
		    				picSize = 0;
		    				// Bytes 7 down to 4 are shifted in, so byte 4 is least significant: 10
		    				// 27 00 00 gives 0x2710 = 10000.
		    				for (int i = 7; i>=4; i--) {  
		    		            picSize <<= 8;  
		    		            picSize |= (buffer[i] & 0xff);
		    		        }
		    				// A short header, or a size that could not fit in picBuffer, drops
		    				// this packet and counts it in n.
		    				if (length < 8 || picSize < 0 || picSize > picBuffer.length - 8) {
		    					Log.d(TAG, "invalid picture size: " + picSize);
		    					receivedSize = 0;
		    					picSize = 0;
		    					n++;
		    					continue;
		    				}
		    				picBuffer = null;
		    				picBuffer = new byte[65536];
		    			}
		    			
		    			// Data that would overrun picBuffer drops the partial frame and starts
		    			// over at the next tag.
		    			if (receivedSize + length > picBuffer.length) {
		    				receivedSize = 0;
		    				picSize = 0;
		    				n++;
		    				Log.d(TAG, "lost package, restart to save picture: " + n);
		    				continue;
		    			}
		    			
		    			// append the packet to picBuffer
		    			if (receivedSize == 0) {
		    				System.arraycopy(buffer, 0, picBuffer, 0, length);
		    			} else {
		    				System.arraycopy(buffer, 0, picBuffer, receivedSize, length);
		    			}
		    			receivedSize += length;
		    			
		    			// if the packet is complete, write the picture buffer to local file directly and clear picBuffer for the next picture
		    			if (receivedSize == (picSize + 8)) {
		    				MqttCallbackHandler.appendFile(MqttCallbackHandler.videoPath, picBuffer, 0, picSize + 8, deviceId);
		    				receivedSize = 0;
		    				picSize = 0;
		    				AppContext.receive_packet++;
		    				AppContext.total_packet++;
		    				// update ui
		    				Intent infoIntent = new Intent("PACKETINFO");
	    					AppContext.mAppContext.sendBroadcast(infoIntent);
		    			}
		    			
		    			// More data than the frame size drops the partial frame and counts a loss;
		    			// picSize is kept.
		    			if (receivedSize > (picSize + 8)) {
		    				receivedSize = 0;
		    				n++;
		    				Log.d(TAG, "lost package, restart to save picture: " + n);
		    			}
		    			
	    			}
    			}
    			
        	} catch (IOException e) {
    			// A read error is logged and ends reception.
    			e.printStackTrace();
    			Log.d(TAG, e.toString());
    			break;
    		}
        }

    }
    
}
