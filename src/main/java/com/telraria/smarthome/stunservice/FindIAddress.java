/*
 * Resolves the device's own IPv4 address for the active connection. For the network type "WIFI" it
 * converts the address reported by WifiManager, for any other non-empty type it scans the network
 * interfaces, and an empty type yields null. The constructor stores the type and Context that
 * findIAddress later reads.
 */
package com.telraria.smarthome.stunservice;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class FindIAddress {

	public Context context;

	public String networkResult;

	public InetAddress iaddress;

	public FindIAddress(String networkResult, Context context) {
		this.networkResult = networkResult;
		this.context = context;
	}

	/**
	* get intranet ip address from the network interfaces
	*
	*/
	private String getLocalIp() {

		Enumeration<NetworkInterface> infos = null;
		try {
			infos = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e1) {
			e1.printStackTrace();
			return null;
		}
		// Interfaces that are down, loopback, virtual or point-to-point are skipped, and so is any
		// interface whose state query throws.
		while (infos.hasMoreElements()) {
			NetworkInterface niFace = infos.nextElement();
			try {
				if(!niFace.isUp() || niFace.isLoopback() || niFace.isVirtual()){
					continue;
				}
				if(niFace.isPointToPoint()){
					continue;
				}
			} catch (SocketException e) {
				e.printStackTrace();
				continue;
			}
			System.out.println(niFace.getName());

			// Only interfaces whose name ends in "0" are searched. Among their addresses, each
			// non-loopback, non-link-local IPv4 address is stored in the field, so the last match
			// found wins.
			if(niFace.getName().endsWith("0")){
				Enumeration<InetAddress> addresses = niFace.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					try {
						if (Class.forName("java.net.Inet4Address").isInstance(address)
								&& !address.isLoopbackAddress() && !address.isLinkLocalAddress()) {
							iaddress = address;
							System.out.println("iaddress:"+iaddress);
						}
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
			}

		}
		if(iaddress == null){
			return null;
		}
		return iaddress.getHostAddress();
	}

	private String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	}

	public InetAddress findIAddress() throws UnknownHostException {

		String iaddressStr = null;

		if (!networkResult.equals("")) {// Can access to the Internet

			if (!networkResult.equals("WIFI")) {// GPRS
				iaddressStr = getLocalIp();

			} else {// WiFi
				WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wi = wm.getConnectionInfo();
				int ipAddress = wi.getIpAddress();
				System.out.println("ipaddress:"+ipAddress);
				iaddressStr = intToIp(ipAddress);
				// On WiFi any assigned address is kept. An unassigned address (0.0.0.0) yields
				// null.
				if(ipAddress == 0){
					iaddressStr = null;
				}

			}

		}
		if (iaddressStr == null) {
			return null;
		} else {
			// A dotted literal like this is parsed by getByName without a name lookup.
			return InetAddress.getByName(iaddressStr);
		}
	}

}
