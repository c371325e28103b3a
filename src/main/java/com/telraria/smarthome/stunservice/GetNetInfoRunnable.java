/*
 * Refreshes the public and local address and port through DiscoveryTest against the configured
 * STUN server, then rebuilds AppContext.NetInfo. It reuses the NAT type, netmask, MAC, network
 * type and local address that GetNATTypeRunnable stores in AppContext.
 */
package com.telraria.smarthome.stunservice;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.common.Log;

import unnamed.JsonObject;

public class GetNetInfoRunnable implements Runnable {
	public DiscoveryInfo di;
	public static final String TAG = "GetNetInfoRunnable";
	
	public GetNetInfoRunnable(){
		
	}

	@Override
	public void run() {
		//first,initialize the NetInfo
		AppContext.NetInfo = null;
		
		try {
			DiscoveryTest test = new DiscoveryTest(AppContext.iaddress, AppConfig.config_defaultStunServerURI, 3478);

			di = test.getIntenetAddress();
			JsonObject HeartbeatInfo = new JsonObject();
			JsonObject NATInfo = new JsonObject();
			// If the first request gives no public IP, up to three more are made, stopping at the
			// first one that returns it.
			if(di.getPublicIP() == null){
				Log.d(TAG,"[STUN]get public IP fail");
				for(int i = 0;i < 3; i++){
					di = test.getIntenetAddress();
					if(di.getPublicIP() != null){
						break;
					}
				}
			}
			// If every try left the public IP null, this dereference throws into the catch, and
			// NetInfo stays null from the reset at the start.
			AppContext.ExtraNetIp = di.getPublicIP().getHostAddress();
			AppContext.ExtraNetPort = di.getPublicPort();
			AppContext.localPort = di.getLocalPort();
			AppContext.localIp = di.getLocalIP().getHostAddress();
			
			HeartbeatInfo.putInt("NATType", AppContext.NATType);
			HeartbeatInfo.putInt("NATPort", AppContext.ExtraNetPort);
			HeartbeatInfo.put("NATIP", (Object) AppContext.ExtraNetIp);
			HeartbeatInfo.put("NetMask", (Object) AppContext.NetMask);
			HeartbeatInfo.putInt("localPort", AppContext.localPort);
			HeartbeatInfo.put("localIp", (Object) AppContext.localIp);
			HeartbeatInfo.put("MAC", (Object) AppContext.MAC);
			HeartbeatInfo.put("networkType", (Object) AppContext.networkType);
			NATInfo.put("NATInfo", HeartbeatInfo);
			AppContext.NetInfo = NATInfo.toString().getBytes("UTF-8");
			Log.d(TAG, "[STUN]phone info:" + NATInfo.toString());
		} catch (Exception e) {
			Log.d(TAG,"[STUN]get net info error");
			e.printStackTrace();
		}
	}

}
