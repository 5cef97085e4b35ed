package com.elvavik.fractalia.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's Wi-Fi MAC address, which identifies the phone to the server.
 */
public class MACTools {

	/** Wi-Fi 的 MAC 地址，取不到时为空串 */
	public static String getMacAddress(Context context) {
		WifiManager manager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		return mac == null ? "" : mac;
	}
}
