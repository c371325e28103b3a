/*
 * Probes the NAT in front of the device and publishes the result. run detects the network type,
 * finds the local address through FindIAddress, gathers the netmask and MAC, then queries the
 * configured STUN server through DiscoveryTest. The outcome goes into static AppContext fields, is
 * packed into JSON nested under "NATInfo" whose UTF-8 bytes go to AppContext.NetInfo, and is
 * announced with a "NATINFO" broadcast. printLog sends progress as "INFO" broadcasts, and any
 * exception is printed and stops the run.
 */
package com.telraria.smarthome.stunservice;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.app.Utils;
import com.telraria.smarthome.common.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;

import unnamed.JsonObject;

public class GetNATTypeRunnable implements Runnable {
	public Context mContext;
	public static final String TAG = "GetNATTypeRunnable";
	public DiscoveryInfo di;
	public InetAddress iaddress;
	
	public GetNATTypeRunnable(Context context){
		this.mContext = context;
	}

	private String getNetMask(String networkType) {
		String NetMask = "";
		if (networkType.equals("WIFI")) {
			WifiManager wm = (WifiManager) mContext.getSystemService(mContext.WIFI_SERVICE);
			int NetMaskInt = wm.getDhcpInfo().netmask;
			if (NetMaskInt == 0) {
				Process p = null;
				try {
					p = Runtime.getRuntime().exec("getprop dhcp.wlan0.mask");
					BufferedReader is = new BufferedReader(new InputStreamReader(p.getInputStream()));
					// Only the first output line is taken; if the process prints nothing, readLine
					// returns null and that becomes the result.
					NetMask = is.readLine();
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (p != null) {
						p.destroy();
					}
				}

			} else {
				NetMask = intToIp(NetMaskInt);
			}
		} else {
			NetMask = "255.255.255.255";
		}
		return NetMask;
	}

	private String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	}

	private void printLog(String logStr) {
		Intent internetInfoIntent = new Intent();
		internetInfoIntent.setAction("INFO");
		internetInfoIntent.putExtra("INFO", logStr);
		AppContext.mAppContext.sendBroadcast(internetInfoIntent);
		Log.d(TAG, "[STUN]" + logStr);
	}

	@Override
	public void run() {
		String networkType = NetworkType.GetNetworkType(((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo());
		// Stored before any probing, so later readers such as the heartbeat JSON see the same
		// type.
		AppContext.networkType = networkType;
		if (networkType == "") {
			printLog("Internet isn't accessable");
		} else {
			try {

				FindIAddress fiAddr = new FindIAddress(networkType, mContext);
				iaddress = fiAddr.findIAddress();
				AppContext.iaddress = iaddress;
				AppContext.NetMask = getNetMask(networkType);
				
				printLog("network type:"+networkType);
				printLog("NetMask:" + AppContext.NetMask);
				// The MAC is looked up only while AppContext has none, then reused.
				if(AppContext.MAC == null || AppContext.MAC.equals("")){
					AppContext.MAC  = Utils.getMAC();
				}
				printLog("MAC:" + AppContext.MAC);

				String defaultStunServerURI = AppConfig.config_defaultStunServerURI;
				// 3478 is the standard STUN port.
				int defaultStunServerPort = 3478;

				DiscoveryTest test = new DiscoveryTest(iaddress, defaultStunServerURI, defaultStunServerPort);

				JsonObject HeartbeatInfo = new JsonObject();
				JsonObject NATInfo = new JsonObject();
				// Makes up to three probes. The first one that classifies the NAT stores its code
				// (500 for open access through 504 for symmetric) and ends the loop, while a
				// symmetric UDP firewall result only logs and tries again.
				for (int i = 0; i < 3; i++) {
					Log.d(TAG, "[STUN]get NAT type from main manage server: " + (i+1) + " times");
					di = test.getDiscoveryInfo();
					AppContext.di = di;
					if (di.isOpenAccess()) {
						Log.d(TAG, "[STUN]NAT type: " + 500);
						AppContext.NATType = 500;
						break;
					} else if (di.isFullCone()) {
						Log.d(TAG, "[STUN]NAT type: " + 501);
						AppContext.NATType = 501;
						break;
					} else if (di.isRestrictedCone()) {
						Log.d(TAG, "[STUN]NAT type: " + 502);
						AppContext.NATType = 502;
						break;
					} else if (di.isPortRestrictedCone()) {
						Log.d(TAG, "[STUN]NAT type: " + 503);
						AppContext.NATType = 503;
						break;
					} else if (di.isSymmetric()) {
						Log.d(TAG, "[STUN]NAT type: " + 504);
						AppContext.NATType = 504;
						break;
					} else if (di.isSymmetricUDPFirewall()) {
						Log.d(TAG, "[STUN]get NAT type failed");
						printLog("udp is blocked by firewall");
					}
				}
				// These read the DiscoveryInfo from the last probe, whichever branch it took.
				AppContext.ExtraNetIp = di.getPublicIP().getHostAddress();
				AppContext.ExtraNetPort = di.getPublicPort();
				AppContext.localIp = di.getLocalIP().getHostAddress();
				AppContext.localPort = di.getLocalPort();
				
				HeartbeatInfo.putInt("NATType", AppContext.NATType);
				HeartbeatInfo.putInt("NATPort", AppContext.ExtraNetPort);
				HeartbeatInfo.put("NATIP", (Object) AppContext.ExtraNetIp);
				HeartbeatInfo.put("NetMask", (Object) AppContext.NetMask);
				HeartbeatInfo.putInt("localPort", AppContext.localPort);
				HeartbeatInfo.put("localIp", (Object) AppContext.localIp);
				HeartbeatInfo.put("MAC", (Object) AppContext.MAC);
				HeartbeatInfo.put("networkType", (Object) AppContext.networkType);
				NATInfo.put("NATInfo", HeartbeatInfo);
				// NetInfo holds the UTF-8 bytes of the whole wrapper object, not just the inner
				// heartbeat fields.
				AppContext.NetInfo = NATInfo.toString().getBytes("UTF-8");

				printLog("phone info:" + HeartbeatInfo.toString());
				
				// The broadcast carries no extras, so the data is only in the AppContext fields
				// set above.
				Intent internetInfoIntent = new Intent();
				internetInfoIntent.setAction("NATINFO");
				AppContext.mAppContext.sendBroadcast(internetInfoIntent);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
