/*
 * Maps a NetworkInfo to a label: "" when it is null or not connected, "WIFI" for WiFi, a
 * generation label for mobile, and "" for any other connected type.
 */
package com.telraria.smarthome.stunservice;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telraria.smarthome.common.Log;

public class NetworkType {
	public static String TAG ="NetworkType";

	/**
	 * 获取当前网络连接的类型
	 */
	public static String GetNetworkType(NetworkInfo info) {
		// The empty string is what FindIAddress and GetNATTypeRunnable treat as no Internet
		// access.
		String strNetworkType = "";

		if (info != null && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				strNetworkType = "WIFI";
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				String _strSubTypeName = info.getSubtypeName();
				Log.i(TAG, "[STUN]Network getSubtypeName : " + _strSubTypeName);

				int networkType = info.getSubtype();
				// Subtype codes map to "2G", "3G" or "4G". An unlisted code falls back to its
				// subtype name, except for three names that map to "3G".
				switch (networkType) {
					case (4):
					case (1):
					case (2):
					case (7):
					case (11):
						strNetworkType = "2G";
						break;
					case (3):
					case (5):
					case (6):
					case (8):
					case (9):
					case (10):
					case (12):
					case (14):
					case (15):
						strNetworkType = "3G";
						break;
					case (13):
						strNetworkType = "4G";
						break;
					default:
						if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA")
								|| _strSubTypeName.equalsIgnoreCase("WCDMA")
								|| _strSubTypeName.equalsIgnoreCase("CDMA2000")) {
							strNetworkType = "3G";
						} else {
							strNetworkType = _strSubTypeName;
						}
						break;
				}
				Log.i(TAG, "[STUN]Network getSubtype : " + Integer.valueOf(networkType).toString());
			}
		}

		Log.i(TAG, "[STUN]Network Type : " + strNetworkType);

		return strNetworkType;
	}
}
