/*
 * Asks the ConnectivityManager whether the active network, or the Wi-Fi network, is connected; a
 * missing NetworkInfo counts as not connected.
 */
package com.elvavik.fractalia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the phone has a network connection, and whether it is on Wi-Fi.
 */
public class NetworkCheck {

	private Context context;

	public NetworkCheck(Context context) {
		this.context = context;
	}

	/** 是否有可用的网络连接 */
	public boolean checkNet(Context context) {
		// Uses the context passed in, not the constructor's; only isWiFiActive reads the field.
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 是否连着 Wi-Fi */
	public boolean isWiFiActive() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}
}
