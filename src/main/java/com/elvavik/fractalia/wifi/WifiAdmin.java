/*
 * Wraps the system WifiManager, fetched through the application context. It reads saved network
 * configurations, the latest scan results and the current connection. It builds a configuration
 * for an open network, and it joins a network either by adding a configuration or by enabling an
 * id that is already saved.
 */
package com.elvavik.fractalia.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Wi-Fi helper over WifiManager: saved networks, scan results, the current connection, and
 * joining a network.
 */
public class WifiAdmin {

	private WifiManager wifiManager;

	public WifiAdmin(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	/** 已保存的网络配置 */
	public List<WifiConfiguration> getConfiguratedList() {
		return wifiManager.getConfiguredNetworks();
	}

	/** 最近一次扫描的结果 */
	public List<ScanResult> getScanResultList() {
		return wifiManager.getScanResults();
	}

	/** 当前连接的信息 */
	public WifiInfo getCurrentWifiInfo() {
		return wifiManager.getConnectionInfo();
	}

	/** 无密码网络的配置 */
	public WifiConfiguration CreateWifiInfo(String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration wants a plain-text SSID inside double quotes, so the name Home is
		// stored as "Home" with the quotes.
		config.SSID = "\"" + ssid + "\"";
		// KeyMgmt.NONE with no key set makes this a configuration for a network without a
		// password.
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		return config;
	}

	/** 添加网络并连接 */
	public void addNetwork(WifiConfiguration config) {
		int networkId = wifiManager.addNetwork(config);
		// The id returned by addNetwork is enabled at once, and passing true asks the system to
		// connect to this network instead of the others.
		wifiManager.enableNetwork(networkId, true);
	}

	/** 连接已保存的网络 */
	public void connectWifi(int networkId) {
		wifiManager.enableNetwork(networkId, true);
	}
}
